package com.zenvitor.app.adManager.intf;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * One ad SDK wrapped for manager: splash, rewarded video and interstitial, with the close times
 * that manager's cooldown reads.
 */
public interface adManagerIntf {
    void showSplash(String adsId);

    void showRewardAd(String adsId, String adsName, JSONObject userInfo);

    void showRewardAd(String adsId, String adsName, JSONObject userInfo, String adType);

    void showInterAd(String userInfo);

    boolean canShowInterAd();

    long getLastCloseAdTime(String adsId);

    long getLastInterCloseTime();

    void setContext(Context context);

    Context getContext();
}
