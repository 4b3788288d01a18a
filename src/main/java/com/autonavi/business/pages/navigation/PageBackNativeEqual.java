package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

/**
 * native页面 等价 判断
 *
 */
public class PageBackNativeEqual implements IPageBackEqual {

    /**
     * Matches when the page's class is the one the app's manifest registers for the part of
     * targetShceme before "?".
     */
    @Override
    public boolean isEqual(String targetShceme, IPageContext pageContext) {
        if (pageContext == null || TextUtils.isEmpty(targetShceme)) {
            return false;
        }
        // Only the part before the first "?" counts, so the query never affects a match.
        String action = targetShceme.split("\\?")[0];
        Class clz = PageBackUtil.findClassByScheme(action);
        // Classes must be equal: a subclass of the registered page does not match, and a null
        // lookup never matches.
        return clz != null && clz == pageContext.getClass();
    }
}
