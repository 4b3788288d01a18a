package com.autonavi.business.ajx3;

import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

/**
 * ajx页面; its bundle carries "url" (the path, maybe followed by "&__bv__=..."), "jsData" and
 * optionally "pageid".
 *
 */
public class Ajx3Page extends Page implements Ajx3PageInterface {

    /**
     * The path the page was opened with, without a trailing "&__bv__=" part.
     */
    @Override
    public String getAjx3Url() {
        PageBundle arguments = getArguments();
        String url = arguments == null ? null : arguments.getString("url");
        // The url is cut at the first "&__bv__=", e.g. "a/b.js&__bv__=2" gives "a/b.js". A url
        // without it, or a null url, is returned as is.
        int bvIndex = url == null ? -1 : url.indexOf("&__bv__=");
        return bvIndex >= 0 ? url.substring(0, bvIndex) : url;
    }

    /**
     * This returns null when there are no arguments or no "pageid" entry.
     */
    @Override
    public String getAjxPageId() {
        PageBundle arguments = getArguments();
        return arguments == null ? null : arguments.getString("pageid");
    }
}
