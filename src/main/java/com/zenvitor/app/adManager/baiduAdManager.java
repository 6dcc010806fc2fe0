/*
 * Routes splash, rewarded-video and interstitial ad requests to the mobads SDK behind the
 * adManagerIntf contract, reporting impressions, clicks, closes and errors through adConsts and
 * telling the page the outcome through AndroidInterface. A reward request checks the user's id and
 * token, creates one RewardVideoAd, checks its ecpm once loaded, reports a bid win or loss and
 * then shows it. The page only hears onAdSuccess after a POST to the reward-verify endpoint comes
 * back with success. An interstitial request loads one ExpressInterstitialAd from the configured
 * slot and retries up to three times, with growing delays, on no-fill or failure. Close times are
 * kept per reward slot and once for interstitials, and callers read them through the getters to
 * enforce cooldowns.
 */
package com.zenvitor.app.adManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.zenvitor.app.GeneralApplication;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adProvider;
import com.zenvitor.app.config.baidu.BaiduSplashActivity;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;
import com.zenvitor.app.utils.httpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Single shared instance behind adManagerIntf. Reward and interstitial state live in plain fields
 * with no synchronization; the SDK callbacks and the interstitial retry all run on the main looper.
 */
public class baiduAdManager implements adManagerIntf {
    /**
     * Set by setContext, or taken from GeneralApplication.mainActivity on the first showSplash
     * when still null. The show callbacks read its package name for the "apk" field of each
     * impression record.
     */
    private Context context;
    /**
     * Maps a reward slot id to the millisecond timestamp of its last close, failure or cleanup.
     * getLastCloseAdTime reads it and returns 0 for a slot that has no entry.
     */
    private Map<String, Long> lastRewardCloseTime = new HashMap<>();
    /**
     * Stays 0 until the first interstitial closes. After that it holds the close time in
     * milliseconds since the epoch.
     */
    private long lastInterCloseTime = 0L;

    @Override
    public long getLastInterCloseTime() {
        // Only InterstitialAdHandler.onAdClose writes this value, and only while it still holds an
        // ad object.
        return lastInterCloseTime;
    }

    /**
     * Holds the reward state for every reward request, so a second request replaces whatever the
     * first one left behind.
     */
    public RewardAdHandler rewardAd = new RewardAdHandler();
    /**
     * Despite its name, this is the interstitial handler. It keeps one ExpressInterstitialAd at a
     * time.
     */
    public InterstitialAdHandler fullVideoAd = new InterstitialAdHandler();

    /**
     * Holder-class singleton: the JVM creates _instance when this nested class is first
     * initialised, which happens on the first getInstance call, and class initialisation is
     * thread-safe.
     */
    static class adsManagerHolder {
        private static baiduAdManager _instance = new baiduAdManager();
    }

    /**
     * Returns the interface type, so callers that need the public handler fields must cast to
     * baiduAdManager.
     */
    public static adManagerIntf getInstance() {
        return adsManagerHolder._instance;
    }

    @Override
    public void showSplash(String adsId) {
        // Falls back to the main activity so the later show callbacks have a Context to read the
        // package name from.
        if (context == null)
            context = GeneralApplication.mainActivity;
        // A null or empty slot id returns silently, with no activity started and no failure
        // callback.
        if (adsId == null || adsId.isEmpty())
            return;
        // The splash runs in its own activity. That activity gets the slot id through the
        // "extra_ad_slot_id" extra and is started from the main activity.
        Intent intent = new Intent(GeneralApplication.getAppContext(), BaiduSplashActivity.class);
        intent.putExtra("extra_ad_slot_id", adsId);
        GeneralApplication.mainActivity.startActivity(intent);
    }

    @Override
    public void showRewardAd(String adsId, String adsName, JSONObject userInfo) {
        // The three-argument form defaults the ad type to "REWARDED". This type is later echoed
        // back in every AndroidInterface callback for the request.
        rewardAd.showRewardAd(adsId, adsName, userInfo, "REWARDED");
    }

    @Override
    public void showRewardAd(String adsId, String adsName, JSONObject userInfo, String adType) {
        rewardAd.showRewardAd(adsId, adsName, userInfo, adType);
    }

    @Override
    public void showInterAd(String userInfo) {
        // The argument is a JSON string, not a parsed object. The handler parses it and tolerates
        // parse failure.
        fullVideoAd.loadInterstialAds(userInfo);
    }

