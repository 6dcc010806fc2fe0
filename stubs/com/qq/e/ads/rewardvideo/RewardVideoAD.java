/* Stand-in for the Tencent YLH ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import adstub.AdStub;

/**
 * Unlike the real SDK, this stub requests nothing for posId; AdStub.fill and AdStub.watchToEnd
 * alone decide loading and the reward.
 */
public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private final Map<String, Object> extraInfo = new HashMap<>();
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        if (AdStub.fill) {
            extraInfo.put("request_id", UUID.randomUUID().toString());
            AdStub.post(listener::onADLoad, listener::onVideoCached);
        } else {
            AdStub.post(() -> listener.onError(new AdError(5004, "没有广告")));
        }
    }

    public boolean isValid() {
        return !shown;
    }

    public void showAD() {
        shown = true;
        if (AdStub.watchToEnd) {
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", extraInfo.get("request_id"));
            AdStub.post(listener::onADShow, listener::onADExpose, () -> listener.onReward(reward),
                    listener::onVideoComplete, listener::onADClose);
        } else {
            AdStub.post(listener::onADShow, listener::onADExpose, listener::onADClose);
        }
    }

    public int getRewardAdType() {
        return 0;
    }

    public int getECPM() {
        return AdStub.ecpm;
    }

    public String getECPMLevel() {
        return String.valueOf(AdStub.ecpm);
    }

    /**
     * Fixed 30000 in this stub; the real SDK reports the loaded video's duration.
     */
    public int getVideoDuration() {
        return 30000;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }
}
