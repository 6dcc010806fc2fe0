/* Stand-in for the Baidu ad SDK (stubs/): serves no real ads, see adstub.AdStub. */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean isSucceed, String message, HashMap<String, Object> resultMap);
}