    /**
     * Runs one rewarded video at a time. currentAdId is non-null while a request is in flight, and
     * destroyAd returns the handler to idle.
     */
    public class RewardAdHandler {
        private RewardVideoAd mRewardVideoAd;
        /**
         * A fresh random UUID for each accepted request. It ties the impression record, the status
         * reports and the verify request to the same showing.
         */
        private String currentAdId;
        private String currentRewardName;
        private JSONObject currentUserInfo;
        /**
         * The SDK slot id of the latest request. It is the key under which destroyAd and
         * onAdFailed stamp the cooldown time.
         */
        private String currentAdsId = "";
        private String currentAdType = "REWARDED";

        // Update ad status
        public void updateAdStatus(String status, JSONObject extra) {
            // The user id and token come from the user info of the current request. Keys in extra
            // are merged afterwards, so they override those two.
            JSONObject adsRecord = new JSONObject();
            if (currentUserInfo != null) {
                adsRecord.put("userId", currentUserInfo.getString("user_id"));
                adsRecord.put("token", currentUserInfo.getString("token"));
            }
            if (extra != null) {
                adsRecord.putAll(extra);
            }
            // The record is sent under currentAdId. Callers must therefore report before clearing
            // that id, or the status goes out with a null id.
            adConsts.reportAdStatus("百度", currentAdId, status, adsRecord);
        }

        public void showRewardAd(String adsId, String adsName, JSONObject userInfo) {
            showRewardAd(adsId, adsName, userInfo, "REWARDED");
        }

