/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk.mediation.manager;

import adstub.AdStub;

public class MediationAdEcpmInfo {
    public String getEcpm() {
        return String.valueOf(AdStub.ecpm);
    }
}
