/*
 * Starts the app: the activity records itself as GeneralApplication.mainActivity and hosts a
 * JavaScript-enabled WebView joined to the AndroidInterface bridge. It then initialises one ad
 * manager for each adProvider, in enum order, before asking manager for a splash.
 */
package com.zenvitor.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenvitor.app.adManager.manager;
import com.zenvitor.app.utils.AndroidInterface;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralApplication.mainActivity = this;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidInterface(webView), "AndroidInterface");
        setContentView(webView);
        for (adProvider provider : adProvider.values()) {
            manager.initAdManager(provider, this);
        }
        manager.showSplash();
    }
}
