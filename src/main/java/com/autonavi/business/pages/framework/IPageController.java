package com.autonavi.business.pages.framework;

/**
 * 页面栈中的一条记录 (an entry of AMapPageUtil's page stack; entries are MvpHost as well)
 *
 */
public interface IPageController {
}
