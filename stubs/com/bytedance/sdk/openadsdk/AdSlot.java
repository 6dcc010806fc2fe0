/* Stand-in for the Pangle (CSJ) ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public Builder setCreativeId(String creativeId) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