        /**
         * Flow: log with a masked token, clean up any leftover request, validate the user, assign
         * a new UUID, then create and load the SDK ad. The listener carries the rest: onAdLoaded
         * checks the price and shows the ad, and onRewardVerify confirms the reward with the
         * server.
         */
        public void showRewardAd(String adsId, String adsName, JSONObject userInfo, String adType) {
            // Copy of user info with the token masked, for logging only
            String maskedUserInfo = "null";
            if (userInfo != null) {
                // The top-level entries are copied into a new HashMap, so replacing the token with
                // "***" changes only this logging copy and leaves the caller's userInfo unchanged.
                JSONObject masked = new JSONObject(new HashMap<>(userInfo));
                if (masked.containsKey("token")) {
                    masked.put("token", "***");
                }
                maskedUserInfo = masked.toJSONString();
            }
            Log.d(adConsts.ADTAG, String.format("百度 广告显示视频激励, 广告名称=%s, 广告ID=%s, 用户信息=%s, 广告类型=%s", adsName, adsId, maskedUserInfo, adType));

            // The slot id is stored before validation, so it is set even when the request is
            // rejected below.
            currentAdsId = adsId;
            // Validate user info
            String user_id = userInfo != null ? userInfo.getString("user_id") : null;
            String token = userInfo != null ? userInfo.getString("token") : null;
            // Null or empty tokens are logged as they are, and any other token is logged as "***".
            // For example, token "abc" logs as ***, while a missing token logs as null.
            String maskedToken = TextUtils.isEmpty(token) ? token : "***";
            Log.d(adConsts.ADTAG, String.format("百度 user_id: %s, token: %s", user_id, maskedToken));

            // Clean up previous ad state if not cleaned
            if (currentAdId != null) {
                Log.d(adConsts.ADTAG, "百度 发现currentAdId未清理, 先清理后继续加载: " + currentAdId);
                destroyAd();
            }

            // Both user_id and token must be non-empty. Otherwise the page gets onAdFailed with
            // the given adType, and no SDK ad is created or loaded.
            if (userInfo == null || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                Log.d(adConsts.ADTAG, String.format("百度 广告参数不合法, userInfo: %s, user_id: %s, token: %s", userInfo != null ? maskedUserInfo : null, user_id, maskedToken));
                AndroidInterface androidInterface = AndroidInterface.getInstance();
                if (androidInterface != null) {
                    androidInterface.onAdFailed(adType, "广告参数不合法");
                }
                return;
            }

            // Stored only after validation passes, so updateAdStatus and onAdShow never see
            // rejected user info.
            currentUserInfo = userInfo;
            Log.d(adConsts.ADTAG, String.format("百度 展示视频激励, 广告ID=%s, 广告名称=%s, 用户信息=%s", adsId, adsName, maskedUserInfo));
            currentAdId = UUID.randomUUID().toString();

            currentRewardName = adsName;
            currentAdType = adType;
            Log.d(adConsts.ADTAG, String.format("百度 广告类型=%s", currentAdType));

            // The SDK ad is bound to the main activity. Every callback below reads the handler
            // fields, not locals, so each one sees the state of the current request.
            mRewardVideoAd = new RewardVideoAd(GeneralApplication.mainActivity, adsId, new RewardVideoAd.RewardVideoAdListener() {
                @Override
                public void onAdShow() {
                    Log.d(adConsts.ADTAG, "百度 激励视频展示");
                    // The impression record is the one place that carries the slot id, the package
                    // and the price.
                    JSONObject recordMap = JSON.parseObject("{}");
                    recordMap.put("uuid", currentAdId);
                    recordMap.put("adType", "视频激励");
                    recordMap.put("adProvider", adProvider.baidu.name());
                    recordMap.put("slotId", adsId);
                    recordMap.put("apk", context.getPackageName());
                    if (currentUserInfo != null) {
                        recordMap.put("userId", currentUserInfo.getString("user_id"));
                        recordMap.put("token", currentUserInfo.getString("token"));
                    } else {
                        recordMap.put("userId", "");
                        recordMap.put("token", "");
                    }
                    if (mRewardVideoAd != null) {
                        String ecpm = mRewardVideoAd.getECPMLevel();
                        if (!TextUtils.isEmpty(ecpm)) {
                            try {
                                int ecpmValue = Integer.parseInt(ecpm);
                                // The price is ecpm divided by 100000. For example, an ecpm of
                                // "150000" records 1.5. The ecpm is parsed as an int here, so a
                                // value such as "12.5" is only logged and the record goes out
                                // without a price.
                                recordMap.put("广告价格", ecpmValue / 100000.0);
                            } catch (NumberFormatException e) {
                                Log.e(adConsts.ADTAG, "百度 解析ecpm失败: " + ecpm, e);
                            }
                        }
                    }
                    adConsts.reportAdRecord("百度", recordMap);
                }

                @Override
                public void onAdClick() {
                    Log.d(adConsts.ADTAG, "百度 激励视频点击");
                    updateAdStatus("click", null);
                }

                @Override
                public void onAdClose(float playScale) {
                    Log.d(adConsts.ADTAG, "百度 激励视频关闭");
                    // The close status is reported before destroyAd, so it still carries this
                    // request's UUID. destroyAd then clears the id and stamps the cooldown.
                    updateAdStatus("close", null);
                    destroyAd();
                }

                @Override
                public void onVideoDownloadSuccess() {
                    Log.d(adConsts.ADTAG, "百度 视频下载成功");
                }

                @Override
                public void onVideoDownloadFailed() {
                    Log.d(adConsts.ADTAG, "百度 视频下载失败");
                }

                @Override
                public void playCompletion() {
                    Log.d(adConsts.ADTAG, "百度 激励视频播放完成");
                    updateAdStatus("complete", null);
                }

                @Override
                public void onAdSkip(float playScale) {
                    Log.d(adConsts.ADTAG, "百度 激励视频跳过");
                    // A skip is reported and passed to the page, but the ad state is left in
                    // place. Cleanup still waits for onAdClose.
                    updateAdStatus("skiped", null);

                    // 调用 Android Interface 通知广告跳过
                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                    if (androidInterface != null) {
                        androidInterface.onAdSkipped(currentAdType);
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.d(adConsts.ADTAG, String.format("百度 激励视频加载失败, 错误=%s", msg));
                    // A failed load starts the cooldown just as a close does, so
                    // getLastCloseAdTime for this slot returns the failure time.
                    lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());

                    Toast toast = Toast.makeText(GeneralApplication.getAppContext(), "获取视频激励错误 错误信息：" + msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    // 更新广告状态和权重
                    updateAdStatus("error", null);
                    currentAdId = null;
                    // A failure lowers this provider's standing in AdWeightManager.
                    // reportAdSuccess in the verify callback raises it again.
                    AdWeightManager.getInstance().reportAdFail(adProvider.baidu);

                    // 调用 Android Interface 通知广告失败
                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                    if (androidInterface != null) {
                        androidInterface.onAdFailed(currentAdType, "广告加载失败: " + msg);
                    }

                    // Report bidding loss
                    clientBidding(false);
                }

                @Override
                public void onAdLoaded() {
                    Log.d(adConsts.ADTAG, "百度 激励视频加载成功");

                    // Check ecpm before showing ad
                    if (mRewardVideoAd != null) {
                        String ecpmStr = mRewardVideoAd.getECPMLevel();
                        Log.d(adConsts.ADTAG, "百度 激励视频 onAdLoaded, ecpmStr=" + ecpmStr);

                        // The price floor applies only to a non-empty ecpm that parses as a
                        // double. An empty or unparsable ecpm skips the check, and the ad is
                        // shown.
                        if (!TextUtils.isEmpty(ecpmStr)) {
                            try {
                                double ecpmValue = Double.parseDouble(ecpmStr);
                                double priceYuan = ecpmValue / 100000.0;
                                Log.d(adConsts.ADTAG, String.format(
                                    "百度 广告ecpm检查: ecpm=%.2f分/千次, 单次价格=%.6f元",
                                    ecpmValue, priceYuan));

                                // The cut-off at 0.01 means any ecpm below 1000 is refused. For
                                // example, "800" gives 0.008, so the ad is dropped with destroyAd
                                // and the page gets onAdFailed "price too low". "1500" gives 0.015
                                // and plays.
                                if (priceYuan < 0.01) {
                                    Log.d(adConsts.ADTAG, "百度 广告ecpm过低(单次价格" + priceYuan + "元 < 0.01元)，不播放广告");
                                    destroyAd();

                                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                                    if (androidInterface != null) {
                                        androidInterface.onAdFailed(currentAdType, "广告价格过低");
                                    }
                                    // Returning here means neither clientBidding nor show runs,
                                    // and destroyAd has already nulled the SDK object.
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                Log.e(adConsts.ADTAG, "百度 解析ecpm失败: " + ecpmStr, e);
                            }
                        }
                    }

                    // The bid result goes to the SDK before show, and clientBidding chooses win or
                    // loss from the ecpm alone.
                    clientBidding(true);
                    if (mRewardVideoAd != null) {
                        mRewardVideoAd.show();
                    }
                }

                @Override
                public void onRewardVerify(boolean verify, Map<String, Object> rewardInfo) {
                    Log.d(adConsts.ADTAG, String.format("百度 激励视频奖励验证是否通过, verify=%b", verify));

                    // Extract reward information from rewardInfo map
                    int rewardAmount = 0;
                    String rewardName = "";
                    if (rewardInfo != null) {
                        if (rewardInfo.containsKey("reward_amount")) {
                            rewardAmount = ((Number) rewardInfo.get("reward_amount")).intValue();
                        }
                        if (rewardInfo.containsKey("reward_name")) {
                            rewardName = String.valueOf(rewardInfo.get("reward_name"));
                        }
                    }

                    // Prepare request body for second-stage verification
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("uuid", currentAdId);
                    requestBody.put("verify", verify);
                    requestBody.put("reward_amount", rewardAmount);
                    requestBody.put("reward_name", rewardName);
                    requestBody.put("adType", currentAdType);
                    requestBody.put("adsId", currentAdsId);
                    requestBody.put("adsName", currentRewardName);
                    // The user ids and the auth token come from SharedPreferences, not from the
                    // userInfo passed to showRewardAd.
                    requestBody.put("userId", SharedPreferencesHelper.getSharedPreference("userId", ""));
                    requestBody.put("appUserId", SharedPreferencesHelper.getSharedPreference("appUserId", ""));

                    // Add rewardInfo as nested object
                    if (rewardInfo != null) {
                        // The whole SDK reward map is also sent as "extras", so the server sees
                        // keys beyond amount and name.
                        requestBody.put("extras", new JSONObject(rewardInfo));
                    }

                    // The base URL comes from the "adReport" entry of the "基础配置" config section.
                    String url = Constants.getConfig("基础配置").getString("adReport") + "/ads/rewardVerify";
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("apkname", GeneralApplication.getAppContext().getPackageName())
                            .addHeader("authorization", (String) SharedPreferencesHelper.getSharedPreference("token", ""))
                            .post(RequestBody.create(MediaType.parse("application/json"), requestBody.toJSONString()))
                            .build();

                    // Either callback ends in exactly one page notification: onAdSuccess, or
                    // onAdFailed with the same message for a failed check and for a network error.
                    httpUtils.syncRequest(request, new httpUtils.httpCallBack() {
                        @Override
                        public void resolve(String resp) {
                            Log.d(adConsts.ADTAG, String.format("百度 二段奖励验证成功, resp=%s", resp));
                            try {
                                JSONObject response = JSON.parseObject(resp);
                                // Only a JSON response whose "success" field is true grants the
                                // reward. A null, false or missing success field takes the failure
                                // branch.
                                if (response != null && response.getBooleanValue("success")) {
                                    Log.d(adConsts.ADTAG, "百度 服务器验证通过，发放奖励给用户");

                                    // Get ecpm value
                                    double ecpm = 0.0;
                                    // If destroyAd has already run, ecpm stays 0.0. A parsed
                                    // value here is the raw ecpm string, not divided by 100000.
                                    if (mRewardVideoAd != null) {
                                        String ecpmStr = mRewardVideoAd.getECPMLevel();
                                        if (!TextUtils.isEmpty(ecpmStr)) {
                                            try {
                                                ecpm = Double.parseDouble(ecpmStr);
                                            } catch (NumberFormatException e) {
                                                Log.e(adConsts.ADTAG, "百度 解析ecpm失败", e);
                                            }
                                        }
                                    }

                                    // 更新广告权重状态：匹配成功
                                    AdWeightManager.getInstance().reportAdSuccess(adProvider.baidu, ecpm);

                                    // Notify client that ad was successfully watched
                                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                                    if (androidInterface != null) {
                                        androidInterface.onAdSuccess(currentAdType);
                                    }
                                } else {
                                    Log.d(adConsts.ADTAG, "百度 服务器验证未通过，不发放奖励");
                                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                                    if (androidInterface != null) {
                                        androidInterface.onAdFailed(currentAdType, "奖励验证失败");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(adConsts.ADTAG, "百度 解析二段验证响应失败", e);
                            }
                        }

                        @Override
                        public void reject(String err) {
                            Log.e(adConsts.ADTAG, String.format("百度 二段奖励验证请求失败, err=%s", err));
                            // Reward is only granted after the server confirms it
                            Log.d(adConsts.ADTAG, "百度 网络错误，未完成奖励验证，不发放奖励");

                            // Notify client that the reward could not be verified
                            AndroidInterface androidInterface = AndroidInterface.getInstance();
                            if (androidInterface != null) {
                                androidInterface.onAdFailed(currentAdType, "奖励验证失败");
                            }
                        }
                    });
                }
            });
            mRewardVideoAd.setBidFloor(100);
            mRewardVideoAd.load();
        }

        /**
         * Decides win or loss from the loaded ad's ecpm alone. The loadSuccess argument does not
         * affect the branch taken.
         */
        private void clientBidding(boolean loadSuccess) {
            boolean success = true;
            // After destroyAd, or when the load failed before any object was kept, there is
            // nothing to report.
            if (mRewardVideoAd == null) {
                return;
            }
            Log.d(adConsts.ADTAG, String.format("百度 ecpm=%s", mRewardVideoAd.getECPMLevel()));
            String ecpmStr = mRewardVideoAd.getECPMLevel();
            if (!TextUtils.isEmpty(ecpmStr)) {
                int ecpm = Integer.parseInt(ecpmStr);
                // Only an ecpm strictly above 200 counts as a win. For example, "201" wins and
                // "200" loses.
                success = ecpm > 200;
            } else {
                // An empty ecpm becomes a loss reported with the price "200".
                ecpmStr = String.valueOf(200);
                success = false;
            }
            if (success) {
                LinkedHashMap<String, Object> ecpmInfo = new LinkedHashMap<String, Object>();
                ecpmInfo.put("ecpm", ecpmStr);
                ecpmInfo.put("adn", 1);
                ecpmInfo.put("ad_t", 3);
                ecpmInfo.put("ad_n", "广告主名称");
                ecpmInfo.put("ad_time", System.currentTimeMillis() / 1000);
                ecpmInfo.put("bid_t", 1);
                ecpmInfo.put("ad_ti", "title");
                BiddingListener listener = new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean isSucceed, String errorMsg, HashMap<String, Object> biddingResultMap) {
                        Log.d(adConsts.ADTAG, String.format("百度 onBiddingResult-win, result=%b, message=%s", isSucceed, errorMsg));
                    }
                };
                // The win report sends bid_t 1 with the map below. Its listener only logs the
                // SDK's answer.
                mRewardVideoAd.biddingSuccess(ecpmInfo, listener);
            } else {
                LinkedHashMap<String, Object> ecpmInfo = new LinkedHashMap<String, Object>();
                ecpmInfo.put("ecpm", ecpmStr);
                ecpmInfo.put("adn", 1);
                ecpmInfo.put("ad_t", 3);
                ecpmInfo.put("ad_n", "广告主名称");
                ecpmInfo.put("ad_time", System.currentTimeMillis() / 1000);
                // The loss report adds bid_t 3, reason 203, is_s 1 and is_c 0 to the same base
                // fields.
                ecpmInfo.put("bid_t", 3);
                ecpmInfo.put("reason", 203);
                ecpmInfo.put("is_s", 1);
                ecpmInfo.put("is_c", 0);
                ecpmInfo.put("ad_ti", "title");
                BiddingListener listener = new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean isSucceed, String errorMsg, HashMap<String, Object> biddingResultMap) {
                        Log.d(adConsts.ADTAG, String.format("百度 onBiddingResult-loss, result=%b, message=%s", isSucceed, errorMsg));
                    }
                };
                mRewardVideoAd.biddingFail(ecpmInfo, listener);
            }
        }

