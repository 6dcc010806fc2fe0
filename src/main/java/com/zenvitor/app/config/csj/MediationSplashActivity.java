/*
 * Shows CSJ's splash screen. onCreate fills the window with an empty FrameLayout, builds an AdSlot
 * from the slot id in the launching intent and asks the SDK to load a splash within
 * LOAD_TIMEOUT_MS. Loading and showing are two steps: only after the ad has rendered does it get a
 * close listener and a place in the container. The activity finishes on a load failure or on
 * close.
 */
package com.zenvitor.app.config.csj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zenvitor.app.adManager.adConsts;

/**
 * Shows the CSJ splash ad for the slot id in the extra extra_ad_slot_id, and finishes when it is
 * closed or fails.
 */
public class MediationSplashActivity extends Activity {
    /**
     * Passed to loadSplashAd as the load timeout in milliseconds, so 3500 allows three and a half
     * seconds.
     */
    private static final int LOAD_TIMEOUT_MS = 3500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String slotId = getIntent().getStringExtra("extra_ad_slot_id");
        Log.d(adConsts.ADTAG, "穿山甲 加载开屏广告, 广告位ID=" + slotId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId).build();
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.d(adConsts.ADTAG, String.format("穿山甲 开屏广告加载失败, code=%d, msg=%s", error.getCode(), error.getMsg()));
                finish();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // The close listener is attached before the view is shown. closeType is ignored,
                // so every kind of close finishes the activity.
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d(adConsts.ADTAG, "穿山甲 开屏广告展示");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        Log.d(adConsts.ADTAG, "穿山甲 开屏广告关闭");
                        finish();
                    }
                });
                ad.showSplashView(container);
            }
        }, LOAD_TIMEOUT_MS);
    }
}
