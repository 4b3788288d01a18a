package com.autonavi.business.pages.fragmentcontainer.page.utils;

import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;

/**
 * app 的页面栈 (bottom first); used from the main thread only.
 *
 */
public class AMapPageUtil {
    /**
     * startPage flag: its value n means "pop back so that the n-th entry from the top is on top".
     */
    public static final int FLAG_BACK_TO = 4;

    /**
     * Entries are added only by openPage and are always PageRecord, which the cast in pageAt
     * relies on.
     */
    private static final ArrayList<IPageController> sPages = new ArrayList<>();

    /**
     * A copy of the page stack, bottom first.
     */
    public static ArrayList<IPageController> getPagesStacks() {
        // This returns a copy, so callers cannot change the stack through it. The entries
        // themselves are shared.
        return new ArrayList<>(sPages);
    }

    /**
     * The top page, or null when the stack is empty.
     */
    public static IPageContext getTopPageContext() {
        return sPages.isEmpty() ? null : pageAt(sPages.size() - 1);
    }

    /**
     * With flag FLAG_BACK_TO and value n, pops back to the n-th entry from the top, which must be
     * of pageClass; otherwise opens a new page of pageClass on top.
     */
    public static void startPage(Class<? extends Page> pageClass, PageBundle bundle) {
        // A null bundle always opens a new page.
        if (bundle != null && bundle.getFlags() == FLAG_BACK_TO) {
            backTo(pageClass, bundle.getFlagsValue());
        } else {
            openPage(pageClass, bundle);
        }
    }

    /**
     * Creates a page of pageClass with its no-arg constructor, hands it bundle and puts it on top.
     */
    public static Page openPage(Class<? extends Page> pageClass, PageBundle bundle) {
        Page page;
        try {
            // The page needs an accessible no-arg constructor. Any failure becomes
            // IllegalArgumentException and leaves the stack unchanged.
            page = pageClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create page " + pageClass, e);
        }
        page.setArguments(bundle);
        sPages.add(new PageRecord(page));
        return page;
    }

    /**
     * Closes all pages (e.g. when the app leaves).
     */
    public static void clearPagesStacks() {
        sPages.clear();
    }

    //关闭目标页面之上的页面; 紧挨目标页面之上的页面设置的结果交给目标页面
    private static void backTo(Class<? extends Page> pageClass, int n) {
        // For example, with 5 pages and n = 2 the target is index 3, just below the top. n = 1
        // targets the top itself.
        int target = sPages.size() - n;
        // The call is rejected before anything is popped when n is below 1, n is beyond the stack,
        // or the class differs (a subclass does not match).
        if (n < 1 || target < 0 || pageAt(target).getClass() != pageClass) {
            throw new IllegalArgumentException("entry " + n + " from the top is not a " + pageClass);
        }
        // If the target is already on top, nothing is popped and no result is handed over.
        if (target == sPages.size() - 1) {
            return;
        }
        // This is read before popping because only the page directly above the target hands over
        // its result. Results set by pages higher up are dropped.
        Page above = pageAt(target + 1);
        while (sPages.size() > target + 1) {
            sPages.remove(sPages.size() - 1);
        }
        // A page that never called setResult hands nothing over, so onResult is not called.
        if (above.getResultType() != null) {
            pageAt(target).onResult(above.getResultType(), above.getResultData());
        }
    }

    private static Page pageAt(int index) {
        return ((PageRecord) sPages.get(index)).page;
    }

    private static class PageRecord implements IPageController, MvpHost {
        final Page page;

        PageRecord(Page page) {
            this.page = page;
        }

        @Override
        public IPageContext getPageContext() {
            return page;
        }
    }
}
