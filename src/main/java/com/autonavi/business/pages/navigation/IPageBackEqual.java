/*
 * A single test of whether one page context is the page that a scheme string names.
 */
package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;

/**
 * 判断页面是否就是 scheme 所指的页面
 *
 */
public interface IPageBackEqual {

    boolean isEqual(String targetScheme, IPageContext pageContext);
}
