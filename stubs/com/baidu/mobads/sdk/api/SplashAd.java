/* Stand-in for the Baidu ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdStub;

public class SplashAd {
    private final Context context;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Adds a blank View where the Baidu SDK would show a splash ad.
     */
    public void loadAndShow(ViewGroup container) {
        if (AdStub.fill) {
            AdStub.post(() -> {
                container.addView(new View(context));
                listener.onAdPresent();
            }, listener::onAdDismissed);
        } else {
            AdStub.post(() -> listener.onAdFailed("无广告填充"));
        }
    }
}
