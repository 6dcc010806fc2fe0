/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstub.AdStub;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);
    }

    private static final int NO_FILL = 20001;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The slot is ignored here, unlike Pangle, which loads for its code id; AdStub.fill alone
     * decides.
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (AdStub.fill) {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            AdStub.post(() -> listener.onRewardVideoAdLoad(ad), () -> listener.onRewardVideoCached(ad));
        } else {
            AdStub.post(() -> listener.onError(NO_FILL, "没有广告填充"));
        }
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (AdStub.fill) {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            AdStub.post(() -> listener.onFullScreenVideoAdLoad(ad), () -> listener.onFullScreenVideoCached(ad));
        } else {
            AdStub.post(() -> listener.onError(NO_FILL, "没有广告填充"));
        }
    }

    /**
     * The timeout is ignored in this stub, while Pangle fails the load when it runs out.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        if (AdStub.fill) {
            CSJSplashAd ad = new CSJSplashAd(context);
            AdStub.post(() -> listener.onSplashRenderSuccess(ad));
        } else {
            AdStub.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL, "没有广告填充")));
        }
    }
}
