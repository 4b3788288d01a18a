package com.autonavi.business.ajx3;

/**
 * ajx页面: knows its path and pageid
 *
 */
public interface Ajx3PageInterface {

    /**
     * In Ajx3Page both values are null when the page was opened without arguments.
     */
    String getAjxPageId();

    String getAjx3Url();
}
