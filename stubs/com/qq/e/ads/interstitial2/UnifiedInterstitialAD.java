/* Stand-in for the Tencent YLH ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import adstub.AdStub;

/**
 * Unlike the real SDK, which requests an ad for posId, this stub ignores posId; fill, callbacks
 * and eCPM come only from AdStub.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private final Map<String, Object> extraInfo = new HashMap<>();

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadFullScreenAD() {
        if (AdStub.fill) {
            extraInfo.put("request_id", UUID.randomUUID().toString());
            AdStub.post(listener::onADReceive, listener::onVideoCached);
        } else {
            AdStub.post(() -> listener.onNoAD(new AdError(5004, "没有广告")));
        }
    }

    public void showFullScreenAD(Activity activity) {
        AdStub.post(listener::onADOpened, listener::onADExposure, listener::onADClosed);
    }

    public int getECPM() {
        return AdStub.ecpm;
    }

    public String getECPMLevel() {
        return String.valueOf(AdStub.ecpm);
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void destroy() {
    }
}
