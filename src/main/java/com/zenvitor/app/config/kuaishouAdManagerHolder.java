/*
 * Gives the splash activity Kuaishou's SDK load manager through one static call.
 */
package com.zenvitor.app.config;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;

public class kuaishouAdManagerHolder {
    public static KsLoadManager getLoadManager() {
        return KsAdSDK.getLoadManager();
    }
}