        /**
         * Drops the SDK object without calling any SDK teardown, and stamps the cooldown for
         * currentAdsId. Each run overwrites the stamp.
         */
        public void destroyAd() {
            Log.d(adConsts.ADTAG, "百度 清理激励视频广告状态, currentAdId=" + currentAdId);
            // Clearing the id marks the handler idle, so the next showRewardAd skips its cleanup
            // step. Status reports made after this point carry a null id.
            currentAdId = null;
            if (mRewardVideoAd != null) {
                mRewardVideoAd = null;
            }
            
            // Record close time for the cooldown check
            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
            
            Log.d(adConsts.ADTAG, "百度 激励视频广告状态已清理");
        }
    }

    /**
     * Loads and shows one interstitial at a time. mExpressInterstitialAd is non-null while an ad
     * is loading or showing, and loadInterstialAds does nothing new until a close or a retry
     * clears it.
     */
    private class InterstitialAdHandler {
        private ExpressInterstitialAd mExpressInterstitialAd;
        private JSONObject currentUserInfo;
        /**
         * Kept so a delayed retry can reload with the same user info string.
         */
        private String userInfoStr;
        /**
         * Counts consecutive load failures. It is reset to 0 by a successful load and again after
         * the third retry fails.
         */
        private int mRetryCount = 0;
        private static final int MAX_RETRY_COUNT = 3;
        /**
         * Generated each time a new SDK object is created, so each retry also gets a new id. It is
         * nulled once retries run out.
         */
        private String uuid;

