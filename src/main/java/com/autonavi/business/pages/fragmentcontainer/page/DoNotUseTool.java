package com.autonavi.business.pages.fragmentcontainer.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.navigation.PageBackScheme;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

/**
 * 按 scheme 打开页面
 *
 */
public class DoNotUseTool {
    private static final String TAG = "DoNotUseTool";

    /**
     * Opens the page for the intent's scheme on top of the stack: an AJX scheme opens an Ajx3Page
     * (url = path, plus "&__bv__=" when given, jsData = data); any other scheme opens the class the
     * app's IPageManifest registers for its part before "?", with the query values in the bundle.
     */
    public static void startScheme(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            Logs.e(TAG, "intent 没有 scheme");
            return;
        }
        String scheme = uri.toString();
        PageBundle bundle = new PageBundle();
        Class<? extends Page> pageClass = null;
        // The whole uri text is tested against the AJX prefix, so query parameters play no part in
        // this choice.
        if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
            String url = uri.getQueryParameter("path");
            String bv = uri.getQueryParameter("__bv__");
            if (!TextUtils.isEmpty(bv)) {
                // The version is joined back onto the path so that Ajx3Page.getAjx3Url can strip
                // it off again.
                url += "&__bv__=" + bv;
            }
            bundle.putString("url", url);
            bundle.putObject("jsData", uri.getQueryParameter("data"));
            pageClass = Ajx3Page.class;
        } else {
            IPageManifest manifest = AMapServiceManager.getService(IPageManifest.class);
            if (manifest != null) {
                // Manifest keys are the text before the first "?", so one registered page serves
                // any query.
                pageClass = manifest.getPage(scheme.split("\\?")[0]);
            }
            // For a repeated key, getQueryParameter gives only the first value.
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
        // pageClass is null here when no manifest is registered or the manifest knows no class for
        // the action.
        if (pageClass == null) {
            Logs.e(TAG, "不存在Action为：" + scheme + "的Page");
            return;
        }
        // This uses openPage rather than startPage: the bundle built here sets no flag, so it
        // could never mean FLAG_BACK_TO.
        AMapPageUtil.openPage(pageClass, bundle);
    }
}
