/* Stand-in for the Kuaishou ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.kwad.sdk.api;

import android.app.Activity;

import adstub.AdStub;

public class KsFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd() {
    }

    /**
     * Every ad here has the eCPM AdStub.ecpm, where Kuaishou gives each ad's own price.
     */
    public int getECPM() {
        return AdStub.ecpm;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        AdStub.post(listener::onVideoPlayStart, AdStub.watchToEnd ? listener::onVideoPlayEnd : listener::onSkippedVideo,
                listener::onPageDismiss);
    }
}
