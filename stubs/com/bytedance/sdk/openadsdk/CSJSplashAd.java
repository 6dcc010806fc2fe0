/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdStub;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final Context context;
    private SplashAdListener listener;

    CSJSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a blank View, not a splash ad, then reports a close right after.
     */
    public void showSplashView(ViewGroup container) {
        AdStub.post(() -> {
            container.addView(new View(context));
            listener.onSplashAdShow(this);
        }, () -> listener.onSplashAdClose(this, 1));
    }
}
