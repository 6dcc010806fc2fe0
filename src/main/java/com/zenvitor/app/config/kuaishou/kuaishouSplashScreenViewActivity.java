/*
 * Shows Kuaishou's splash screen. onCreate puts an empty FrameLayout on screen, turns the slot id
 * from the launching intent into a KsScene and loads through the load manager from
 * kuaishouAdManagerHolder. When the ad loads, its view, built with an interaction listener, is
 * added to the container. The activity finishes when the show ends or the load errors.
 */
package com.zenvitor.app.config.kuaishou;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.zenvitor.app.adManager.adConsts;
import com.zenvitor.app.config.kuaishouAdManagerHolder;

/**
 * Shows the Kuaishou splash ad for the slot id in the extra extra_ad_slot_id, and finishes when
 * it ends or fails.
 */
public class kuaishouSplashScreenViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String slotId = getIntent().getStringExtra("extra_ad_slot_id");
        Log.d(adConsts.ADTAG, "快手 加载开屏广告, 广告位ID=" + slotId);
        // The scene takes a numeric id, so the slot id must be a decimal long: a null or
        // non-numeric extra makes Long.parseLong throw before any load starts.
        KsScene scene = new KsScene.Builder(Long.parseLong(slotId)).build();
        kuaishouAdManagerHolder.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.d(adConsts.ADTAG, String.format("快手 开屏广告加载失败, code=%d, msg=%s", code, msg));
                finish();
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // This view becomes the only child of the container, which is what a caller can
                // count to tell a filled splash from an empty one.
                container.addView(ad.getView(kuaishouSplashScreenViewActivity.this, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowStart() {
                        Log.d(adConsts.ADTAG, "快手 开屏广告展示");
                    }

                    @Override
                    public void onAdShowEnd() {
                        Log.d(adConsts.ADTAG, "快手 开屏广告关闭");
                        finish();
                    }
                }));
            }
        });
    }
}
