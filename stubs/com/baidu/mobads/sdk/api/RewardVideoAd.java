/* Stand-in for the Baidu ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import adstub.AdStub;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onAdFailed(String msg);

        void onAdLoaded();

        void onRewardVerify(boolean verify, Map<String, Object> rewardInfo);
    }

    private final RewardVideoAdListener listener;

    /**
     * The ad place id is ignored here, unlike the Baidu SDK, which loads ads for it.
     */
    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setBidFloor(int bidFloor) {
    }

    public void load() {
        if (AdStub.fill) {
            AdStub.post(listener::onAdLoaded);
        } else {
            AdStub.post(() -> listener.onAdFailed("无广告填充"));
        }
    }

    public void show() {
        if (AdStub.watchToEnd) {
            Map<String, Object> reward = new HashMap<>();
            reward.put("reward_amount", 1);
            reward.put("reward_name", "奖励");
            AdStub.post(listener::onAdShow, () -> listener.onRewardVerify(true, reward),
                    listener::playCompletion, () -> listener.onAdClose(1f));
        } else {
            // A skip always reports a play scale of 0.5 here, not the share actually watched.
            AdStub.post(listener::onAdShow, () -> listener.onAdSkip(0.5f), () -> listener.onAdClose(0.5f));
        }
    }

    public String getECPMLevel() {
        return String.valueOf(AdStub.ecpm);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener) {
        AdStub.post(() -> listener.onBiddingResult(true, "", new HashMap<>()));
    }

    public void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener) {
        AdStub.post(() -> listener.onBiddingResult(true, "", new HashMap<>()));
    }
}
