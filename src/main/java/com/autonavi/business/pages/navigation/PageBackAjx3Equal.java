/*
 * Decides whether a stack page matches an AJX back scheme. It reads the path and pageid values
 * that follow AJX_SCHEME_HEAD and URL-decodes them, reversing the URLEncoder encoding
 * PageBackScheme uses to build schemes. PageBackUtil.isAjx3PageEqual then makes the comparison.
 */
package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

import java.net.URLDecoder;

/**
 * ajx页面 等价 判断
 *
 */
public class PageBackAjx3Equal implements IPageBackEqual {

    @Override
    public boolean isEqual(String targetShceme, IPageContext pageContext) {
        if (pageContext == null || TextUtils.isEmpty(targetShceme)) {
            return false;
        }

        String path = null;
        String pageId = null;
        // A scheme without the head, or with nothing after it, leaves both values null, so the
        // answer is false. Each match overwrites the last, so a query path=a&pageid=1&path=b ends
        // with path b.
        if (targetShceme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetShceme.length() > PageBackScheme.AJX_SCHEME_HEAD.length()) {
            final String queryStr = targetShceme.substring(PageBackScheme.AJX_SCHEME_HEAD.length());
            if (queryStr == null) return false;
            final String[] paramArr = queryStr.split("&");
            if (paramArr == null || paramArr.length <= 0) return false;
            for (String param : paramArr) {
                if (param.startsWith("path=")) {
                    path = param.substring(5);
                } else if (param.startsWith("pageid=")) {
                    pageId = param.substring(7);
                }
            }
        }

        if (!TextUtils.isEmpty(path)) {
            path = URLDecoder.decode(path);
        }
        if (!TextUtils.isEmpty(pageId)) {
            pageId = URLDecoder.decode(pageId);
        }

        return PageBackUtil.isAjx3PageEqual(pageContext, path, pageId);
    }
}
