/*
 * Shows YLH's splash screen. onCreate sets an empty FrameLayout as the content, reads the slot id
 * from the launching intent and creates a SplashAD that fetches and shows into that container. Its
 * listener finishes the activity on dismissal, or when no ad comes.
 */
package com.zenvitor.app.config.ylh.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zenvitor.app.adManager.adConsts;

/**
 * Shows the YLH splash ad for the slot id in the extra extra_ad_slot_id, and finishes when it is
 * dismissed or fails.
 */
public class YlhSplashActivity extends Activity {
    /**
     * Given to the SplashAD constructor in milliseconds, so 3000 means three seconds.
     */
    private static final int FETCH_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String slotId = getIntent().getStringExtra("extra_ad_slot_id");
        Log.d(adConsts.ADTAG, "优量汇 加载开屏广告, 广告位ID=" + slotId);
        new SplashAD(this, slotId, new SplashADListener() {
            @Override
            public void onADPresent() {
                Log.d(adConsts.ADTAG, "优量汇 开屏广告展示");
            }

            @Override
            public void onADDismissed() {
                Log.d(adConsts.ADTAG, "优量汇 开屏广告关闭");
                finish();
            }

            // onNoAD is the only failure path handled here; its code and message are logged before
            // the activity finishes.
            @Override
            public void onNoAD(AdError error) {
                Log.d(adConsts.ADTAG, String.format("优量汇 开屏广告加载失败, code=%d, msg=%s", error.getErrorCode(), error.getErrorMsg()));
                finish();
            }
        }, FETCH_DELAY_MS).fetchAndShowIn(container);
    }
}
