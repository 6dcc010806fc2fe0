/* Stand-in for the Kuaishou ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

import adstub.AdStub;

public class KsLoadManager {
    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private static final int NO_FILL = 40003;

    KsLoadManager() {
    }

    /**
     * The scene is ignored, unlike Kuaishou, which loads for the slot it carries; here AdStub.fill
     * alone decides, and a fill gives exactly one ad.
     */
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        if (AdStub.fill) {
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
            AdStub.post(() -> listener.onRewardVideoResult(ads), () -> listener.onRewardVideoAdLoad(ads));
        } else {
            AdStub.post(() -> listener.onError(NO_FILL, "没有广告填充"));
        }
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        if (AdStub.fill) {
            List<KsFullScreenVideoAd> ads = Collections.singletonList(new KsFullScreenVideoAd());
            AdStub.post(() -> listener.onFullScreenVideoResult(ads), () -> listener.onFullScreenVideoAdLoad(ads));
        } else {
            AdStub.post(() -> listener.onError(NO_FILL, "没有广告填充"));
        }
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        if (AdStub.fill) {
            AdStub.post(() -> listener.onSplashScreenAdLoad(new KsSplashScreenAd()));
        } else {
            AdStub.post(() -> listener.onError(NO_FILL, "没有广告填充"));
        }
    }
}
