/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
