/* Stand-in for the Baidu ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onNoAd(int reason, String message);

    void onADLoaded();

    void onADExposed();

    void onADExposureFailed();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int errorCode, String message);

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onLpClosed();
}
