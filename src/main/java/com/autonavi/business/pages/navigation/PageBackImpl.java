/*
 * Carries out back navigation requests given as lists of candidate schemes, tried in list order
 * until one succeeds. Each non-empty scheme is first replaced by its AJX mapping from
 * PageBackScheme if one exists. It is then compared by AJX rules (PageBackAjx3Equal) or native
 * rules (PageBackNativeEqual). back variants return to the matched page and backBefore variants to
 * the page beneath it, both through PageBackUtil. The two AndStart methods repeat the stack scan
 * for AJX schemes so they keep the page returned to. They then open startScheme, unless it names
 * that same page, either as an Ajx3Page started from it or as a generic Intent.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * PageBack实现
 *
 */
public class PageBackImpl implements IPageBack {
    /**
     * Result-less form: resultType and resultData are null, so no page receives a result. A null
     * context, a null or empty list, or no matching page gives false.
     */
    @Override
    public boolean back(List<String> targetScheme, IPageContext pageContext) {
        boolean enableBack = false;

        if (pageContext == null || targetScheme == null || targetScheme.size() <= 0) {
            return enableBack;
        }

        for (String scheme : targetScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            // A native scheme that has an AJX counterpart, such as CAR_SELECT, is matched against
            // AJX pages by its mapped path instead of by the native rules.
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            // The prefix alone picks the comparison rule; any scheme not starting with
            // AJX_SCHEME_HEAD uses native equality.
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                enableBack = PageBackUtil.backTo(pageContext, logicScheme, null, null, new PageBackAjx3Equal());
            } else {
                enableBack = PageBackUtil.backTo(pageContext, logicScheme, null, null, new PageBackNativeEqual());
            }

            // The first successful candidate ends the loop and later ones are never tried, so list
            // order sets priority.
            if (enableBack) break;
        }

