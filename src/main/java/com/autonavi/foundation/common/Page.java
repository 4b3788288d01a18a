package com.autonavi.foundation.common;

import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;

/**
 * 页面基类; a page is created with its no-arg constructor and lives on AMapPageUtil's stack.
 *
 */
public class Page implements IPageContext {

    /**
     * A null result type means no result was set, and none is handed over.
     */
    public enum ResultType {
        OK,
        CANCEL
    }

    /**
     * openPage sets this before the page goes on the stack. It may be null when the page is opened
     * without a bundle.
     */
    private PageBundle mArguments;
    //本页面关闭时交给下面页面的结果
    private ResultType mResultType;
    private PageBundle mResultData;
    //从上面页面收到的结果
    private ResultType mReceivedResultType;
    private PageBundle mReceivedResultData;

    public PageBundle getArguments() {
        return mArguments;
    }

    public void setArguments(PageBundle arguments) {
        mArguments = arguments;
    }

    @Override
    public void setResult(ResultType resultType, PageBundle resultData) {
        // The result is only stored here. AMapPageUtil.backTo hands it on, and only when this page
        // sits directly above the target.
        mResultType = resultType;
        mResultData = resultData;
    }

    public ResultType getResultType() {
        return mResultType;
    }

    public PageBundle getResultData() {
        return mResultData;
    }

    @Override
    public void startPage(Class<? extends Page> pageClass, PageBundle bundle) {
        // This goes through AMapPageUtil.startPage, so a FLAG_BACK_TO bundle pops back instead of
        // opening a page.
        AMapPageUtil.startPage(pageClass, bundle);
    }

    @Override
    public void startPageForResult(Class<? extends Page> pageClass, PageBundle bundle, int requestCode) {
        // 调用页面通常就是栈顶页面; the new page goes on top of the stack
        AMapPageUtil.openPage(pageClass, bundle);
    }

    /**
     * Called when the page directly above this one closes with a result; keeps it readable.
     */
    public void onResult(ResultType resultType, PageBundle resultData) {
        // A later result replaces an earlier one; only the latest pair is kept.
        mReceivedResultType = resultType;
        mReceivedResultData = resultData;
    }

    public ResultType getReceivedResultType() {
        return mReceivedResultType;
    }

    public PageBundle getReceivedResultData() {
        return mReceivedResultData;
    }
}
