/*
 * Loads and plays reward video ads, interstitial ads and splash ads through the KsLoadManager SDK
 * behind adManagerIntf, using the one shared instance from getInstance. A reward request first
 * checks the user info and tags itself with a fresh UUID in currentAdId. It then loads with a
 * 5-second main-looper timeout, and showRewardVideo checks the ecpm floor, attaches the
 * interaction listener and plays; dismissal or any failure ends in destroyAd or in clearing
 * currentAdId. Interstitials follow the same load, price check and play steps, gated on whether an
 * ad object is held. Both kinds stamp close times into lastRewardCloseTime or lastInterCloseTime,
 * exposed by getLastCloseAdTime and getLastInterCloseTime, and send status and record reports
 * through adConsts.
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
import com.zenvitor.app.GeneralApplication;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adProvider;
import com.zenvitor.app.config.kuaishou.kuaishouSplashScreenViewActivity;
import com.zenvitor.app.config.kuaishouAdManagerHolder;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class kuaishouAdManager implements adManagerIntf {
    /**
     * Context used for getPackageName in ad records; filled by setContext, or by showSplash from
     * GeneralApplication.mainActivity while still null.
     */
    private Context context;
    /**
     * Last end time of each reward slot, keyed by the adsId string given to showRewardAd; stamped
     * on load errors, timeouts, empty results, the price floor and destroyAd, and read by
     * getLastCloseAdTime.
     */
    private Map<String, Long> lastRewardCloseTime = new HashMap<>();
    /**
     * Milliseconds timestamp of the last interstitial end, skip, failure or timeout; stays 0 until
     * the first of these.
     */
    private long lastInterCloseTime = 0;
    /**
     * The reward and interstitial controllers keep separate request state, so nothing here stops
     * one kind from loading while the other plays.
     */
    public 激励视频广告 rewardAd = new 激励视频广告();
    public InterstitialAdController fullVideoAd = new InterstitialAdController();

    public long getLastInterCloseTime() {
        return lastInterCloseTime;
    }

    /**
     * Holder-class idiom: the instance is created when adsManagerHolder is first initialized, on
     * the first call here, and the JVM runs that class initialization once.
     */
    public static adManagerIntf getInstance() {
        return kuaishouAdManager.adsManagerHolder._instance;
    }

    static class adsManagerHolder {
        private static kuaishouAdManager _instance = new kuaishouAdManager();
    }

    @Override
    public void showSplash(String slotId) {
        if (context == null) {
            context = GeneralApplication.mainActivity;
        }
        if (slotId == null || slotId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(GeneralApplication.getAppContext(), kuaishouSplashScreenViewActivity.class);
        intent.putExtra("extra_ad_slot_id", slotId);
        // The intent is built on the application context but started from mainActivity, an
        // Activity, so no FLAG_ACTIVITY_NEW_TASK is needed for the launch.
        GeneralApplication.mainActivity.startActivity(intent);
    }

    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
        // The three-argument form defaults the ad type to REWARDED, which is echoed back in
        // AndroidInterface callbacks.
        rewardAd.showRewardAd(adsId, rewardName, userInfo, "REWARDED");
    }

    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adType) {
        rewardAd.showRewardAd(adsId, rewardName, userInfo, adType);
    }

    @Override
    public void showInterAd(String userInfoStr) {
        // Interstitials take the user info as a JSON string that the controller parses, while
        // reward requests take an already parsed JSONObject.
        fullVideoAd.loadInterstialAds(userInfoStr);
    }

    @Override
    public long getLastCloseAdTime(String slotId) {
        // Returns 0 for a slot that has never ended, so a caller comparing with the current time
        // sees no recent close; a null slotId is also fine, since HashMap accepts a null key.
        if (lastRewardCloseTime.containsKey(slotId)) {
            return lastRewardCloseTime.get(slotId);
        } else {
            return 0;
        }
    }

    @Override
    public boolean canShowInterAd() {
        try {
            JSONObject adConfig = Constants.getConfig("广告配置").getJSONObject("广告位");
            return !TextUtils.isEmpty(adConfig.getJSONObject("插屏").getString(adProvider.kuaishou.name()));
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Owns one reward request at a time: currentAdId holds a per-request UUID from the start of a
     * valid request until it ends, and the load callbacks and the timeout compare against it so
     * requests that are no longer live do nothing.
     */
    public class 激励视频广告 {
        /**
         * Ad object from the first non-empty load callback; once it is set, the other load
         * callback skips showing the same ad again.
         */
        private KsRewardVideoAd mRewardVideoAd;
        /**
         * Slot id of the latest request, used as the lastRewardCloseTime key and as slotId in the
         * ad record.
         */
        private String currentAdsId = "";
        private String currentAdId;
        private String currentRewardName;
        /**
         * Passed back in AndroidInterface callbacks from the load and play paths; set by each
         * valid request and kept after that request ends.
         */
        private String currentAdType = "REWARDED";
        /**
         * Assigned only after validation passes, so a rejected request leaves the previous user in
         * place for later reports.
         */
        private JSONObject currentUserInfo;

        /**
         * Reports under currentAdId, so every caller here runs it before clearing currentAdId;
         * userId and token come from currentUserInfo, and extraData is merged after them, so its
         * keys win on a clash.
         */
        public void updateAdStatus(String status, JSONObject extraData) {
            JSONObject reportData = new JSONObject();
            if (currentUserInfo != null) {
                reportData.put("userId", currentUserInfo.getString("user_id"));
                reportData.put("token", currentUserInfo.getString("token"));
            }
            if (extraData != null) {
                reportData.putAll(extraData);
            }
            adConsts.reportAdStatus("快手", currentAdId, status, reportData);
        }

        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
            showRewardAd(adsId, rewardName, userInfo, "REWARDED");
        }

        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adType) {
            Log.d(adConsts.ADTAG, String.format("快手 广告显示视频激励, 广告名称=%s, 广告ID=%s, 用户信息=%s, 广告类型=%s", 
                    rewardName, adsId, userInfo != null ? userInfo.getString("user_id") : "null", adType));
            currentAdsId = adsId;
            String user_id = null;
            String token = null;
            if (userInfo != null) {
                user_id = userInfo.getString("user_id");
                token = userInfo.getString("token");
            }
            // 日志中不输出token原文
            String maskedToken = TextUtils.isEmpty(token) ? token : "***";
            // maskedToken keeps a null or empty token as it is and hides any other as ***, so the
            // invalid-parameter log below still shows which case failed.
            Log.d(adConsts.ADTAG, String.format("快手 user_id: %s, token: %s", user_id, maskedToken));
            
            // 如果currentAdId未清理，先清理旧广告
            if (currentAdId != null) {
                Log.d(adConsts.ADTAG, "快手 发现currentAdId未清理, 先清理后继续加载: " + currentAdId);
                // A leftover currentAdId means an earlier request or ad never reached an end path;
                // destroyAd drops it and the held ad, which also makes that request's late
                // callbacks and timeout return early.
                destroyAd();
            }

            // Both user_id and token must be non-empty; this failure reports with the adType
            // argument, because currentAdType has not been updated yet.
            if (userInfo == null || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                Log.d(adConsts.ADTAG, String.format("快手 广告参数不合法, userInfo: %s, user_id: %s, token: %s", 
                        userInfo == null ? "null" : "***", user_id, maskedToken));
                AndroidInterface callback = AndroidInterface.getInstance();
                if (callback != null) {
                    callback.onAdFailed(adType, "广告参数不合法");
                }
            } else {
                currentUserInfo = userInfo;
                Log.d(adConsts.ADTAG, String.format("快手 展示视频激励, 广告ID=%s, 广告名称=%s, 用户信息=%s", 
                        adsId, rewardName, user_id));
                // A fresh UUID marks this request as live; loadRewardVideoNormal captures it and
                // its callbacks compare it with currentAdId later.
                currentAdId = UUID.randomUUID().toString();
                currentRewardName = rewardName;
                currentAdType = adType;
                Log.d(adConsts.ADTAG, String.format("快手 广告类型=%s", adType));

                // A non-numeric adsId throws NumberFormatException here, outside the load's try
                // block, so it reaches the caller with currentAdId already set; the leftover check
                // at the next request then clears it.
                long posId = Long.parseLong(adsId);
                // 直接使用SDK加载并竞价到激励视频
                Log.d(adConsts.ADTAG, "快手 使用纯客户端竞价加载激励视频广告");
                loadRewardVideoNormal(posId);
            }
        }

        /**
         * Builds the scene, arms the timeout and starts the load; an exception on the way takes
         * the same end path as a load error, minus the toast and the AdWeightManager failure
         * report.
         */
        private void loadRewardVideoNormal(long posId) {
            try {
                Log.d(adConsts.ADTAG, "快手 loadRewardVideoNormal 开始执行, posId=" + posId);
                
                KsScene.Builder builder = new KsScene.Builder(posId);
                Log.d(adConsts.ADTAG, "快手 创建 KsScene.Builder 成功");
                builder.setBackUrl("ksad://returnback");
                Log.d(adConsts.ADTAG, "快手 设置 setBackUrl 成功");
                builder.screenOrientation(1);
                Log.d(adConsts.ADTAG, "快手 设置 screenOrientation 成功");
                KsScene scene = builder.build();
                Log.d(adConsts.ADTAG, "快手 构建 KsScene 成功");
                
                KsLoadManager loadManager = kuaishouAdManagerHolder.getLoadManager();
                Log.d(adConsts.ADTAG, "快手 获取 LoadManager 成功, loadManager=" + loadManager);
                
                // 添加超时机制：5秒后如果没有成功加载，清理旧广告并允许重新加载
                final String adId = currentAdId;
                // hasCallback is a one-element array so the timeout runnable and the listener,
                // both anonymous classes, can share one flag; adId pins the request this load
                // belongs to.
                final boolean[] hasCallback = {false};
                // The timeout always runs on the main looper, whatever thread started the load.
                final Handler timeoutHandler = new Handler(Looper.getMainLooper());
                final Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens once this request is no longer the live one: destroyAd
                        // or an error path cleared currentAdId, or a newer request replaced it.
                        if (!hasCallback[0] && adId.equals(currentAdId)) {
                            Log.d(adConsts.ADTAG, "快手 激励视频加载超时（5秒）");
                            hasCallback[0] = true;
                            // 清理旧广告，允许重新加载
                            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                            // The error status goes out before currentAdId is cleared, so it is
                            // reported under this request's id; the same order holds in every
                            // failure branch below.
                            updateAdStatus("error", null);
                            currentAdId = null;
                            
                            // 回调失败
                            AndroidInterface androidInterface = AndroidInterface.getInstance();
                            if (androidInterface != null) {
                                androidInterface.onAdFailed(currentAdType, "广告加载超时");
                            }
                        }
                    }
                };
                // Example: a load started at 0 s whose first callback arrives at 6 s finds the
                // flag already set by the timeout, so cancelTimeout does nothing, and the id check
                // drops the result because currentAdId was cleared at 5 s.
                timeoutHandler.postDelayed(timeoutRunnable, 5000); // 5秒超时
                
                Log.d(adConsts.ADTAG, "快手 开始调用loadRewardVideoAd，posId=" + posId);
                loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    // The first of onError, onRewardVideoResult or onRewardVideoAdLoad removes the
                    // timer, and later calls do nothing. Each callback then returns if its request
                    // is no longer the live one, as after the timeout.
                    private void cancelTimeout() {
                        if (!hasCallback[0]) {
                            hasCallback[0] = true;
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                    
                    @Override
                    public void onError(int code, String msg) {
                        cancelTimeout();
                        if (!adId.equals(currentAdId)) return;
                        Log.d(adConsts.ADTAG, String.format("快手 激励视频加载失败, code=%d, msg=%s", code, msg));
                        
                        // Only a load error shows a toast and counts a failure in AdWeightManager;
                        // timeouts, empty lists and exceptions just stamp the slot, report error
                        // and notify AndroidInterface.
                        lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                        Toast toast = Toast.makeText(GeneralApplication.getAppContext(),
                                "获取视频激励错误 错误信息：" + msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        updateAdStatus("error", null);
                        currentAdId = null;
                        
                        AdWeightManager.getInstance().reportAdFail(adProvider.kuaishou);
                        AndroidInterface androidInterface = AndroidInterface.getInstance();
                        if (androidInterface != null) {
                            androidInterface.onAdFailed(currentAdType, "广告加载失败: " + msg);
                        }
                    }

                    @Override
                    public void onRewardVideoResult(List<KsRewardVideoAd> ads) {
                        cancelTimeout();
                        if (!adId.equals(currentAdId)) return;
                        Log.d(adConsts.ADTAG, "快手 激励视频结果返回, ads=" + ads);
                        // This callback stores and shows the first ad without checking
                        // mRewardVideoAd; if onRewardVideoAdLoad then arrives for the same live
                        // request, its null check prevents a second show.
                        if (ads != null && !ads.isEmpty()) {
                            Log.d(adConsts.ADTAG, "快手 激励视频数据请求成功");
                            mRewardVideoAd = ads.get(0);
                            showRewardVideo(mRewardVideoAd, null);
                        } else {
                            Log.d(adConsts.ADTAG, "快手 激励视频数据请求失败，没有广告返回");
                            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                            updateAdStatus("error", null);
                            currentAdId = null;
                            AndroidInterface androidInterface = AndroidInterface.getInstance();
                            if (androidInterface != null) {
                                androidInterface.onAdFailed(currentAdType, "广告加载失败：没有广告返回");
                            }
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(List<KsRewardVideoAd> ads) {
                        cancelTimeout();
                        if (!adId.equals(currentAdId)) return;
                        Log.d(adConsts.ADTAG, "快手 激励视频资源加载回调, ads=" + ads);
                        if (ads != null && !ads.isEmpty()) {
                            Log.d(adConsts.ADTAG, "快手 激励视频加载成功");
                            // Shows only when onRewardVideoResult has not already stored an ad for
                            // this request.
                            if (mRewardVideoAd == null) {
                                mRewardVideoAd = ads.get(0);
                                showRewardVideo(mRewardVideoAd, null);
                            }
                        } else {
                            Log.d(adConsts.ADTAG, "快手 激励视频资源加载失败，没有广告返回");
                            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                            updateAdStatus("error", null);
                            currentAdId = null;
                            AndroidInterface androidInterface = AndroidInterface.getInstance();
                            if (androidInterface != null) {
                                androidInterface.onAdFailed(currentAdType, "广告加载失败：没有广告返回");
                            }
                        }
                    }
                });
                Log.d(adConsts.ADTAG, "快手 loadRewardVideoAd 调用完成");
            } catch (Exception e) {
                Log.e(adConsts.ADTAG, "快手 loadRewardVideoNormal 异常", e);
                lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                updateAdStatus("error", null);
                currentAdId = null;
                AndroidInterface androidInterface = AndroidInterface.getInstance();
                if (androidInterface != null) {
                    androidInterface.onAdFailed(currentAdType, "广告加载异常：" + e.getMessage());
                }
            }
        }

        /**
         * When bidResponse is set, it is a bid response JSON, and the ecpm of its first adBids entry
         * takes priority over getECPM().
         */
        private void showRewardVideo(KsRewardVideoAd rewardVideoAd, String bidResponse) {
            // 在播放前检查ecpm
            Log.d(adConsts.ADTAG, "快手 开始检查激励视频ecpm");
            // ecpm stays 0 and hasEcpm false unless a source supplies a value; hasEcpm, not ecpm,
            // decides whether the price floor is applied.
            int ecpm = 0;
            boolean hasEcpm = false;
            
            // 优先从竞价信息获取ecpm
            if (!TextUtils.isEmpty(bidResponse)) {
                try {
                    JSONObject bidObj = JSON.parseObject(bidResponse);
                    if (bidObj.containsKey("adBids") && bidObj.getJSONArray("adBids").size() > 0) {
                        JSONObject firstBid = bidObj.getJSONArray("adBids").getJSONObject(0);
                        ecpm = firstBid.getIntValue("ecpm");
                        hasEcpm = true;
                        Log.d(adConsts.ADTAG, String.format("快手 从竞价获取激励视频ecpm: ecpm=%d", ecpm));
                    }
                } catch (Exception e) {
                    Log.e(adConsts.ADTAG, "快手 解析竞价信息失败", e);
                }
            } else {
                Log.d(adConsts.ADTAG, "快手 激励视频bidResponse为空");
            }
            
            // 如果bidResponse为空或解析失败，尝试从广告对象获取ecpm
            if (!hasEcpm && rewardVideoAd != null) {
                try {
                    int adEcpm = rewardVideoAd.getECPM();
                    Log.d(adConsts.ADTAG, String.format("快手 rewardVideoAd.getECPM()返回: %d", adEcpm));
                    // Only a positive getECPM value counts; 0 or a negative value is treated as
                    // unknown, and the ad then plays without a price check.
                    if (adEcpm > 0) {
                        ecpm = adEcpm;
                        hasEcpm = true;
                        Log.d(adConsts.ADTAG, String.format("快手 从广告对象获取激励视频ecpm: ecpm=%d", ecpm));
                    } else {
                        Log.d(adConsts.ADTAG, "快手 激励视频广告对象返回的ecpm为0或负数");
                    }
                } catch (Exception e) {
                    Log.e(adConsts.ADTAG, "快手 获取激励视频广告对象ecpm失败", e);
                }
            } else if (!hasEcpm) {
                Log.d(adConsts.ADTAG, "快手 rewardVideoAd为空，无法获取ecpm");
            }
            
            // 检查ecpm是否满足要求（单次价格低于1分钱则不播放）
            // 如果无法获取ecpm，仍允许播放
            final int finalEcpm = ecpm;
            final boolean finalHasEcpm = hasEcpm;
            if (finalHasEcpm) {
                // ecpm is read as fen per thousand impressions, so dividing by 100000 gives yuan
                // per impression: 800 gives 0.008, below 0.01, and the ad is dropped, while 1500
                // gives 0.015 and the ad plays.
                final double priceInYuan = finalEcpm / 100000.0;
                if (priceInYuan < 0.01) { // 1分钱 = 0.01元
                    Log.d(adConsts.ADTAG, String.format("快手 激励视频ecpm过低(%d分/千次，单次%.4f元)，不播放", finalEcpm, priceInYuan));
                    // The rejection stamps the slot, frees currentAdId for the next request and
                    // sends 广告价格过低 to AndroidInterface; the ad is never shown.
                    lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
                    currentAdId = null;
                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                    if (androidInterface != null) {
                        androidInterface.onAdFailed(currentAdType, "广告价格过低");
                    }
                    return;
                }
            } else {
                Log.d(adConsts.ADTAG, "快手 无法获取激励视频ecpm，继续播放广告");
            }
            
            // hasReported makes the record go out once per shown ad, on whichever of play start or
            // click comes first.
            final boolean[] hasReported = {false};
            rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Log.d(adConsts.ADTAG, "快手 激励视频点击");
                    reportRewardAdRecord();
                }

                // Sends currentAdId as uuid, the slot, the package name, the user and, when known,
                // the per-impression price in yuan; context must be set by then, because
                // getPackageName is called on it.
                private void reportRewardAdRecord() {
                    if (hasReported[0]) return;
                    hasReported[0] = true;
                    Log.d(adConsts.ADTAG, "快手 激励视频上报广告记录");
                    JSONObject data = JSON.parseObject("{}");
                    data.put("uuid", currentAdId);
                    data.put("adType", "视频激励");
                    data.put("adProvider", adProvider.kuaishou.name());
                    data.put("slotId", currentAdsId);
                    data.put("apk", context.getPackageName());
                    if (currentUserInfo != null) {
                        data.put("userId", currentUserInfo.getString("user_id"));
                        data.put("token", currentUserInfo.getString("token"));
                    } else {
                        data.put("userId", "");
                        data.put("token", "");
                    }
                    if (finalHasEcpm) {
                        data.put("广告价格", finalEcpm / 100000.0);
                    }
                    adConsts.reportAdRecord("快手", data);
                }

                @Override
                public void onPageDismiss() {
                    Log.d(adConsts.ADTAG, "快手 激励视频关闭");
                    // Order matters: the close status goes out while currentAdId still names this
                    // ad, then destroyAd clears it and stamps the slot's close time.
                    updateAdStatus("close", null);
                    
                    // 回调跳过接口
                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                    if (androidInterface != null) {
                        // Every dismissal reports skipped. Only onVideoPlayEnd reports success
                        // and credits AdWeightManager with the ecpm.
                        androidInterface.onAdSkipped(currentAdType);
                    }
                    
                    destroyAd();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    Log.d(adConsts.ADTAG, String.format("快手 激励视频播放错误，错误码=%d, 错误信息=%d", code, extra));
                    // Reports error and clears the request through destroyAd; no AndroidInterface
                    // callback is made on this path.
                    updateAdStatus("error", null);
                    destroyAd();
                }

                @Override
                public void onVideoSkipToEnd(long time) {
                    Log.d(adConsts.ADTAG, "快手 激励视频跳过");
                }

                @Override
                public void onVideoPlayStart() {
                    Log.d(adConsts.ADTAG, "快手 激励视频播放开始");
                    reportRewardAdRecord();
                }

                @Override
                public void onRewardVerify() {
                    Log.d(adConsts.ADTAG, "快手 激励视频奖励验证");
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(adConsts.ADTAG, "快手 激励视频播放完成");
                    // Reports complete and credits AdWeightManager with finalEcpm, which is 0 when
                    // no price was known; request state stays until onPageDismiss calls destroyAd.
                    updateAdStatus("complete", null);
                    
                    AdWeightManager.getInstance().reportAdSuccess(adProvider.kuaishou, finalEcpm);
                    
                    // 回调成功接口
                    AndroidInterface androidInterface = AndroidInterface.getInstance();
                    if (androidInterface != null) {
                        androidInterface.onAdSuccess(currentAdType);
                    }
                }
                
                @Override
                public void onRewardVerify(Map<String, Object> params) {
                    Log.d(adConsts.ADTAG, String.format("快手 激励视频奖励验证，参数=%s", params));
                }
                
                @Override
                public void onRewardStepVerify(int scene, int step) {
                    Log.d(adConsts.ADTAG, String.format("快手 激励视频分步奖励验证，场景=%d, 步骤=%d", scene, step));
                }
                
                @Override
                public void onExtraRewardVerify(int type) {
                    Log.d(adConsts.ADTAG, String.format("快手 激励视频额外奖励验证，类型=%d", type));
                }
            });

            // 设置播放配置
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();

            // 展示广告
            rewardVideoAd.showRewardVideoAd(GeneralApplication.mainActivity, videoPlayConfig);
        }

        // 清理广告状态
        public void destroyAd() {
            // Clears the request token and the held ad so the next showRewardAd starts clean, and
            // stamps currentAdsId's close time; a repeated call only restamps that time.
            Log.d(adConsts.ADTAG, "快手 清理广告状态, currentAdId=" + currentAdId);
            currentAdId = null;
            if (mRewardVideoAd != null) {
                mRewardVideoAd = null;
            }
            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
            Log.d(adConsts.ADTAG, "快手 广告状态已清理");
        }
    }

    /**
     * Loads and plays interstitials; a held mFullScreenVideoAd marks an ad in use, and it is set
     * back to null on dismissal, empty results, the price floor, the timeout and exceptions so a
     * later call can load again.
     */
    private class InterstitialAdController {
        private KsFullScreenVideoAd mFullScreenVideoAd;
        private JSONObject currentUserInfo;
        /**
         * Per-load id used both as the record's uuid and as the id of status reports.
         */
        private String uuid;

        public void loadInterstialAds(String userInfoStr) {
            try {
                // userInfoStr is read as the user info JSON. If parsing fails, records go out with
                // empty userId and token.
                currentUserInfo = JSON.parseObject(userInfoStr);
            } catch (Exception e) {
                Log.d(adConsts.ADTAG, "快手 解析插屏广告userInfo失败: " + e.getMessage());
                currentUserInfo = null;
            }

            // Loading starts only when no ad object is held; while a load is still pending the
            // field is null, so another call starts a second load with a new uuid.
            if (mFullScreenVideoAd == null) {
                uuid = UUID.randomUUID().toString();
                Log.d(adConsts.ADTAG, String.format("快手 加载插屏广告, uuid=%s", uuid));
                // These config lookups and parseLong sit outside loadInterstitialNormal's try, so
                // a missing config node or a non-numeric id throws to the caller.
                JSONObject config = Constants.getConfig("广告配置");
                String adsId = config.getJSONObject("广告位").getJSONObject("插屏").getString(adProvider.kuaishou.name());
                long posId = Long.parseLong(adsId);

                // 直接使用SDK加载并竞价插屏广告
                Log.d(adConsts.ADTAG, "快手 使用纯客户端竞价加载插屏广告");
                loadInterstitialNormal(posId, adsId);
            }
        }

        private void loadInterstitialNormal(long posId, String adsId) {
            try {
                Log.d(adConsts.ADTAG, "快手 loadInterstitialNormal 开始执行, posId=" + posId);
                
                KsScene.Builder builder = new KsScene.Builder(posId);
                Log.d(adConsts.ADTAG, "快手 创建 KsScene.Builder 成功");
                builder.setBackUrl("ksad://returnback");
                Log.d(adConsts.ADTAG, "快手 设置 setBackUrl 成功");
                builder.screenOrientation(1);
                Log.d(adConsts.ADTAG, "快手 设置 screenOrientation 成功");
                KsScene scene = builder.build();
                Log.d(adConsts.ADTAG, "快手 构建 KsScene 成功");
                
                KsLoadManager loadManager = kuaishouAdManagerHolder.getLoadManager();
                Log.d(adConsts.ADTAG, "快手 获取 LoadManager 成功, loadManager=" + loadManager);
                
                // 添加超时机制：5秒后如果没有成功加载，允许重新加载
                final boolean[] hasCallback = {false};
                final Handler timeoutHandler = new Handler(Looper.getMainLooper());
                final Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With no request token on this path, the timeout only stamps
                        // lastInterCloseTime and notifies no one; a result arriving later still
                        // finds the field null and is shown.
                        if (!hasCallback[0] && mFullScreenVideoAd == null) {
                            Log.d(adConsts.ADTAG, "快手 插屏广告加载超时（5秒）");
                            hasCallback[0] = true;
                            // 清理状态，允许重新加载
                            mFullScreenVideoAd = null;
                            lastInterCloseTime = System.currentTimeMillis();
                        }
                    }
                };
                timeoutHandler.postDelayed(timeoutRunnable, 5000);
                
                Log.d(adConsts.ADTAG, "快手 开始调用loadFullScreenVideoAd，posId=" + posId);
                loadManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                    private void cancelTimeout() {
                        if (!hasCallback[0]) {
                            hasCallback[0] = true;
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                    
                    @Override
                    public void onError(int code, String msg) {
                        cancelTimeout();
                        Log.d(adConsts.ADTAG, String.format("快手 插屏广告加载失败, code=%d, msg=%s", code, msg));
                        // 清理状态，允许重新加载
                        if (mFullScreenVideoAd != null) {
                            mFullScreenVideoAd = null;
                            lastInterCloseTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads) {
                        cancelTimeout();
                        Log.d(adConsts.ADTAG, "快手 插屏广告结果返回, ads=" + ads);
                        if (ads != null && !ads.isEmpty()) {
                            Log.d(adConsts.ADTAG, "快手 插屏广告数据请求成功");
                            // Whichever load callback first brings a non-empty list stores and
                            // shows the ad; the other finds the field set and does nothing.
                            if (mFullScreenVideoAd == null) {
                                mFullScreenVideoAd = ads.get(0);
                                showInterstitialAd(mFullScreenVideoAd, null, adsId);
                            }
                        } else {
                            Log.d(adConsts.ADTAG, "快手 插屏广告数据请求失败，没有广告返回");
                            mFullScreenVideoAd = null;
                            lastInterCloseTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads) {
                        cancelTimeout();
                        Log.d(adConsts.ADTAG, "快手 插屏广告资源加载回调, ads=" + ads);
                        if (ads != null && !ads.isEmpty()) {
                            Log.d(adConsts.ADTAG, "快手 插屏广告加载成功");
                            if (mFullScreenVideoAd == null) {
                                mFullScreenVideoAd = ads.get(0);
                                showInterstitialAd(mFullScreenVideoAd, null, adsId);
                            }
                        } else {
                            Log.d(adConsts.ADTAG, "快手 插屏广告资源加载失败，没有广告返回");
                            mFullScreenVideoAd = null;
                            lastInterCloseTime = System.currentTimeMillis();
                        }
                    }
                });
                Log.d(adConsts.ADTAG, "快手 loadFullScreenVideoAd 调用完成");
            } catch (Exception e) {
                Log.e(adConsts.ADTAG, "快手 loadInterstitialNormal 异常", e);
                // 清理状态，允许重新加载
                mFullScreenVideoAd = null;
                lastInterCloseTime = System.currentTimeMillis();
            }
        }

        /**
         * Applies the same price floor as showRewardVideo, but a non-positive getECPM value is
         * still written to ecpm while hasEcpm stays false, so the ad plays and no price is
         * recorded.
         */
        private void showInterstitialAd(KsFullScreenVideoAd fullScreenVideoAd, String bidResponse, String adsId) {
            // 在播放前检查ecpm
            int ecpm = 0;
            boolean hasEcpm = false;
            
            // 优先从竞价信息获取ecpm
            if (!TextUtils.isEmpty(bidResponse)) {
                try {
                    JSONObject bidObj = JSON.parseObject(bidResponse);
                    if (bidObj.containsKey("adBids") && bidObj.getJSONArray("adBids").size() > 0) {
                        JSONObject firstBid = bidObj.getJSONArray("adBids").getJSONObject(0);
                        ecpm = firstBid.getIntValue("ecpm");
                        hasEcpm = true;
                        Log.d(adConsts.ADTAG, String.format("快手 从竞价获取插屏ecpm: ecpm=%d", ecpm));
                    }
                } catch (Exception e) {
                    Log.e(adConsts.ADTAG, "快手 解析插屏竞价信息失败", e);
                }
            }
            
            // 如果bidResponse为空或解析失败，尝试从广告对象获取ecpm
            if (!hasEcpm && fullScreenVideoAd != null) {
                try {
                    ecpm = fullScreenVideoAd.getECPM();
                    if (ecpm > 0) {
                        hasEcpm = true;
                        Log.d(adConsts.ADTAG, String.format("快手 从广告对象获取插屏ecpm: ecpm=%d", ecpm));
                    }
                } catch (Exception e) {
                    Log.e(adConsts.ADTAG, "快手 获取插屏广告对象ecpm失败", e);
                }
            }
            
            // 检查ecpm是否满足要求（单次价格低于1分钱则不播放）
            // 如果无法获取ecpm，仍允许播放
            final int finalEcpm = ecpm;
            final boolean finalHasEcpm = hasEcpm;
            if (finalHasEcpm) {
                final double priceInYuan = finalEcpm / 100000.0;
                if (priceInYuan < 0.01) { // 1分钱 = 0.01元
                    Log.d(adConsts.ADTAG, String.format("快手 插屏广告ecpm过低(%d分/千次，单次%.4f元)，不播放", finalEcpm, priceInYuan));
                    // A rejected interstitial releases the field and stamps lastInterCloseTime; no
                    // status report or caller notification is sent.
                    mFullScreenVideoAd = null;
                    lastInterCloseTime = System.currentTimeMillis();
                    return;
                }
            }
            final boolean[] hasReported = {false};
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Log.d(adConsts.ADTAG, "快手 插屏广告点击");
                    reportInterstitialAdRecord();
                }

                // Same record shape as the reward path, using this load's uuid and the adsId
                // captured from loadInterstitialNormal rather than a field.
                private void reportInterstitialAdRecord() {
                    if (hasReported[0]) return;
                    hasReported[0] = true;
                    Log.d(adConsts.ADTAG, "快手 插屏广告上报广告记录");
                    JSONObject data = JSON.parseObject("{}");
                    data.put("uuid", uuid);
                    data.put("adType", "插屏");
                    data.put("adProvider", adProvider.kuaishou.name());
                    data.put("slotId", adsId);
                    data.put("apk", context.getPackageName());
                    if (currentUserInfo != null) {
                        data.put("userId", currentUserInfo.getString("user_id"));
                        data.put("token", currentUserInfo.getString("token"));
                    } else {
                        data.put("userId", "");
                        data.put("token", "");
                    }
                    if (finalHasEcpm) {
                        data.put("广告价格", finalEcpm / 100000.0);
                    }
                    adConsts.reportAdRecord("快手", data);
                }

                @Override
                public void onPageDismiss() {
                    Log.d(adConsts.ADTAG, "快手 插屏广告关闭");
                    // This updateAdStatus is InterstitialAdController's, reporting under uuid;
                    // releasing the ad lets the next loadInterstialAds call load again.
                    updateAdStatus("close", null);
                    // 清理广告状态，允许重新加载广告
                    if (mFullScreenVideoAd != null) {
                        mFullScreenVideoAd = null;
                        lastInterCloseTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // A play error is only logged; the held ad is not released here.
                    Log.d(adConsts.ADTAG, String.format("快手 插屏广告播放错误，错误码=%d, 错误信息=%d", code, extra));
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(adConsts.ADTAG, "快手 插屏广告播放完成");
                    updateAdStatus("complete", null);
                    // 播放完成，更新冷却时间
                    lastInterCloseTime = System.currentTimeMillis();
                }

                @Override
                public void onVideoPlayStart() {
                    Log.d(adConsts.ADTAG, "快手 插屏广告播放开始");
                    reportInterstitialAdRecord();
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(adConsts.ADTAG, "快手 插屏广告跳过");
                    updateAdStatus("skip", null);
                    // 跳过广告，更新冷却时间
                    lastInterCloseTime = System.currentTimeMillis();
                }
            });

            // 设置播放配置
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();

            // 展示插屏广告
            fullScreenVideoAd.showFullScreenVideoAd(GeneralApplication.mainActivity, videoPlayConfig);
        }

        /**
         * Works like the reward updateAdStatus but reports under uuid, which is never cleared, so
         * a late status still carries the last load's id.
         */
        public void updateAdStatus(String status, JSONObject uData) {
            JSONObject data = new JSONObject();
            if (currentUserInfo != null) {
                data.put("userId", currentUserInfo.getString("user_id"));
                data.put("token", currentUserInfo.getString("token"));
            }
            if (uData != null) {
                data.putAll(uData);
            }
            adConsts.reportAdStatus("快手", uuid, status, data);
        }
    }
}
