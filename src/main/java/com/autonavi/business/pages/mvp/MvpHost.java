package com.autonavi.business.pages.mvp;

import com.autonavi.foundation.common.IPageContext;

/**
 * 持有页面的宿主 (a stack entry holding its page)
 *
 */
public interface MvpHost {

    /**
     * For stack entries this returns the page they hold.
     */
    IPageContext getPageContext();
}
