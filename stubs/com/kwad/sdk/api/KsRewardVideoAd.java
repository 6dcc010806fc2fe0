/* Stand-in for the Kuaishou ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.kwad.sdk.api;

import android.app.Activity;

import java.util.Map;

import adstub.AdStub;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify(Map<String, Object> params);

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onExtraRewardVerify(int extraRewardType);
    }

    private RewardAdInteractionListener listener;

    KsRewardVideoAd() {
    }

    public int getECPM() {
        return AdStub.ecpm;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The play config is ignored here, and a skip always reports 5000 ms played, not the time
     * watched.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        if (AdStub.watchToEnd) {
            AdStub.post(listener::onVideoPlayStart, listener::onRewardVerify, listener::onVideoPlayEnd,
                    listener::onPageDismiss);
        } else {
            AdStub.post(listener::onVideoPlayStart, () -> listener.onVideoSkipToEnd(5000), listener::onPageDismiss);
        }
    }
}
