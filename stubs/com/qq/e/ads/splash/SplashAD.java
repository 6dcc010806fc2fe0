/* Stand-in for the Tencent YLH ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import adstub.AdStub;

/**
 * Unlike the real SDK, this stub ignores posId and fetchDelay and adds only a blank View.
 */
public class SplashAD {
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (AdStub.fill) {
            AdStub.post(() -> {
                container.addView(new View(context));
                listener.onADPresent();
            }, listener::onADDismissed);
        } else {
            AdStub.post(() -> listener.onNoAD(new AdError(5004, "没有广告")));
        }
    }
}