        // Update ad status
        public void updateAdStatus(String status, JSONObject extra) {
            JSONObject adsRecord = new JSONObject();
            if (currentUserInfo != null) {
                adsRecord.put("userId", currentUserInfo.getString("user_id"));
                adsRecord.put("token", currentUserInfo.getString("token"));
            }
            if (extra != null) {
                adsRecord.putAll(extra);
            }
            // Reported under uuid, which may be null after retries run out.
            adConsts.reportAdStatus("百度", uuid, status, adsRecord);
        }

        public void loadInterstialAds(String userInfoStr) {
            // The string "插屏" is used only as the key into the 广告位 section of the ad config. The
            // slot id is read from its "baidu" entry.
            String adsId = "插屏";
            this.userInfoStr = userInfoStr;

            // Parse user info
            try {
                // A parse failure only leaves currentUserInfo null. Status reports then go out
                // without userId and token, and the load still goes ahead.
                this.currentUserInfo = JSON.parseObject(userInfoStr);
            } catch (Exception e) {
                Log.d(adConsts.ADTAG, "百度 解析插屏广告userInfo失败: " + e.getMessage());
                this.currentUserInfo = null;
            }

            // If an ad is already loading or showing, this call only refreshes the stored user
            // info and loads nothing.
            if (mExpressInterstitialAd == null) {
                uuid = UUID.randomUUID().toString();
                Log.d(adConsts.ADTAG, String.format("百度 加载插屏广告, uuid=%s", uuid));
                JSONObject config = Constants.getConfig("广告配置");
                // Any missing level of this config path throws here, since the lookups are not
                // guarded. canShowInterAd checks the same path first.
                String adSlotId = config.getJSONObject("广告位").getJSONObject(adsId).getString("baidu");
                
                mExpressInterstitialAd = new ExpressInterstitialAd(GeneralApplication.mainActivity, adSlotId);
                // The floor is set before load, as it is for the reward ad.
                mExpressInterstitialAd.setBidFloor(100);
                mExpressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {
                    @Override
                    public void onNoAd(int reason, String message) {
                        Log.d(adConsts.ADTAG, String.format("百度 插屏广告无填充, code=%d, message=%s", reason, message));
                        handleError(reason, message);
                    }

                    @Override
                    public void onADLoaded() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告加载成功");
                        // A successful load ends the retry sequence, so a later failure starts
                        // again at a 2 s delay.
                        mRetryCount = 0;
                        // The bid result is reported before show, in the same way as for the
                        // reward ad.
                        clientBidding(adSlotId);
                        if (mExpressInterstitialAd != null) {
                            mExpressInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onADExposed() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告展示");
                        JSONObject recordMap = JSON.parseObject("{}");
                        recordMap.put("uuid", uuid);
                        recordMap.put("adType", "插屏");
                        recordMap.put("adProvider", adProvider.baidu.name());
                        recordMap.put("slotId", adSlotId);
                        recordMap.put("apk", context.getPackageName());
                        // Unlike the reward record, the user ids here come from SharedPreferences
                        // rather than from the parsed user info.
                        recordMap.put("userId", SharedPreferencesHelper.getSharedPreference("userId", ""));
                        recordMap.put("appUserId", SharedPreferencesHelper.getSharedPreference("appUserId", ""));
                        if (mExpressInterstitialAd != null) {
                            String ecpm = mExpressInterstitialAd.getECPMLevel();
                            if (!TextUtils.isEmpty(ecpm)) {
                                try {
                                    int ecpmValue = Integer.parseInt(ecpm);
                                    // Same conversion as the reward record: ecpm "150000" records
                                    // a price of 1.5.
                                    recordMap.put("广告价格", ecpmValue / 100000.0);
                                } catch (NumberFormatException e) {
                                    Log.e(adConsts.ADTAG, "百度 插屏解析ecpm失败: " + ecpm, e);
                                }
                            }
                        }
                        adConsts.reportAdRecord("百度", recordMap);
                    }

                    @Override
                    public void onADExposureFailed() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告曝光失败");
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告点击");
                        updateAdStatus("click", null);
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告关闭");
                        updateAdStatus("close", null);
                        // Nulling the ad lets the next loadInterstialAds create a fresh one.
                        // lastInterCloseTime is only updated when an ad was actually held.
                        if (mExpressInterstitialAd != null) {
                            mExpressInterstitialAd = null;
                            lastInterCloseTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAdFailed(int errorCode, String message) {
                        Log.d(adConsts.ADTAG, String.format("百度 插屏广告加载失败, code=%d, message=%s", errorCode, message));
                        // The no-fill and failure callbacks both go through handleError, so both
                        // share one retry budget.
                        handleError(errorCode, message);
                    }

                    @Override
                    public void onAdCacheSuccess() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告缓存成功");
                    }

                    @Override
                    public void onAdCacheFailed() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告缓存失败");
                    }

                    @Override
                    public void onLpClosed() {
                        Log.d(adConsts.ADTAG, "百度 插屏广告落地页关闭");
                    }
                });
                mExpressInterstitialAd.load();
            }
        }

        /**
         * Handle ad load/show error, trigger retry or clean up state
         */
        private void handleError(int errorCode, String message) {
            Log.e(adConsts.ADTAG, String.format("百度 Interstitial ad error, code=%d, msg=%s", errorCode, message));

            // Retry loading if under max retry count
            if (mRetryCount < MAX_RETRY_COUNT) {
                mRetryCount++;
                Log.d(adConsts.ADTAG, String.format("百度 重试加载插屏广告, count=%d", mRetryCount));

                // Delay retry by 2 seconds * retry count
                final String retryUserInfo = userInfoStr;
                // The reload is posted to the main looper, where the SDK callbacks run too.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(adConsts.ADTAG, "百度 Retrying interstitial ad load");
                        // Clearing the reference is what lets loadInterstialAds pass its null
                        // check and build a new ad object and uuid.
                        mExpressInterstitialAd = null;
                        loadInterstialAds(retryUserInfo);
                    }
                }, 2000 * mRetryCount);
            } else {
                // Max retry reached, clean up state
                mRetryCount = 0;
                if (mExpressInterstitialAd != null) {
                    // This final branch calls destroy on the SDK object before dropping it. The
                    // page gets no failure callback on this path.
                    mExpressInterstitialAd.destroy();
                    mExpressInterstitialAd = null;
                }
                uuid = null;
            }
        }

        private void clientBidding(String adsId) {
            boolean success = true;
            if (this.mExpressInterstitialAd == null) {
                return;
            }
            Log.d(adConsts.ADTAG, String.format("百度 Interstitial ecpm=%s", mExpressInterstitialAd.getECPMLevel()));
            String ecpmStr = mExpressInterstitialAd.getECPMLevel();
            if (!TextUtils.isEmpty(ecpmStr)) {
                try {
                    // Unlike the reward version, a non-numeric ecpm is caught here and reported as
                    // a loss with the raw string.
                    int ecpm = Integer.parseInt(ecpmStr);
                    // A win needs an ecpm above 200, so "250" wins and "200" or "abc" lose.
                    success = ecpm > 200;
                } catch (NumberFormatException e) {
                    Log.e(adConsts.ADTAG, "百度 Invalid ecpm value", e);
                    success = false;
                }
            } else {
                ecpmStr = String.valueOf(200);
                success = false;
            }
            if (success) { // 竞价成功
                LinkedHashMap<String, Object> ecpmInfo = new LinkedHashMap<String, Object>();
                ecpmInfo.put("ecpm", ecpmStr);//竞胜返回的价格
                ecpmInfo.put("adn", 1);
                ecpmInfo.put("ad_t", 3);
                ecpmInfo.put("ad_n", "广告主名称");
                ecpmInfo.put("ad_time", System.currentTimeMillis() / 1000);//广告创意返回时间
                ecpmInfo.put("bid_t", 1);
                ecpmInfo.put("ad_ti", "title");//广告创意标题
                BiddingListener listener = new BiddingListener() {

                    @Override
                    public void onBiddingResult(boolean isSucceed, String message, HashMap<String, Object> biddingResultMap) {
                        Log.d(adConsts.ADTAG, String.format("百度 onBiddingResult-win, result=%b, message=%s", isSucceed, message));
                    }
                };
                mExpressInterstitialAd.biddingSuccess(ecpmInfo, listener);
            } else { // 竞价失败
                LinkedHashMap<String, Object> ecpmInfo = new LinkedHashMap<String, Object>();
                ecpmInfo.put("ecpm", ecpmStr);//竞败返回的价格
                ecpmInfo.put("adn", 1);
                ecpmInfo.put("ad_t", 3);
                ecpmInfo.put("ad_n", "广告主名称");
                ecpmInfo.put("ad_time", System.currentTimeMillis() / 1000);//广告创意返回时间
                ecpmInfo.put("bid_t", 3);
                ecpmInfo.put("reason", 203);
                ecpmInfo.put("is_s", 1);
                ecpmInfo.put("is_c", 0);
                ecpmInfo.put("ad_ti", "title");//广告创意标题
                BiddingListener listener = new BiddingListener() {

                    @Override
                    public void onBiddingResult(boolean isSucceed, String message, HashMap<String, Object> failedResultJson) {
                        Log.d(adConsts.ADTAG, String.format("百度 onBiddingResult-loss, result=%b, message=%s", isSucceed, message));
                    }
                };

                mExpressInterstitialAd.biddingFail(ecpmInfo, listener);
            }
        }
    }

    // 检查是否可以展示插屏广告：配置中百度广告位不为空
    @Override
    public boolean canShowInterAd() {
        try {
            JSONObject config = Constants.getConfig("广告配置");
            String baiduSlotId = config.getJSONObject("广告位").getJSONObject("插屏").getString("baidu");
            return !TextUtils.isEmpty(baiduSlotId);
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    public void setContext(Context context) {
        // Overwrites the context that showSplash would otherwise take from the main activity.
        this.context = context;
    }

    @Override
    public long getLastCloseAdTime(String slotId) {
        // Returns the close time stored by destroyAd or onAdFailed for this slot. A slot with no
        // entry returns 0, which callers can treat as "never closed".
        if (lastRewardCloseTime.containsKey(slotId)) {
            return lastRewardCloseTime.get(slotId);
        } else {
            return 0L;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }
}
