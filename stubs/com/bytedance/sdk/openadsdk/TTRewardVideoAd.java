/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import adstub.AdStub;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int verifyCode, String verifyMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private final MediationRewardManager mediationManager = new MediationRewardManager();
    private RewardAdInteractionListener listener;

    /**
     * Always 0 in this stub, whatever ad is shown.
     */
    public int getRewardVideoAdType() {
        return 0;
    }

    public MediationRewardManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (AdStub.watchToEnd) {
            // The reward always arrives valid, with type 0 and an empty Bundle.
            AdStub.post(listener::onAdShow, () -> listener.onRewardArrived(true, 0, new Bundle()),
                    listener::onVideoComplete, listener::onAdClose);
        } else {
            AdStub.post(listener::onAdShow, listener::onSkippedVideo, listener::onAdClose);
        }
    }
}
