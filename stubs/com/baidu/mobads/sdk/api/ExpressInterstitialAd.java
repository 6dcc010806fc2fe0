/* Stand-in for the Baidu ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

import adstub.AdStub;

public class ExpressInterstitialAd {
    private ExpressInterstitialListener listener;

    /**
     * The ad place id is ignored in this stub, unlike the Baidu SDK, which requests ads for it;
     * here AdStub.fill alone decides.
     */
    public ExpressInterstitialAd(Context context, String adPlaceId) {
    }

    public void setBidFloor(int bidFloor) {
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (AdStub.fill) {
            AdStub.post(listener::onADLoaded);
        } else {
            AdStub.post(() -> listener.onNoAd(3001, "无广告填充"));
        }
    }

    public void show() {
        AdStub.post(listener::onADExposed, listener::onAdClose);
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

    public void destroy() {
    }
}
