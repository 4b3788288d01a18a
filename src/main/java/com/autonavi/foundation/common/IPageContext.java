package com.autonavi.foundation.common;

/**
 * 页面上下文
 *
 */
public interface IPageContext {

    /**
     * Sets the result this page hands to the page below it when it is closed.
     */
    void setResult(Page.ResultType resultType, PageBundle resultData);

    /**
     * Opens a new page of pageClass on top; with flag 4 and value n in the bundle it pops back
     * instead (see AMapPageUtil.startPage).
     */
    void startPage(Class<? extends Page> pageClass, PageBundle bundle);

    /**
     * Opens a new page of pageClass on top of this page.
     */
    void startPageForResult(Class<? extends Page> pageClass, PageBundle bundle, int requestCode);
}
