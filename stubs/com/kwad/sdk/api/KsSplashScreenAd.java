/* Stand-in for the Kuaishou ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adstub.AdStub;

public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdShowStart();

        void onAdShowEnd();
    }

    KsSplashScreenAd() {
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        AdStub.post(listener::onAdShowStart, listener::onAdShowEnd);
        return new View(context);
    }
}
