/*
 * Contract for popping the page stack back to a page that matches one of several schemes, relative
 * to the given page context; every method returns a boolean. The back and backBefore forms each
 * have an overload that also passes a result type and data. The andStart forms additionally take
 * one scheme string to start.
 */
package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.List;

/**
 * 按 scheme 回退到页面栈中的某个页面 (back to a page of the stack by its scheme)
 *
 */
public interface IPageBack {

    boolean back(List<String> targetScheme, IPageContext pageContext);

    boolean backBefore(List<String> targetScheme, IPageContext pageContext);

    boolean back(List<String> targetScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData);

    boolean backBefore(List<String> targetScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData);

    boolean backAndStart(List<String> backScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String startScheme);

    boolean backBeforeAndStart(List<String> backScheme, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String startScheme);
}
