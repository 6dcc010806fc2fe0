/*
 * Manages one ad SDK's splash, rewarded-video and interstitial ads behind the adManagerIntf
 * contract, as a lazily created process-wide singleton. Splash requests hand the slot id to
 * MediationSplashActivity. Rewarded and interstitial requests go to the inner RewardAdHelper and
 * InterstitialAdHelper, which load through the SDK, show from listener callbacks, and report show,
 * click, close, skip and error events through adConsts, AdWeightManager and AndroidInterface. Both
 * helpers share the outer context, the per-slot reward close times and the interstitial close
 * time. The context must be set, through setContext or an earlier showSplash, before a rewarded or
 * interstitial load, because those loads and the show callbacks use it.
 */
package com.zenvitor.app.adManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;
import com.zenvitor.app.GeneralApplication;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adProvider;
import com.zenvitor.app.config.csj.MediationSplashActivity;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 穿山甲广告管理器
 * 负责管理穿山甲广告的加载、展示、状态跟踪等功能
 */
public class csjAdManager implements adManagerIntf {
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数

    /**
     * Keyed by rewarded slot id. It is written when a rewarded load fails, when destroyAd runs,
     * and when an ad closes while its object is still held. getLastCloseAdTime reads it and
     * returns 0 for a slot that has never been recorded.
     */
    private Map<String, Long> lastRewardCloseTime = new HashMap<>(); // 记录上次关闭广告的时间戳
    /**
     * Set to the current time when an interstitial closes, finishes or is skipped. It stays 0
     * until the first of these events.
     */
    private long lastInterCloseTime = 0;
    /**
     * Inner-class instances, so both helpers read and write this manager's context and close-time
     * fields directly.
     */
    public InterstitialAdHelper fullVideoAd = new InterstitialAdHelper();
    public RewardAdHelper rewardAd = new RewardAdHelper();
    /**
     * Only showSplash fills this by itself, and only when it is still null. Every other path
     * relies on setContext having been called first.
     */
    private Context context;

    private int retryCount = 0; // 当前重试次数

    @Override
    public long getLastInterCloseTime() {
        return lastInterCloseTime;
    }

    /**
     * The holder class is initialised on first access, and JVM class initialisation runs once, so
     * every caller gets the same manager.
     */
    public static adManagerIntf getInstance() {
        return csjAdManager.adsManagerHolder._instance;
    }

    /**
     * 静态内部类单例
     * 确保线程安全的单例实现
     */
    static class adsManagerHolder {
        /**
         * Created when adsManagerHolder is first touched, not when csjAdManager is loaded.
         */
        private static csjAdManager _instance = new csjAdManager();
    }


    /**
     * 显示开屏广告
     * 如果传入的代码位ID无效，则不启动开屏广告
     *
     * @param mCodeId 开屏广告代码位ID
     */
    @Override
    public void showSplash(String mCodeId) {
        // The context is filled in before the slot id is checked, so even an empty id leaves
        // context pointing at the main activity.
        if (context == null) context = GeneralApplication.mainActivity; // 设置上下文
        if (mCodeId == null || mCodeId.isEmpty()) return; // 代码位ID无效时不启动开屏广告
        // The intent is built on the application context but started from the main activity.
        // MediationSplashActivity reads the slot id from the "extra_ad_slot_id" extra.
        Intent intent = new Intent(GeneralApplication.getAppContext(), MediationSplashActivity.class);
        intent.putExtra("extra_ad_slot_id", mCodeId);
        GeneralApplication.mainActivity.startActivity(intent);
    }

