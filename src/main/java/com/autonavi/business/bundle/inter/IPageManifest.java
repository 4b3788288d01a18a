package com.autonavi.business.bundle.inter;

import com.autonavi.foundation.common.Page;

/**
 * app 注册的页面清单: native scheme (the part before "?") -> page class
 *
 */
public interface IPageManifest {

    /**
     * Returns the page class registered for action, or null.
     */
    Class<? extends Page> getPage(String action);
}
