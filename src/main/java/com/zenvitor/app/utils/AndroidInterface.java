/*
 * Bridges the page in the WebView and the ad manager in both directions. The two
 * @JavascriptInterface methods pass the page's raw strings straight to manager. The three
 * on-methods call page functions back through callPage. The most recently constructed bridge is
 * kept in a static field, so ad code can reach it through getInstance.
 */
package com.zenvitor.app.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.zenvitor.app.adManager.manager;

/**
 * The page's JS bridge: the page asks for ads through the @JavascriptInterface methods, and hears
 * the outcome through its onAdSuccess, onAdSkipped and onAdFailed functions.
 */
public class AndroidInterface {
    private static AndroidInterface instance;
    private final WebView webView;

    public AndroidInterface(WebView webView) {
        this.webView = webView;
        instance = this;
    }

    public static AndroidInterface getInstance() {
        return instance;
    }

    @JavascriptInterface
    public void showReward(String config) {
        manager.showReward(config);
    }

    @JavascriptInterface
    public void showInterAd(String userinfo) {
        manager.showInterAd(userinfo);
    }

    public void onAdSuccess(String adType) {
        callPage("onAdSuccess", adType);
    }

    public void onAdSkipped(String adType) {
        callPage("onAdSkipped", adType);
    }

    public void onAdFailed(String adType, String msg) {
        callPage("onAdFailed", adType, msg);
    }

    /**
     * Each argument is written as a JSON string literal, so quotes and backslashes inside a
     * message stay inside its string. For example, onAdFailed with REWARDED and x becomes
     * onAdFailed("REWARDED","x"), with no space after the comma.
     */
    private void callPage(String function, String... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
        }
        String js = script.append(')').toString();
        // The script is posted to the WebView's own thread, because WebView calls must run there
        // while these methods may be called from any thread.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
