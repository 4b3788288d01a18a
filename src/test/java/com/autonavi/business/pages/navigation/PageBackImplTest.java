/*
 * Tests IPageBack against a page stack that setUp rebuilds before each test: native Home, an AJX
 * list page known by its path, native Detail, an AJX page with pageid "order" and native Top. Each
 * test passes a list of schemes and the top page context, then checks the boolean answer, the
 * stack as stack() renders it, and, where a result is given, which page received it. Native
 * schemes resolve through the manifest lambda registered in setUp, while AJX schemes come from
 * ajx() as a key (path or pageid) and a URL-encoded value.
 */
package com.autonavi.business.pages.navigation;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageBackImplTest {
    /**
     * Empty native pages; the manifest maps one scheme to each, and stack() shows them by simple
     * name.
     */
    public static class Home extends Page {}
    public static class Detail extends Page {}
    public static class Top extends Page {}

    static final String HOME = "xnkpyyp://test/home", DETAIL = "xnkpyyp://test/detail", TOP = "xnkpyyp://test/top";
    /**
     * stack() shows this page as "List", keeping the part after the last slash and dropping
     * ".page.js".
     */
    static final String LIST_PATH = "path://test/List.page.js";

    private final IPageBack pageBack = new PageBackImpl();
    /**
     * Kept from setUp so tests can check which result, if any, these pages received.
     */
    private Page list, detail;
    /**
     * Tests compare this object by identity (assertSame), so the page must receive this very
     * instance.
     */
    private final PageBundle result = new PageBundle();

    @Before
    public void setUp() {
        // Any other action maps to null, as with the unknown scheme in
        // noMatchReturnsFalseAndKeepsStack.
        AMapServiceManager.register(IPageManifest.class, action ->
                HOME.equals(action) ? Home.class : DETAIL.equals(action) ? Detail.class : TOP.equals(action) ? Top.class : null);
        // AMapPageUtil is used through static calls, so without this the previous test's pages
        // would stay on the stack.
        AMapPageUtil.clearPagesStacks();
        // native home, AJX list (path), native detail, AJX page (pageid), native top
        AMapPageUtil.openPage(Home.class, null);
        list = AMapPageUtil.openPage(Ajx3Page.class, ajxBundle(LIST_PATH, null));
        detail = AMapPageUtil.openPage(Detail.class, null);
        // The pageid makes stack() show this page as "order" and lets schemes match it by pageid.
        AMapPageUtil.openPage(Ajx3Page.class, ajxBundle("path://test/Order.page.js&__bv__=7", "order"));
        AMapPageUtil.openPage(Top.class, null);
    }

    @Test
    public void backToAjxByPath() {
        // Matching List by path pops Detail, order and Top; with no result type given, List
        // receives none.
        assertTrue(pageBack.back(Collections.singletonList(ajx("path", LIST_PATH)), top()));
        assertEquals("Home,List", stack());
        assertNull(list.getReceivedResultType());
    }

    @Test
    public void backWithResultHandsResultOfPageAbove() {
        // List receives the given type and the same data object.
        assertTrue(pageBack.back(Collections.singletonList(ajx("path", LIST_PATH)), top(), Page.ResultType.OK, result));
        assertEquals("Home,List", stack());
        assertEquals(Page.ResultType.OK, list.getReceivedResultType());
        assertSame(result, list.getReceivedResultData());
    }

    @Test
    public void backBeforeNative() {
        // backBefore pops the matched Detail too, so List, the page below it, ends on top.
        assertTrue(pageBack.backBefore(Collections.singletonList(DETAIL), top()));
        assertEquals("Home,List", stack());
        assertNull(list.getReceivedResultType());
    }

    @Test
    public void backBeforeWithResultFromMatchedPage() {
        // The query on the scheme does not stop the match; the result goes to List, below the
        // matched Detail.
        assertTrue(pageBack.backBefore(Collections.singletonList(DETAIL + "?from=x"), top(), Page.ResultType.CANCEL, result));
        assertEquals("Home,List", stack());
        assertEquals(Page.ResultType.CANCEL, list.getReceivedResultType());
    }

    @Test
    public void backAndStartOpensAjxPageAboveTarget() {
        // The path and __bv__ end up in the new page's url argument, and the decoded data ends up
        // in jsData.
        String start = PageBackScheme.AJX_SCHEME + "path%3A%2F%2Ftest%2FNew.page.js&data=%7B%22a%22%3A1%7D&__bv__=3";
        assertTrue(pageBack.backAndStart(Collections.singletonList(ajx("path", LIST_PATH)), top(), Page.ResultType.OK, result, start));
        assertEquals("Home,List,New", stack());
        assertSame(result, list.getReceivedResultData());
        PageBundle args = ((Page) top()).getArguments();
        assertEquals("path://test/New.page.js&__bv__=3", args.getString("url"));
        assertEquals("{\"a\":1}", args.getObject("jsData"));
    }

    @Test
    public void backBeforeAndStartOpensNativeScheme() {
        // Going back before order pops order and Top; the TOP scheme then opens a fresh Top whose
        // query k=v becomes its argument.
        assertTrue(pageBack.backBeforeAndStart(Collections.singletonList(ajx("pageid", "order")), top(), null, null, TOP + "?k=v"));
        assertEquals("Home,List,Detail,Top", stack());
        assertEquals("v", ((Page) top()).getArguments().getString("k"));
    }

    @Test
    public void nativeSchemeMappedToAjx() {
        AMapPageUtil.openPage(Ajx3Page.class, ajxBundle("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js", null));
        AMapPageUtil.openPage(Top.class, null);
        // The expected stack shows CAR_SELECT matched to the AJX CarSelectViewController page, so
        // only the Top above it is popped.
        assertTrue(pageBack.back(Collections.singletonList(PageBackScheme.CAR_SELECT), top()));
        assertEquals("Home,List,Detail,order,Top,CarSelectViewController", stack());
    }

    @Test
    public void ajxPathAndPageidMustBothMatchThenNextSchemeTried() {
        // List has the path but no pageid, and order has the pageid but another path, so this
        // scheme matches neither.
        String both = ajx("path", LIST_PATH) + "&pageid=order";
        // The empty scheme and the two-key one fail, so the third scheme, by pageid, is the one
        // used.
        assertTrue(pageBack.back(Arrays.asList("", both, ajx("pageid", "order")), top()));
        assertEquals("Home,List,Detail,order", stack());
    }

    @Test
    public void noMatchReturnsFalseAndKeepsStack() {
        // Failed calls leave the stack as it was, and backAndStart opens nothing.
        assertFalse(pageBack.back(Arrays.asList("xnkpyyp://test/unknown", ajx("path", "path://test/None.page.js")), top()));
        assertFalse(pageBack.backAndStart(Collections.singletonList(ajx("pageid", "none")), top(), null, null, TOP));
        assertEquals("Home,List,Detail,order,Top", stack());
    }

    @Test
    public void emptyListOrNullPageReturnsFalse() {
        // Each of these four calls returns false without touching the stack.
        assertFalse(pageBack.back(Collections.<String>emptyList(), top()));
        assertFalse(pageBack.backBefore(null, top()));
        assertFalse(pageBack.back(Collections.singletonList(HOME), null, Page.ResultType.OK, result));
        assertFalse(pageBack.backBeforeAndStart(Collections.singletonList(HOME), null, null, null, TOP));
        assertEquals("Home,List,Detail,order,Top", stack());
    }

    @Test
    public void backBeforeIgnoresMatchAtBottom() {
        // Home has no page below it, so backBefore answers false.
        assertFalse(pageBack.backBefore(Collections.singletonList(HOME), top()));
        assertEquals("Home,List,Detail,order,Top", stack());
    }

    @Test
    public void topmostMatchWinsAndTopMatchPopsNothing() {
        // Detail is now on the stack twice; the topmost copy is the current page.
        AMapPageUtil.openPage(Detail.class, null);
        // The topmost match wins, so nothing is popped and the lower Detail receives no result.
        assertTrue(pageBack.back(Collections.singletonList(DETAIL), top(), Page.ResultType.OK, result));
        assertEquals("Home,List,Detail,order,Top,Detail", stack());
        assertNull(detail.getReceivedResultType());
    }

    @Test
    public void startSchemeNamingPageReturnedToIsNotOpenedAgain() {
        String start = PageBackScheme.AJX_SCHEME + URLEncoder.encode(LIST_PATH) + "&data=x";
        // A start scheme naming the page returned to opens no second copy, for an AJX path here
        // and for a native scheme with a query below.
        assertTrue(pageBack.backAndStart(Collections.singletonList(ajx("path", LIST_PATH)), top(), null, null, start));
        assertEquals("Home,List", stack());
        assertTrue(pageBack.backAndStart(Collections.singletonList(HOME), top(), null, null, HOME + "?again=1"));
        assertEquals("Home", stack());
    }

    @Test
    public void backBeforeAndStartReopensThePoppedPage() {
        // Detail itself is popped, and the start scheme then opens one new Detail above List.
        assertTrue(pageBack.backBeforeAndStart(Collections.singletonList(DETAIL), top(), null, null, DETAIL + "?k=v"));
        assertEquals("Home,List,Detail", stack());
        String start = PageBackScheme.AJX_SCHEME + URLEncoder.encode(LIST_PATH) + "&data=x";
        assertTrue(pageBack.backBeforeAndStart(Collections.singletonList(ajx("path", LIST_PATH)), top(), null, null, start));
        assertEquals("Home,List", stack());
    }

    private static String ajx(String key, String value) {
        // URLEncoder.encode(String) uses the platform's default charset.
        return PageBackScheme.AJX_SCHEME_HEAD + key + "=" + URLEncoder.encode(value);
    }

    /**
     * Arguments for an Ajx3Page; pageId may be null, as for the list page.
     */
    private static PageBundle ajxBundle(String url, String pageId) {
        PageBundle bundle = new PageBundle();
        bundle.putString("url", url);
        bundle.putString("pageid", pageId);
        return bundle;
    }

    private static IPageContext top() {
        return AMapPageUtil.getTopPageContext();
    }

    /** Stack bottom first: native pages by class, AJX pages by pageid or else by file name. */
    private static String stack() {
        StringBuilder names = new StringBuilder();
        for (IPageController entry : AMapPageUtil.getPagesStacks()) {
            // Each stack entry is cast to MvpHost to reach its page; an entry of another type
            // would throw ClassCastException.
            IPageContext page = ((MvpHost) entry).getPageContext();
            String name = page.getClass().getSimpleName();
            if (page instanceof Ajx3PageInterface) {
                Ajx3PageInterface ajx = (Ajx3PageInterface) page;
                name = ajx.getAjxPageId() != null ? ajx.getAjxPageId() : ajx.getAjx3Url().replaceAll(".*/|\\.page\\.js", "");
            }
            // A comma goes before every name but the first.
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        return names.toString();
    }
}