    /**
     * 视频激励广告
     *
     * @param adsId    广告代码位ID
     * @param userInfo 用户信息
     */
    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
        // The overload without a type reports under "REWARDED", so callbacks to AndroidInterface
        // carry that type.
        rewardAd.showRewardAd(adsId, rewardName, userInfo, "REWARDED");
    }

    /**
     * 视频激励广告（支持指定广告类型）
     *
     * @param adsId    广告位ID
     * @param userInfo 用户信息
     * @param adType   广告类型
     */
    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adType) {
        rewardAd.showRewardAd(adsId, rewardName, userInfo, adType);
    }

    // ===========================================
    // 视频广告相关
    // ===========================================

    /**
     * 插屏广告
     *
     * @param userInfoStr 用户信息（JSON格式字符串）
     */
    @Override
    public void showInterAd(String userInfoStr) {
        // Passes the raw user-info string through unchanged. The slot id is not taken from the
        // caller but read from configuration inside the helper.
        fullVideoAd.loadInterstialAds(userInfoStr);
    }

    /**
     * 穿山甲激励视频广告
     * 负责激励视频的加载、展示、状态跟踪等功能
     */
    public class RewardAdHelper {
        /**
         * Non-null from load or cache until a close, a price rejection, destroyAd or the next
         * request clears it. InterstitialAdHelper also reads it, and a non-null value blocks a new
         * interstitial.
         */
        private TTRewardVideoAd mTTRewardVideoAd; // 穿山甲视频广告对象
        /**
         * A fresh UUID for each accepted request. It is sent as the creative id, used as the
         * record uuid and as the id in status reports, and cleared when the request ends.
         */
        private String currentAdId; // 当前广告ID
        /**
         * The slot id of the latest request. It is set even when the request is then rejected, and
         * it serves as the key for lastRewardCloseTime.
         */
        private String currentAdsId = ""; // 当前广告位ID
        private String currentRewardName; // 当前激励名称
        private JSONObject currentUserInfo; // 当前用户信息
        /**
         * Used in AndroidInterface callbacks that fire after loading starts. The early rejection
         * path uses the adType argument instead.
         */
        private String currentAdType = "REWARDED"; // 当前广告类型
        private int retryCount = 0; // 当前广告重试次数

        /**
         * 上报广告状态
         *
         * @param status 广告状态 (close:广告关闭, complete:广告播放完毕, skip:广告跳过, error:广告错误, click:广告点击)
         * @param extra  额外参数
         */
        public void updateAdStatus(String status, JSONObject extra) {
            // Builds the body for adConsts.reportAdStatus. User fields come first, then extra, so
            // an extra key named "userId" or "token" overrides them. With no stored user info,
            // only extra is sent.
            JSONObject paramsJson = new JSONObject();
            // 注入用户信息
            if (currentUserInfo != null) {
                paramsJson.put("userId", currentUserInfo.getString("user_id"));
                paramsJson.put("token", currentUserInfo.getString("token"));
            }
            // 合并额外参数
            if (extra != null) {
                paramsJson.putAll(extra);
            }
            // currentAdId may already be null here, for example after a price rejection, and is
            // then passed as null.
            adConsts.reportAdStatus("穿山甲", currentAdId, status, paramsJson);
        }

        /**
         * 视频激励广告
         *
         * @param adsId    代码位ID
         * @param userInfo 用户信息对象（包含user_id和token）
         */
        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
            // 默认为REWARDED类型
            showRewardAd(adsId, rewardName, userInfo, "REWARDED");
        }

        /**
         * 视频激励广告（支持指定广告类型）
         *
         * @param adsId    代码位ID
         * @param userInfo 用户信息对象（包含user_id和token）
         * @param adType   广告类型
         */
        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adType) {
            // The log uses safeUserInfo, so the caller's token is masked in the logs.
            Log.d(adConsts.ADTAG, String.format("穿山甲 广告显示视频激励, 广告名称=%s, 广告ID=%s, 用户信息=%s, 广告类型=%s",
                    rewardName, adsId, safeUserInfo(userInfo), adType));

            // The slot id is stored before validation, so a later error or close timestamp is
            // recorded against this slot even if this call is rejected.
            currentAdsId = adsId;

            // 获取user_id和token
            String userId = userInfo != null ? userInfo.getString("user_id") : null;
            String token = userInfo != null ? userInfo.getString("token") : null;

            // The token is printed only when it is null or empty. Any real value is logged as
            // "***".
            Log.d(adConsts.ADTAG, String.format("穿山甲 user_id: %s, token: %s",
                    userId,
                    TextUtils.isEmpty(token) ? token : "***"));

            // 上一次的广告状态未清理时先清理
            if (currentAdId != null) {
                // A new request replaces any unfinished one. This runs before validation, so an
                // invalid call still drops the previous ad object and id.
                Log.d(adConsts.ADTAG, "穿山甲 发现currentAdId未清理, 先清理后继续加载: " + currentAdId);
                currentAdId = null;
                mTTRewardVideoAd = null;
            }
            // 缺少user_id或token时不播放广告
            if (userInfo == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                // Both user_id and token must be non-empty. Otherwise no load is made and the
                // caller is told right away.
                Log.d(adConsts.ADTAG, String.format("穿山甲 广告参数不合法, userInfo: %s, user_id: %s, token: %s",
                        safeUserInfo(userInfo),
                        userId,
                        TextUtils.isEmpty(token) ? token : "***"));
                // 通知AndroidInterface广告失败
                AndroidInterface instance = AndroidInterface.getInstance();
                if (instance != null) {
                    instance.onAdFailed(adType, "广告参数不合法");
                }
                return;
            }

            // 保存用户信息和广告状态
            this.currentUserInfo = userInfo;
            Log.d(adConsts.ADTAG, String.format("穿山甲 展示视频激励, 广告ID=%s, 广告名称=%s, 用户信息=%s",
                    currentAdsId,
                    rewardName,
                    safeUserInfo(userInfo)));
            // Unlike the reset above, the new id, name and type are set only after validation
            // passes.
            currentAdId = UUID.randomUUID().toString();
            currentRewardName = rewardName;
            retryCount = 0; // 重置重试次数
            // 保存广告类型
            currentAdType = adType;
            Log.d(adConsts.ADTAG, String.format("穿山甲 广告类型=%s", currentAdType));

            // 使用穿山甲SDK加载视频激励广告
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            // The request is tagged as a preload and carries currentAdId as its creative id, which
            // links SDK-side records to the status reports made here.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adsId)                                           // 设置广告位ID
                    .setOrientation(1)                                               // 设置横竖屏方向
                    .setAdLoadType(TTAdLoadType.PRELOAD)                             // 用于标注此次的广告请求用途为预加载
                    .setCreativeId(currentAdId)
                    .build();
            // Showing is driven from these callbacks. Both the load and cache callbacks can lead
            // to showRewardVideoAd.
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // The load error goes to handleRewardError, which records the time, reports
                    // the failure and notifies the caller.
                    Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频加载失败, code=%d, msg=%s", code, message));

                    // 失败时记录时间并上报
                    handleRewardError(code, message);
                }

                @Override
                public void onRewardVideoCached() {
                    Log.d(adConsts.ADTAG, "穿山甲 激励视频缓存成功 (deprecated)");
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    Log.d(adConsts.ADTAG,
                            String.format("穿山甲 激励视频缓存成功, type=%s", getRewardAdType(ad.getRewardVideoAdType()))
                    );

                    // Only shows if the load callback has not already taken an ad. This stops a
                    // second show when caching is reported after loading.
                    if (mTTRewardVideoAd == null) {
                        mTTRewardVideoAd = ad;
                        showRewardVideoAd();
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频加载成功, type=%s", getRewardAdType(ad.getRewardVideoAdType())));
                    // Unlike the cache callback, this assigns and shows without checking whether
                    // an ad is already held.
                    mTTRewardVideoAd = ad;
                    retryCount = 0; // 加载成功，重置重试次数
                    showRewardVideoAd();
                }
            });
        }

        /**
         * 展示视频激励
         */
        private void showRewardVideoAd() {
            // Guards the direct calls from the load callbacks after a reset has cleared the ad
            // object.
            if (mTTRewardVideoAd == null) {
                Log.d(adConsts.ADTAG, "穿山甲 激励视频未准备好");
                return;
            }

            // 获取ecpm并验证
            try {
                // The price is read through reflection on public methods getShowEcpm and getEcpm.
                // A missing method or failed call ends up in the catch below, and the ad is then
                // shown without a price check.
                MediationRewardManager mediationRewardManager =
                        mTTRewardVideoAd.getMediationManager();
                if (mediationRewardManager != null) {
                    // 使用Reflection方式调用穿山甲SDK的API
                    Method getShowEcpmMethod = mediationRewardManager.getClass().getMethod("getShowEcpm");
                    Object mediaShowEcpm = getShowEcpmMethod.invoke(mediationRewardManager);

                    if (mediaShowEcpm != null) {
                        Method getEcpmMethod = mediaShowEcpm.getClass().getMethod("getEcpm");
                        Object ecpmObj = getEcpmMethod.invoke(mediaShowEcpm);

                        double ecpmValue = 0;
                        // Only Double, Integer, String and Long values are converted. A null or
                        // any other type leaves ecpmValue at 0, which is below the floor, so the
                        // ad is rejected. A non-numeric String throws, is caught, and the ad is
                        // shown.
                        if (ecpmObj instanceof Double) {
                            ecpmValue = (Double) ecpmObj;
                        } else if (ecpmObj instanceof Integer) {
                            ecpmValue = ((Integer) ecpmObj).doubleValue();
                        } else if (ecpmObj instanceof String) {
                            ecpmValue = Double.parseDouble((String) ecpmObj);
                        } else if (ecpmObj instanceof Long) {
                            ecpmValue = ((Long) ecpmObj).doubleValue();
                        }

                        // ecpm单位为"分/千次"，除以100000得到"元/次"
                        double perAdsPrice = ecpmValue / 100000.0;

                        // Minimum price per view. For example, ecpm 500 gives 500 / 100000 =
                        // 0.005, which is rejected, while ecpm 1000 gives exactly 0.01, which is
                        // shown. Any reachable ecpm below 1000 is turned away.
                        if (perAdsPrice < 0.01) {
                            Log.d(adConsts.ADTAG, String.format("穿山甲 广告ecpm过低(%.2f分/千次，单次%.4f元)，不播放",
                                    ecpmValue, perAdsPrice));
                            // 清理当前广告状态
                            currentAdId = null;
                            // Clearing both fields frees the helper, so the next rewarded or
                            // interstitial request is not blocked by this ad.
                            mTTRewardVideoAd = null;
                            // AndroidInterface失败回调
                            AndroidInterface instance = AndroidInterface.getInstance();
                            if (instance != null) {
                                instance.onAdFailed(currentAdType, "广告价格过低");
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the price is logged only, and control falls through to
                // attach the listener and show the ad.
                Log.e(adConsts.ADTAG, "穿山甲 获取ecpm失败", e);
            }

            // 设置广告交互监听
            mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);

            // 显示广告
            mTTRewardVideoAd.showRewardVideoAd(GeneralApplication.mainActivity);
        }

        /**
         * 处理激励视频错误
         *
         * @param code    错误码
         * @param message 错误信息
         */
        private void handleRewardError(int code, String message) {
            // Called only from the load error callback, using the slot, id and type stored by the
            // request that failed.
            Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频错误, code=%d, msg=%s", code, message));

            // 记录失败时间
            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());

            // 记录失败
            AdWeightManager.getInstance().reportAdFail(adProvider.csj);
            // Reported before currentAdId is cleared, so the error status still carries this
            // request's id. mTTRewardVideoAd is not touched here.
            updateAdStatus("error", null);
            // Clearing the id means a following showRewardAd will not log a leftover request.
            currentAdId = null;
            // AndroidInterface失败回调
            AndroidInterface instance = AndroidInterface.getInstance();
            if (instance != null) {
                instance.onAdFailed(currentAdType, "广告加载失败: " + message);
            }
        }

        /**
         * 清理广告状态
         */
        public void destroyAd() {
            // Unlike onAdClose, this clears the id and stamps the close time for currentAdsId even
            // when no ad object is held.
            Log.d(adConsts.ADTAG, "穿山甲 清理激励视频广告状态, currentAdId=" + currentAdId);

            currentAdId = null;

            // 清理广告对象
            if (mTTRewardVideoAd != null) {
                mTTRewardVideoAd = null;
            }

            // 记录关闭时间
            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
            // Nothing is reported to adConsts or AndroidInterface here.
            Log.d(adConsts.ADTAG, "穿山甲 激励视频广告状态已清理");
        }

        /**
         * 穿山甲视频监听
         */
        private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Builds the show record from the current request's id and slot. The price is
                // added only when the reflective ecpm read gives a positive value.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频展示");

                // 广告展示上报：广告平台 + 激励视频 + 广告价格 + 用户信息
                JSONObject recordJson = JSON.parseObject("{}");
                // Parsing "{}" just produces an empty JSONObject to fill in.
                recordJson.put("uuid", currentAdId);
                recordJson.put("adType", "视频激励");
                recordJson.put("adProvider", adProvider.csj.name());
                recordJson.put("slotId", currentAdsId);
                // context is dereferenced here, so it must be non-null when the SDK fires this
                // callback.
                recordJson.put("apk", context.getPackageName());
                // With no stored user info, the record still has both keys, set to empty strings.
                if (currentUserInfo != null) {
                    recordJson.put("userId", currentUserInfo.getString("user_id"));
                    recordJson.put("token", currentUserInfo.getString("token"));
                } else {
                    recordJson.put("userId", "");
                    recordJson.put("token", "");
                }

                // 尝试获取穿山甲广告ecpm，使用反射方式调用
                if (mTTRewardVideoAd != null) {
                    // This uses the same reflective lookup as showRewardVideoAd. A failure only
                    // drops the price from the record, and the record is still sent.
                    try {
                        MediationRewardManager mediationRewardManager =
                                mTTRewardVideoAd.getMediationManager();
                        if (mediationRewardManager != null) {
                            // 使用Reflection方式调用穿山甲SDK的API
                            Method getShowEcpmMethod = mediationRewardManager.getClass().getMethod("getShowEcpm");
                            Object mediaShowEcpm = getShowEcpmMethod.invoke(mediationRewardManager);

                            if (mediaShowEcpm != null) {
                                Method getEcpmMethod = mediaShowEcpm.getClass().getMethod("getEcpm");
                                Object ecpmObj = getEcpmMethod.invoke(mediaShowEcpm);

                                // 尝试解析ecpm值
                                double ecpmValue = 0;
                                Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频ecpm原始值: %s, 类型: %s", ecpmObj, ecpmObj != null ? ecpmObj.getClass().getName() : "null"));
                                if (ecpmObj instanceof Double) {
                                    ecpmValue = (Double) ecpmObj;
                                } else if (ecpmObj instanceof Integer) {
                                    ecpmValue = ((Integer) ecpmObj).doubleValue();
                                } else if (ecpmObj instanceof String) {
                                    ecpmValue = Double.parseDouble((String) ecpmObj);
                                } else if (ecpmObj instanceof Long) {
                                    ecpmValue = ((Long) ecpmObj).doubleValue();
                                }
                                Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频ecpm转换后: %.2f", ecpmValue));

                                // ecpm单位为"分/千次"，除以100000得到"元/次"
                                double perAdsPrice = ecpmValue / 100000.0;
                                // A zero or unconverted ecpm leaves out the price key, rather than
                                // sending 0.
                                if (ecpmValue > 0) {
                                    recordJson.put("广告价格", perAdsPrice);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(adConsts.ADTAG, "穿山甲 获取激励视频ecpm失败", e);
                    }
                }

                // The record is sent once per show callback, with or without a price.
                adConsts.reportAdRecord("穿山甲", recordJson);
            }

            @Override
            public void onAdVideoBarClick() {
                // 更新广告状态
                updateAdStatus("click", null);
                // Click is reported using the id still held by the current request.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频点击");
            }

            @Override
            public void onAdClose() {
                // The close status is reported first, while currentAdId still identifies the
                // request.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频关闭");

                // 更新广告状态
                updateAdStatus("close", null);

                // 清理广告状态
                if (mTTRewardVideoAd != null) {
                    // The close time and id reset happen only if an ad object is still held. If it
                    // was already cleared, for example by a newer request, the id and timestamp
                    // are left alone.
                    mTTRewardVideoAd = null;

                    // 记录关闭时间
                    lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());

                    // 清理当前广告状态
                    currentAdId = null;
                }
            }

            @Override
            public void onVideoComplete() {
                // 更新广告状态
                updateAdStatus("complete", null);
                // Completion is reported before the price lookup, so the status goes out even if
                // the price read fails.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频播放完毕");

                // 获取广告ecpm并上报回调
                double adsPrice = 0;
                // The price stays 0 when the ad object is gone or the reflective read fails, and
                // AdWeightManager then receives 0.
                if (mTTRewardVideoAd != null) {
                    try {
                        MediationRewardManager mediationRewardManager =
                                mTTRewardVideoAd.getMediationManager();
                        if (mediationRewardManager != null) {
                            Method getShowEcpmMethod = mediationRewardManager.getClass().getMethod("getShowEcpm");
                            Object mediaShowEcpm = getShowEcpmMethod.invoke(mediationRewardManager);

                            if (mediaShowEcpm != null) {
                                Method getEcpmMethod = mediaShowEcpm.getClass().getMethod("getEcpm");
                                Object ecpmObj = getEcpmMethod.invoke(mediaShowEcpm);

                                double ecpm = 0;
                                // The same type conversion as the pre-show check, but the raw ecpm
                                // is passed on without dividing by 100000, unlike the show record.
                                if (ecpmObj instanceof Double) {
                                    ecpm = (Double) ecpmObj;
                                } else if (ecpmObj instanceof Integer) {
                                    ecpm = ((Integer) ecpmObj).doubleValue();
                                } else if (ecpmObj instanceof String) {
                                    ecpm = Double.parseDouble((String) ecpmObj);
                                } else if (ecpmObj instanceof Long) {
                                    ecpm = ((Long) ecpmObj).doubleValue();
                                }

                                // 上报原始ecpm值
                                adsPrice = ecpm;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(adConsts.ADTAG, "穿山甲 获取ecpm失败", e);
                    }
                }

                // 上报广告成功
                AdWeightManager.getInstance().reportAdSuccess(adProvider.csj, adsPrice);

                // AndroidInterface成功回调
                AndroidInterface instance = AndroidInterface.getInstance();
                // Success is reported to AndroidInterface on completion, not on reward
                // verification, under the type stored when the request started.
                if (instance != null) {
                    instance.onAdSuccess(currentAdType);
                }
            }

            @Override
            public void onVideoError() {
                // Playback errors are only logged. No status report, failure callback or state
                // reset happens here.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频播放错误");
            }

            // The legacy reward-verify callback does nothing. The newer onRewardArrived only logs.
            @Override
            public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int verifyCode, String verifyMsg) {
            }

            @Override
            public void onSkippedVideo() {
                // 更新广告状态
                updateAdStatus("skip", null);
                // A skip is reported both to adConsts and to AndroidInterface, under the stored ad
                // type.
                Log.d(adConsts.ADTAG, "穿山甲 激励视频被跳过");

                // AndroidInterface跳过回调
                AndroidInterface instance = AndroidInterface.getInstance();
                if (instance != null) {
                    instance.onAdSkipped(currentAdType);
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // The reward flag is logged only. The caller's success signal comes from
                // onVideoComplete.
                Log.d(adConsts.ADTAG, String.format("穿山甲 激励视频奖励到账, isRewardValid=%b", isRewardValid));
            }
        };

        /**
         * 获取激励视频类型
         *
         * @param type 激励视频类型
         * @return 激励视频类型
         */
        private String getRewardAdType(int type) {
            // Maps the SDK's reward-video type code to a log label. Codes other than 0 to 3 become
            // "未知类型".
            switch (type) {
                case 0:
                    return "普通激励视频";
                case 1:
                    return "Playable激励视频";
                case 2:
                    return "纯Playable";
                case 3:
                    return "直播流";
                default:
                    return "未知类型";
            }
        }

        /**
         * 生成用于日志的用户信息，隐藏token
         *
         * @param userInfo 用户信息
         * @return 日志用字符串
         */
        private String safeUserInfo(JSONObject userInfo) {
            // A null input is logged as the text "null" instead of failing.
            if (userInfo == null) {
                return "null";
            }
            // Copies into a new HashMap so masking the token does not change the caller's object.
            // For example, {"user_id":"7","token":"abc"} is logged with token "***" while the
            // original keeps "abc".
            JSONObject copy = new JSONObject(new HashMap<>(userInfo));
            if (copy.containsKey("token")) {
                copy.put("token", "***");
            }
            return copy.toJSONString();
        }
    }

    /**
     * 穿山甲插屏广告管理器
     * 负责管理穿山甲广告的加载、展示、状态跟踪等功能
     */
    private class InterstitialAdHelper {
        /**
         * Non-null while an interstitial is loaded or showing. A non-null value blocks new
         * interstitial requests and stops handleInterstitialAd from taking a second ad.
         */
        private TTFullScreenVideoAd mTTFullScreenVideoAd; // 穿山甲全屏视频广告对象
        /**
         * Parsed from userInfoStr for status reports only. The show record reads its user ids from
         * shared preferences instead.
         */
        private JSONObject currentUserInfo;
        private String userInfoStr; // 用户信息原始字符串
        /**
         * A new UUID per accepted load. It is the creative id, the record uuid and the status id,
         * and it is not cleared on close.
         */
        private String uuid;

        public InterstitialAdHelper() {
        }

        /**
         * 上报广告状态
         *
         * @param status 广告状态 (close:广告关闭, complete:广告播放完毕, skip:广告跳过, click:广告点击, downloaded:下载完成, installed:安装成功)
         * @param extra  额外参数
         */
        public void updateAdStatus(String status, JSONObject extra) {
            // The same merge rule as the rewarded helper: extra keys override "userId" and
            // "token".
            JSONObject paramsJson = new JSONObject();
            // 注入用户信息
            if (currentUserInfo != null) {
                paramsJson.put("userId", currentUserInfo.getString("user_id"));
                paramsJson.put("token", currentUserInfo.getString("token"));
            }
            // 合并额外参数
            if (extra != null) {
                paramsJson.putAll(extra);
            }
            adConsts.reportAdStatus("穿山甲", uuid, status, paramsJson);
        }

        /**
         * 加载插屏广告
         *
         * @param userInfoStr 用户信息（JSON格式字符串）
         */
        public void loadInterstialAds(String userInfoStr) {
            // The string is stored and parsed before the busy check, so a request that is then
            // skipped still replaces the user info used by status reports on an ad already
            // showing.
            this.userInfoStr = userInfoStr;
            
            // 解析userInfoStr为JSONObject用于状态上报
            try {
                // A parse failure is logged and leaves currentUserInfo null, so status reports
                // carry only their extra fields.
                this.currentUserInfo = JSON.parseObject(userInfoStr);
            } catch (Exception e) {
                Log.d(adConsts.ADTAG, "穿山甲 解析插屏广告userInfo失败: " + e.getMessage());
                this.currentUserInfo = null;
            }

            // 防止重复播放
            if (mTTFullScreenVideoAd != null || rewardAd.mTTRewardVideoAd != null) {
                // No new interstitial is requested while either an interstitial or a rewarded ad
                // object is held.
                return;
            }

            // The new uuid is made only after the busy check, so a skipped request does not change
            // the id of the ad on screen.
            uuid = UUID.randomUUID().toString();
            Log.d(adConsts.ADTAG, String.format("穿山甲 加载插屏广告, uuid=%s", uuid));

            // The slot id comes from the configuration path 广告配置 → 广告位 → 插屏 → csj. A missing level
            // throws here, and the exception propagates to the caller of showInterAd.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(Constants.getConfig("广告配置").getJSONObject("广告位").getJSONObject("插屏").getString("csj")) // 穿山甲代码位ID
                    .setOrientation(1)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .setCreativeId(uuid)
                    .build();

            // This uses the shared context. The load and cache callbacks both go to
            // handleInterstitialAd, which is guarded against taking two ads.
            TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(adSlot, mFullScreenVideoListener);
        }

        /**
         * 处理插屏广告加载结果
         */
        private TTAdNative.FullScreenVideoAdListener mFullScreenVideoListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(adConsts.ADTAG, String.format("穿山甲 插屏广告加载失败, code=%d, msg=%s", code, message));
                // Only the held ad object is cleared. No status, weight or AndroidInterface
                // failure report is made for interstitial load errors.
                handleInterstitialError(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告加载成功");
                // Whichever of load or cache arrives first is shown, and the other is ignored by
                // the guard in handleInterstitialAd.
                handleInterstitialAd(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告缓存成功 (deprecated)");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告缓存成功");
                handleInterstitialAd(ad);
            }
        };

        /**
         * 穿山甲下载监听
         */
        private TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress is logged only. Download status is reported just on finish and install.
                Log.d(adConsts.ADTAG, String.format("穿山甲 插屏广告下载中, currBytes=%d, totalBytes=%d", currBytes, totalBytes));
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告下载暂停");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告下载失败");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告下载完成");
                // Finish reports file name as "s", app name as "s1" and total size as "l", through
                // updateAdStatus with the current uuid.
                JSONObject extra = JSON.parseObject("{}");
                extra.put("s", fileName);
                extra.put("s1", appName);
                extra.put("l", totalBytes);
                updateAdStatus("downloaded", extra);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告安装成功");
                // Install reports the same "s" and "s1" keys as download finish, without a size.
                JSONObject extra = JSON.parseObject("{}");
                extra.put("s", fileName);
                extra.put("s1", appName);
                updateAdStatus("installed", extra);
            }
        };

        /**
         * 穿山甲视频监听
         */
        private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // The record uses shared-preference ids rather than the parsed user info. The
                // price is added only when the reflective ecpm read gives a positive value.
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告展示");

                // 广告展示上报：广告平台 + 插屏 + 广告价格 + 用户信息
                JSONObject recordJson = JSON.parseObject("{}");
                recordJson.put("uuid", uuid);
                recordJson.put("adType", "插屏");
                recordJson.put("adProvider", adProvider.csj.name());
                // context is dereferenced here, so it must be non-null when this callback fires.
                recordJson.put("apk", context.getPackageName());
                recordJson.put("userId", SharedPreferencesHelper.getSharedPreference("userId", ""));
                recordJson.put("appUserId", SharedPreferencesHelper.getSharedPreference("appUserId", ""));

                // 尝试获取穿山甲插屏广告ecpm，使用反射方式调用
                if (mTTFullScreenVideoAd != null) {
                    // A failure in the reflective lookup only drops the price. The record below is
                    // still sent.
                    try {
                        MediationFullScreenManager mediationFullScreenManager =
                                mTTFullScreenVideoAd.getMediationManager();
                        if (mediationFullScreenManager != null) {
                            // 使用Reflection方式调用穿山甲SDK的API
                            Method getShowEcpmMethod = mediationFullScreenManager.getClass().getMethod("getShowEcpm");
                            Object mediaShowEcpm = getShowEcpmMethod.invoke(mediationFullScreenManager);

                            if (mediaShowEcpm != null) {
                                Method getEcpmMethod = mediaShowEcpm.getClass().getMethod("getEcpm");
                                Object ecpmObj = getEcpmMethod.invoke(mediaShowEcpm);

                                // 尝试解析ecpm值
                                double ecpmValue = 0;
                                Log.d(adConsts.ADTAG, String.format("穿山甲 插屏广告ecpm原始值: %s, 类型: %s", ecpmObj, ecpmObj != null ? ecpmObj.getClass().getName() : "null"));
                                if (ecpmObj instanceof Double) {
                                    ecpmValue = (Double) ecpmObj;
                                } else if (ecpmObj instanceof Integer) {
                                    ecpmValue = ((Integer) ecpmObj).doubleValue();
                                } else if (ecpmObj instanceof String) {
                                    ecpmValue = Double.parseDouble((String) ecpmObj);
                                } else if (ecpmObj instanceof Long) {
                                    ecpmValue = ((Long) ecpmObj).doubleValue();
                                }
                                Log.d(adConsts.ADTAG, String.format("穿山甲 插屏广告ecpm转换后: %.2f", ecpmValue));

                                // ecpm单位为"分/千次"，除以100000得到"元/次"
                                double perAdsPrice = ecpmValue / 100000.0;
                                // As with rewarded ads, the price is sent as ecpm / 100000 and
                                // left out when the ecpm is not positive.
                                if (ecpmValue > 0) {
                                    recordJson.put("广告价格", perAdsPrice);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(adConsts.ADTAG, "穿山甲 获取插屏广告ecpm失败", e);
                    }
                }

                adConsts.reportAdRecord("穿山甲", recordJson);
            }

            @Override
            public void onAdVideoBarClick() {
                // 更新广告状态
                updateAdStatus("click", null);
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告点击");
            }

            @Override
            public void onAdClose() {
                // After reporting, the SDK mediation object is destroyed and the held ad is
                // cleared, which frees the helper for the next interstitial.
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告关闭");

                // 更新广告状态
                updateAdStatus("close", null);

                // 清理广告状态
                if (mTTFullScreenVideoAd != null && mTTFullScreenVideoAd.getMediationManager() != null) {
                    // 销毁广告
                    mTTFullScreenVideoAd.getMediationManager().destroy();
                }

                // Cleared even when there was no mediation manager to destroy, so the busy check
                // in loadInterstialAds always releases on close.
                mTTFullScreenVideoAd = null;

                // 设置最后关闭时间
                lastInterCloseTime = System.currentTimeMillis();
            }

            @Override
            public void onVideoComplete() {
                // 更新广告状态
                updateAdStatus("complete", null);
                // Completion and skip also stamp lastInterCloseTime, so the time can update before
                // the ad is actually closed.
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告播放完毕");

                // 设置最后关闭时间
                lastInterCloseTime = System.currentTimeMillis();
            }

            @Override
            public void onSkippedVideo() {
                // 更新广告状态
                updateAdStatus("skip", null);
                // A skip reports its status and updates the close time, but does not clear the
                // held ad.
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告被跳过");

                // 设置最后关闭时间
                lastInterCloseTime = System.currentTimeMillis();
            }

            // Playback errors are only logged and do not release the held ad.
            public void onVideoError() {
                Log.d(adConsts.ADTAG, "穿山甲 插屏视频播放错误");
            }
        };

        private void handleInterstitialAd(TTFullScreenVideoAd ad) {
            // Ignores a second delivery of an ad, for example cache after load, so only one
            // interstitial is attached and shown.
            if (mTTFullScreenVideoAd != null) {
                return;
            }
            mTTFullScreenVideoAd = ad;
            // Listeners are attached before showing, so the show, close and download events of
            // this ad reach the handlers above.
            ad.setFullScreenVideoAdInteractionListener(mFullScreenVideoAdInteractionListener);
            ad.setDownloadListener(downloadListener);
            showInterstitialAd();
        }

        /**
         * 显示插屏广告
         */
        private void showInterstitialAd() {
            // Guards against a call made after the ad was cleared.
            if (mTTFullScreenVideoAd == null) {
                Log.d(adConsts.ADTAG, "穿山甲 插屏广告未准备好");
                return;
            }

            // 优先使用当前上下文所在的Activity展示，否则使用主Activity
            Activity activity;
            // An Activity context is used for display. Otherwise, for example with an application
            // context, the main activity is used, with the same custom scene label either way.
            if (context instanceof Activity) {
                activity = (Activity) context;
                mTTFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_general");
            } else {
                activity = GeneralApplication.mainActivity;
                mTTFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_general");
            }

        }

        /**
         * 处理插屏广告错误
         *
         * @param code    错误码
         * @param message 错误信息
         */
        private void handleInterstitialError(int code, String message) {
            Log.d(adConsts.ADTAG, String.format("穿山甲 插屏广告错误, code=%d, msg=%s", code, message));

            // Clearing here keeps a failed load from blocking later interstitial requests.
            if (mTTFullScreenVideoAd != null) {
                mTTFullScreenVideoAd = null;
            }
        }
    }

    // ===========================================
    // 获取器方法
    // ===========================================

    @Override
    public long getLastCloseAdTime(String slotId) {
        // Returns the last recorded rewarded close or error time for the slot, or 0 if none has
        // been recorded.
        return lastRewardCloseTime.containsKey(slotId) ? lastRewardCloseTime.get(slotId) : 0;
    }

    @Override
    public boolean canShowInterAd() {
        try {
            // Any exception while walking the configuration path, such as a missing section, gives
            // false instead of propagating.
            String channelPos = Constants.getConfig("广告配置").getJSONObject("广告位").getJSONObject("插屏").getString("csj");
            return !TextUtils.isEmpty(channelPos);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setContext(Context context) {
        // Stored as given, null included. This context is used for every later SDK load and for
        // display when it is an Activity.
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

}
