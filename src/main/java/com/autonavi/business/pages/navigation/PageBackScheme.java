/*
 * Maps native page schemes to equivalent AJX schemes, so back navigation given a native scheme
 * looks for the AJX page instead. PageBackImpl calls getAjxSchemeByNativeScheme before choosing
 * how to compare pages.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.Nullable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * native scheme 与 ajx 页面 scheme 的映射
 *
 */
public class PageBackScheme {

    //ajx 页面
    final public static String AJX_SCHEME_HEAD = "xnkpyyp://ajx?";
    final public static String AJX_SCHEME = AJX_SCHEME_HEAD + "path=";
    final public static String AJX_SCHEME_PAGEID = AJX_SCHEME_HEAD + "pageid=";



    /**
     *  车主业务
     */
    final public static String CAR_SELECT = "xnkpyyp://drive/vehicleSelect";
    /**
     *  扫码页面
     */
    public static final String QR_SCAN = "xnkpyyp://qrscan/mainView";

    /**
     *  合规业务
     */
    final public static String FEEDBACK_LOCATION = "xnkpyyp://feedback/location";


    private static Map<String, String> sScheme;

    static {
        // Each value is AJX_SCHEME plus the URL-encoded page path; PageBackAjx3Equal and
        // getAjxPath decode it again before comparing. Only CAR_SELECT and FEEDBACK_LOCATION are
        // mapped, not QR_SCAN.
        sScheme = new HashMap<>();

        //车
        sScheme.put(CAR_SELECT, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js"));
        //合规
        sScheme.put(FEEDBACK_LOCATION, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/feedback/FeedbackLocation.page.js"));

    }

    @Nullable
    public static String getAjxSchemeByNativeScheme(String nativeScheme) {
        // A null or unmapped scheme gives null, which callers take as keeping the scheme
        // unchanged.
        if (nativeScheme == null) return null;
        return sScheme.get(nativeScheme);
    }
}
