/*
 * Shows Baidu's splash screen. onCreate makes an empty FrameLayout the whole content view, reads
 * the slot id from the launching intent and hands both to the SDK's SplashAd. Its listener
 * finishes the activity on dismissal or failure, which returns to the activity that started it.
 */
package com.zenvitor.app.config.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.zenvitor.app.adManager.adConsts;

/**
 * Shows the Baidu splash ad for the slot id in the extra extra_ad_slot_id, and finishes when it
 * is dismissed or fails.
 */
public class BaiduSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // A missing extra gives null, and that null is passed on to SplashAd as it is.
        String slotId = getIntent().getStringExtra("extra_ad_slot_id");
        Log.d(adConsts.ADTAG, "百度 加载开屏广告, 广告位ID=" + slotId);
        new SplashAd(this, slotId, new SplashInteractionListener() {
            @Override
            public void onAdPresent() {
                Log.d(adConsts.ADTAG, "百度 开屏广告展示");
            }

            // Both the dismiss callback and the fail callback finish the activity, so it ends with
            // the ad either way; onAdPresent only logs.
            @Override
            public void onAdDismissed() {
                Log.d(adConsts.ADTAG, "百度 开屏广告关闭");
                finish();
            }

            @Override
            public void onAdFailed(String message) {
                Log.d(adConsts.ADTAG, "百度 开屏广告加载失败, 错误=" + message);
                finish();
            }
        }).loadAndShow(container);
    }
}
