/* Stand-in for the Kuaishou ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.kwad.sdk.api;

public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
