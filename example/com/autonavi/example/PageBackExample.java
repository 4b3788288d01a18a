/*
 * Registers a page manifest that maps three native schemes to page classes, then builds a
 * five-page stack of native and Ajx3 pages. It drives PageBackImpl through backBefore, back with a
 * result, backAndStart and back, printing the whole stack after each call. The schemes address
 * Ajx3 pages by a pageid or url-encoded path query, and native pages by their manifest scheme. The
 * List page's received result type and data are read back to show what the result-carrying back
 * delivered.
 */
package com.autonavi.example;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.business.pages.navigation.IPageBack;
import com.autonavi.business.pages.navigation.PageBackImpl;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The app's part of page back: register the page manifest, build a page stack, go back by scheme.
 * Run: mvn -B -q test -Dtest=PageBackExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PageBackExample {
    /**
     * Empty page types, there only so the manifest has distinct classes to map its schemes to.
     */
    public static class HomePage extends Page {}
    public static class DetailPage extends Page {}
    public static class SettingsPage extends Page {}

    @Test
    public void run() {
        // the app's manifest: native scheme -> page class
        AMapServiceManager.register(IPageManifest.class, action ->
                "xnkpyyp://demo/home".equals(action) ? HomePage.class
                        : "xnkpyyp://demo/detail".equals(action) ? DetailPage.class
                        : "xnkpyyp://demo/settings".equals(action) ? SettingsPage.class : null);

        // Starts from an empty stack, so the stack is exactly, bottom to top: Home, List (ajx),
        // Detail, Order (ajx, pageid order), Settings.
        AMapPageUtil.clearPagesStacks();
        AMapPageUtil.openPage(HomePage.class, null);
        // The List page is kept so the result handed back to it can be read later.
        Page list = AMapPageUtil.openPage(Ajx3Page.class, ajx("path://demo/List.page.js", null));
        AMapPageUtil.openPage(DetailPage.class, null);
        AMapPageUtil.openPage(Ajx3Page.class, ajx("path://demo/Order.page.js", "order"));
        AMapPageUtil.openPage(SettingsPage.class, null);
        print("start");

        IPageBack pageBack = new PageBackImpl();
        // The top page context is fetched anew for each call, because every earlier call changes
        // the stack.
        boolean ok = pageBack.backBefore(Collections.singletonList("xnkpyyp://ajx?pageid=order"), top());
        print("backBefore(pageid=order) -> " + ok);

        PageBundle result = new PageBundle();
        result.putString("picked", "item 3");
        ok = pageBack.back(Collections.singletonList("xnkpyyp://ajx?path=path%3A%2F%2Fdemo%2FList.page.js"),
                top(), Page.ResultType.OK, result);
        print("back(path=List, OK) -> " + ok + ", list got " + list.getReceivedResultType()
                + " " + list.getReceivedResultData().getString("picked"));

        // The two nulls sit where back() above takes a result type and data. The last scheme opens
        // a Search page with url-encoded JSON data {"q":"cafe"}, which is read back from the new
        // top page's jsData argument.
        ok = pageBack.backAndStart(Collections.singletonList("xnkpyyp://demo/home"), top(), null, null,
                "xnkpyyp://ajx?path=path%3A%2F%2Fdemo%2FSearch.page.js&data=%7B%22q%22%3A%22cafe%22%7D");
        print("backAndStart(home, start Search) -> " + ok + ", jsData "
                + ((Page) top()).getArguments().getObject("jsData"));

        // The printed boolean shows whether a page matching the Detail scheme was still found
        // after backAndStart.
        ok = pageBack.back(Collections.singletonList("xnkpyyp://demo/detail"), top());
        print("back(detail) -> " + ok);
    }

    /**
     * pageId may be null; print then omits the pageid label for that page.
     */
    private static PageBundle ajx(String url, String pageId) {
        PageBundle bundle = new PageBundle();
        bundle.putString("url", url);
        bundle.putString("pageid", pageId);
        return bundle;
    }

    private static IPageContext top() {
        return AMapPageUtil.getTopPageContext();
    }

    /**
     * Each stack entry is cast to MvpHost to reach its page context. Ajx3 pages show their url and
     * any pageid, and other pages show their simple class name.
     */
    private static void print(String step) {
        StringBuilder line = new StringBuilder(step).append(":\n    ");
        for (IPageController entry : AMapPageUtil.getPagesStacks()) {
            IPageContext page = ((MvpHost) entry).getPageContext();
            if (page instanceof Ajx3PageInterface) {
                Ajx3PageInterface ajx = (Ajx3PageInterface) page;
                line.append("[ajx ").append(ajx.getAjx3Url())
                        .append(ajx.getAjxPageId() != null ? " pageid=" + ajx.getAjxPageId() : "").append("] ");
            } else {
                line.append("[").append(page.getClass().getSimpleName()).append("] ");
            }
        }
        System.out.println(line);
    }
}
