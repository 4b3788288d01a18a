/*
 * Shared helpers for back navigation over the page stack from getPagesStacks(). backTo and
 * backBefore walk the stack top-down, asking an IPageBackEqual whether each page matches a scheme.
 * On a match they start a page class with FLAG_BACK_TO set to the number of entries counted:
 * backTo starts the matched page's class, backBefore the class of the page beneath it. The other
 * helpers look up a page class by action, compare AJX pages by path and page id, and pull the
 * decoded path out of an AJX scheme.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.net.URLDecoder;
import java.util.ArrayList;

class PageBackUtil {
    private static final String TAG = "PageBackImpl";

    /**
     * Looks the action up in the IPageManifest service; when no page is registered for it, logs an
     * error and returns null.
     */
    public static final Class findClassByScheme(String action) {
        Class<? extends Page> clz = null;
        IPageManifest manifest = AMapServiceManager.getService(IPageManifest.class);

        // 根据 action 查找页面
        clz = manifest.getPage(action);
        if (clz == null) {
            Logs.e(TAG, "不存在Action为：" + action + "的Page");
            return clz;
        }

        return clz;
    }

    /**
     * The page just above the match receives resultType and resultData. Example: with stack A,B,C
     * (C on top) and B matching, currentIndex is 2, C gets the result, and B's class is started
     * with FLAG_BACK_TO 2. If the top page matches, no page receives a result. A null
     * pageBackEqual or no match returns false without navigating.
     */
    public static boolean backTo(IPageContext pageContext, String targetScheme, Page.ResultType resultType, PageBundle resultData, IPageBackEqual pageBackEqual) {
        boolean enableBack = false;

        if (TextUtils.isEmpty(targetScheme) || pageContext == null) {
            return enableBack;
        }

        Class clzz = null;
        //找到最上层与path和pageId相匹配的一个页面
        ArrayList<IPageController> stackList = AMapPageUtil.getPagesStacks();
        if (stackList == null) return false;

        IPageContext targetPageContext = null; //目标页面之上的页面，接收返回结果
        int currentIndex = 0;//记录当前检查哪个记录，用于获取相应目标页面信息
        for (int i = stackList.size() - 1; i >= 0; i--) {
            currentIndex++;
            MvpHost mvpHost = (MvpHost) stackList.get(i);
            IPageContext mPageContext = mvpHost.getPageContext();
            if (pageBackEqual != null) {
                boolean equal = pageBackEqual.isEqual(targetScheme, mPageContext);
                if (equal) {
                    clzz = mPageContext.getClass();
                    break;
                }
            }
            targetPageContext = mPageContext;
        }

        if (clzz != null) {
            if (targetPageContext != null
                    && resultType != null) {
                targetPageContext.setResult(resultType, resultData);
            }

            PageBundle bundle = new PageBundle();
            bundle.setFlags(AMapPageUtil.FLAG_BACK_TO, currentIndex);
            pageContext.startPage(clzz, bundle);

            enableBack = true;
        }

        return enableBack;
    }

    /**
     * Returns to the page below the top-most match. With stack A,B,C (C on top) and B matching,
     * currentIndex is 2 at B and 3 after stepping below. B itself receives the result, and A's
     * class is started with FLAG_BACK_TO 3. A match on the bottom entry has no page below it, so
     * the scan ends and returns false.
     */
    public static boolean backBefore(IPageContext pageContext, String targetScheme, Page.ResultType resultType, PageBundle resultData, IPageBackEqual pageBackEqual) {
        boolean enableBack = false;

        if (TextUtils.isEmpty(targetScheme) || pageContext == null) {
            return enableBack;
        }

        Class clzz = null;
        //找到最上层与path和pageId相匹配的后一个页面
        ArrayList<IPageController> stackList = AMapPageUtil.getPagesStacks();
        if (stackList == null) return false;

        IPageContext targetPageContext = null; //最后检查的页面，匹配时接收返回结果
        int currentIndex = 0;//记录当前检查哪个记录，用于获取相应目标页面信息
        for (int i = stackList.size() - 1; i >= 0; i--) {
            currentIndex++;
            MvpHost mvpHost = (MvpHost) stackList.get(i);
            IPageContext mPageContext = mvpHost.getPageContext();
            targetPageContext = mPageContext;

            if (pageBackEqual != null) {
                boolean equal = pageBackEqual.isEqual(targetScheme, mPageContext);
                if (equal && i > 0) {
                    currentIndex++;
                    mvpHost = (MvpHost) stackList.get(i - 1);
                    clzz = mvpHost.getPageContext().getClass();
                    break;
                }
            }
        }
        if (clzz != null) {
            if (targetPageContext != null
                    && resultType != null) {
                targetPageContext.setResult(resultType, resultData);
            }

            PageBundle bundle = new PageBundle();
            bundle.setFlags(AMapPageUtil.FLAG_BACK_TO, currentIndex);
            Logs.d("AmapPage", "startPage index=" + currentIndex);
            pageContext.startPage(clzz, bundle);

            enableBack = true;
        }

        return enableBack;
    }

    /**
     * 判断当前页面是否是给定path和pageid的AJX类型的页面
     *
     * @param pageContext that may be instanceof Ajx3PageInterface
     * @param path        notation Ajx3PageInterface.getAjx3Url()
     * @param curPageId   notation Ajx3PageInterface.getAjxPageId()
     * @return true , equal, false, not equal.
     */
    static final boolean isAjx3PageEqual(@NonNull IPageContext pageContext, String path, String curPageId) {
        // Compares only the values given: both values, pageid alone or path alone must equal
        // getAjxPageId()/getAjx3Url(). With neither value, or on a non-AJX page, the answer is
        // false.
        if (pageContext instanceof Ajx3PageInterface) {
            Ajx3PageInterface pageInterface = (Ajx3PageInterface) pageContext;

            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(curPageId)) {
                return (curPageId.equals(pageInterface.getAjxPageId())) && path.equals(pageInterface.getAjx3Url());
            } else if (!TextUtils.isEmpty(curPageId) && TextUtils.isEmpty(path)) {
                return curPageId.equals(pageInterface.getAjxPageId());
            } else if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(curPageId)) {
                return path.equals(pageInterface.getAjx3Url());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the first path= value of an AJX scheme, URL-decoded. It returns null when the scheme
     * is null, lacks the head or has no path parameter. Unlike PageBackAjx3Equal, it ignores any
     * later path= value.
     */
    static String getAjxPath(String targetScheme) {
        String backAjxPath = null;
        if (targetScheme == null) {
            return null;
        }

        if (targetScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetScheme.length() > PageBackScheme.AJX_SCHEME_HEAD.length()) {
            final String queryStr = targetScheme.substring(PageBackScheme.AJX_SCHEME_HEAD.length());
            if (queryStr == null) return null;
            final String[] paramArr = queryStr.split("&");
            if (paramArr == null || paramArr.length <= 0) return null;
            for (String param : paramArr) {
                if (param.startsWith("path=")) {
                    backAjxPath = param.substring(5);
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(backAjxPath)) {
            backAjxPath = URLDecoder.decode(backAjxPath);
        }

        return backAjxPath;
    }
}