        return enableBack;
    }

    /**
     * Same candidate loop as back, but a match sends the user to the page below it, through
     * PageBackUtil.backBefore.
     */
    @Override
    public boolean backBefore(List<String> targetScheme, IPageContext pageContext) {
        boolean enableBack = false;

        if (pageContext == null || targetScheme == null || targetScheme.size() <= 0) {
            return enableBack;
        }

        for (String scheme : targetScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                enableBack = PageBackUtil.backBefore(pageContext, logicScheme, null, null, new PageBackAjx3Equal());
            } else {
                enableBack = PageBackUtil.backBefore(pageContext, logicScheme, null, null, new PageBackNativeEqual());
            }

            if (enableBack) break;
        }

        return enableBack;
    }

    /**
     * Like the result-less back, but when resultType is non-null the page directly above the match
     * receives resultType and resultData.
     */
    @Override
    public boolean back(List<String> targetScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData) {
        boolean enableBack = false;

        if (pageContext == null || targetScheme == null || targetScheme.size() <= 0) {
            return enableBack;
        }

        for (String scheme : targetScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                enableBack = PageBackUtil.backTo(pageContext, logicScheme, resultType, resultData, new PageBackAjx3Equal());
            } else {
                enableBack = PageBackUtil.backTo(pageContext, logicScheme, resultType, resultData, new PageBackNativeEqual());
            }

            if (enableBack) break;
        }

        return enableBack;
    }

    /**
     * backBefore with a result: the matched page itself receives resultType and resultData before
     * the page beneath it is shown.
     */
    @Override
    public boolean backBefore(List<String> targetScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData) {
        boolean enableBack = false;

        if (pageContext == null || targetScheme == null || targetScheme.size() <= 0) {
            return enableBack;
        }

        for (String scheme : targetScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                enableBack = PageBackUtil.backBefore(pageContext, logicScheme, resultType, resultData, new PageBackAjx3Equal());
            } else {
                enableBack = PageBackUtil.backBefore(pageContext, logicScheme, resultType, resultData, new PageBackNativeEqual());
            }

            if (enableBack) break;
        }

        return enableBack;
    }

    /**
     * Returns to the matched page, then may open startScheme. AJX candidates are scanned here
     * rather than in PageBackUtil.backTo, so the matched page context can host a new AJX page.
     * Native candidates still go through backTo, which leaves targetPageContext null.
     */
    @Override
    public boolean backAndStart(List<String> backScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String startScheme) {
        boolean enableBack = false;

        if (pageContext == null || backScheme == null || backScheme.size() <= 0) {
            return enableBack;
        }

        boolean isStartSameAsBack = false;//表示是否要打开的页面和要回退到的页面是相同页面
        String backAjxPath = null;
        IPageContext targetPageContext = null; //回退到的目标页面，用于打开新页面

        for (String scheme : backScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                //先关闭当前页面
                if (TextUtils.isEmpty(logicScheme) || pageContext == null) {
                    return false;
                }
                PageBackAjx3Equal isEqual = new PageBackAjx3Equal();
                boolean equal = false;
                Class clzz = null;
                //找到最上层与path和pageId相匹配的一个页面
                ArrayList<IPageController> stackList = AMapPageUtil.getPagesStacks();
                if (stackList == null) return false;

                IPageContext resultPageContext = null; //目标页面之上的页面，接收返回结果
                int currentIndex = 0;//记录当前检查哪个记录，用于获取相应目标页面信息
                // Same top-down scan as PageBackUtil.backTo, with each entry cast to MvpHost.
                // currentIndex counts the entries down to and including the match, and the entry
                // just above the match is kept to receive the result.
                for (int i = stackList.size() - 1; i >= 0; i--) {
                    currentIndex++;
                    MvpHost mvpHost = (MvpHost) stackList.get(i);
                    IPageContext mPageContext = mvpHost.getPageContext();
                    equal = isEqual.isEqual(logicScheme, mPageContext);
                    if (equal) {
                        targetPageContext = mPageContext;
                        clzz = targetPageContext.getClass();
                        break;
                    }
                    resultPageContext = mPageContext;
                }

                // clzz is non-null only when a match was found, and that same match also set
                // targetPageContext.
                if (clzz != null) {
                    if (resultPageContext != null
                            && resultType != null) {
                        resultPageContext.setResult(resultType, resultData);
                    }

                    PageBundle bundle = new PageBundle();
                    // FLAG_BACK_TO with the count tells startPage how many stack entries the target
                    // lies down; the same pairing appears in PageBackUtil.
                    bundle.setFlags(AMapPageUtil.FLAG_BACK_TO, currentIndex);

                    pageContext.startPage(clzz, bundle);
                    enableBack = true;
                }
                // Set whether or not a match was found, so after the loop this holds the decoded
                // path of the matched scheme, or of the last candidate tried.
                backAjxPath = PageBackUtil.getAjxPath(logicScheme);
            } else {
                enableBack = PageBackUtil.backTo(pageContext, logicScheme, resultType, resultData, new PageBackNativeEqual());
                String[] result = logicScheme.split("\\?");
                if (result != null && result.length > 0) {
                    backAjxPath = result[0];
                }
            }

            if (enableBack) break;
        }

        //backScheme和startScheme是否相同
        if (!TextUtils.isEmpty(startScheme)) {
            // Start and back paths are compared the same way: the decoded path= value for AJX
            // schemes, the text before '?' otherwise. When they are equal, the page returned to
            // already has that path, so no second copy is opened.
            String startAjxPath = null;
            if (startScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                startAjxPath = PageBackUtil.getAjxPath(startScheme);
            } else {
                String[] result = startScheme.split("\\?");
                if (result != null && result.length > 0) {
                    startAjxPath = result[0];
                }
            }
            if (!TextUtils.isEmpty(startAjxPath) && !TextUtils.isEmpty(backAjxPath) && backAjxPath.equals(startAjxPath)) {
                isStartSameAsBack = true;
            }
        }

        //成功返回并且两个页面不是相同页面才会去打开
        if (enableBack && !isStartSameAsBack && !TextUtils.isEmpty(startScheme)) {
            // The AJX start page is opened from the page returned to, and only after an AJX back
            // set targetPageContext. After a native back, an AJX start scheme falls through to the
            // Intent route.
            if (startScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetPageContext != null) {
                Uri uri = Uri.parse(startScheme);
                // getQueryParameter decodes the values. The url is the path, with "&__bv__=" and
                // the bv value appended when present: path "p.page.js" and bv "2" give
                // "p.page.js&__bv__=2".
                String path = uri.getQueryParameter("path");
                String data = uri.getQueryParameter("data");
                String bv = uri.getQueryParameter("__bv__");

                String gotoPage = path;
                if (!TextUtils.isEmpty(bv)) {
                    gotoPage += "&__bv__=" + bv;
                }

                PageBundle bundle = new PageBundle();
                bundle.putString("url", gotoPage);
                bundle.putObject("jsData", data);

                // Request code -1 is passed. This route returns true directly, while the Intent
                // route falls through to return enableBack, which is also true there.
                targetPageContext.startPageForResult(Ajx3Page.class, bundle, -1);
                return true;
            } else {
                // Non-AJX start schemes, and AJX ones with no target page, are dispatched as an
                // Intent whose data is the start scheme.
                Intent intent = new Intent();
                intent.setData(Uri.parse(startScheme));
                DoNotUseTool.startScheme(intent);
            }
        }

        return enableBack;
    }

    /**
     * Returns to the page below the top-most match, then may open startScheme. The same-page check
     * compares startScheme with the URL of the page actually shown, the one below the match,
     * rather than with the back scheme.
     */
    @Override
    public boolean backBeforeAndStart(List<String> backScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String startScheme) {
        boolean enableBack = false;

        if (pageContext == null || backScheme == null || backScheme.size() <= 0) {
            return enableBack;
        }

        boolean isStartSameAsBack = false;//表示是否要打开的页面和要回退到的页面是相同页面
        String backAjxPath = null;
        String startAjxPath = null;
        IPageContext targetPageContext = null; //回退到的目标页面，用于打开新页面

        for (String scheme : backScheme) {
            if (TextUtils.isEmpty(scheme)) continue;

            String logicScheme = scheme;
            String ajxPageMapScheme = PageBackScheme.getAjxSchemeByNativeScheme(scheme);
            if (ajxPageMapScheme != null) {
                logicScheme = ajxPageMapScheme;
            }
            boolean isAjxScheme = logicScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD);
            if (isAjxScheme) {
                //先关闭当前页面
                PageBackAjx3Equal isEqual = new PageBackAjx3Equal();
                Class clzz = null;
                //找到最上层与path和pageId相匹配的后一个页面
                ArrayList<IPageController> stackList = AMapPageUtil.getPagesStacks();
                if (stackList == null) return false;

                IPageContext mPageContext = null; //最后检查的页面，匹配时接收返回结果
                int currentIndex = 0;//记录当前检查哪个记录，用于获取相应目标页面信息
                // Mirrors PageBackUtil.backBefore: a match at index i>0 counts one more entry and
                // picks the page at i-1 as both the class to start and the host for any AJX start
                // page. A match on the bottom entry is skipped.
                for (int i = stackList.size() - 1; i >= 0; i--) {
                    currentIndex++;
                    MvpHost mvpHost = (MvpHost) stackList.get(i);
                    mPageContext = mvpHost.getPageContext();
                    boolean equal = isEqual.isEqual(logicScheme, mPageContext);
                    if (equal && i > 0) {
                        currentIndex++;
                        mvpHost = (MvpHost) stackList.get(i - 1);
                        targetPageContext = mvpHost.getPageContext();
                        clzz = targetPageContext.getClass();
                        break;
                    }
                }

                // After a match, mPageContext is the matched page, because the loop breaks right
                // after assigning it; that page receives the result.
                if (clzz != null) {
                    if (mPageContext != null
                            && resultType != null) {
                        mPageContext.setResult(resultType, resultData);
                    }

                    PageBundle bundle = new PageBundle();
                    // With stack A,B,C (C on top) and B matching, currentIndex ends at 3 and A's
                    // class is started.
                    bundle.setFlags(AMapPageUtil.FLAG_BACK_TO, currentIndex);
                    pageContext.startPage(clzz, bundle);

                    enableBack = true;
                }
                // The matched page is popped: the page returned to is the one below it.
                if (targetPageContext instanceof Ajx3PageInterface) {
                    backAjxPath = ((Ajx3PageInterface) targetPageContext).getAjx3Url();
                }
            } else {
                // The page below a native match is not known here, so the start page is opened.
                enableBack = PageBackUtil.backBefore(pageContext, logicScheme, resultType, resultData, new PageBackNativeEqual());
            }

            if (enableBack) break;
        }

        //backScheme和startScheme是否相同
        if (!TextUtils.isEmpty(startScheme)) {
            // startAjxPath is compared with getAjx3Url() of the page shown, which is set only when
            // that page is an Ajx3PageInterface.
            if (startScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                startAjxPath = PageBackUtil.getAjxPath(startScheme);
            } else {
                String[] result = startScheme.split("\\?");
                if (result != null && result.length > 0) {
                    startAjxPath = result[0];
                }
            }
            if (!TextUtils.isEmpty(startAjxPath) && !TextUtils.isEmpty(backAjxPath) && backAjxPath.equals(startAjxPath)) {
                isStartSameAsBack = true;
            }
        }

        //成功返回并且两个页面不是相同页面才会去打开
        if (enableBack && !isStartSameAsBack && !TextUtils.isEmpty(startScheme)) {
            // Same start logic as backAndStart: an AJX start page is hosted by the page returned
            // to, and every other case goes through an Intent.
            if (startScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetPageContext != null) {
                Uri uri = Uri.parse(startScheme);
                String path = uri.getQueryParameter("path");
                String data = uri.getQueryParameter("data");
                String bv = uri.getQueryParameter("__bv__");

                String gotoPage = path;
                if (!TextUtils.isEmpty(bv)) {
                    gotoPage += "&__bv__=" + bv;
                }

                PageBundle bundle = new PageBundle();
                bundle.putString("url", gotoPage);
                bundle.putObject("jsData", data);

                targetPageContext.startPageForResult(Ajx3Page.class, bundle, -1);
                return true;
            } else {
                Intent intent = new Intent();
                intent.setData(Uri.parse(startScheme));
                DoNotUseTool.startScheme(intent);
            }
        }

        return enableBack;
    }
}
