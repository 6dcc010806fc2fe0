/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
