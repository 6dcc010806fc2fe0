/*
 * Shows one ad network's splash, rewarded-video and interstitial ads through a single lazily
 * created singleton that callers reach via getInstance. Reward and interstitial requests are
 * delegated to two inner helpers; each builds an SDK ad object with a listener, loads it, and
 * shows it as soon as the load callback arrives. Listener events are reported to the ad-status and
 * ad-record reporters and to the weight manager, and results are forwarded to the JS bridge. Both
 * helpers also stamp close times into the outer fields, which the getters expose for spacing out
 * ads. SDK callbacks rely on context having been set, either by setContext or by a first
 * showSplash call.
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
import com.zenvitor.app.config.ylh.activities.YlhSplashActivity;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 优量汇广告管理器
 */
public class ylhAdManager implements adManagerIntf {

    /**
     * Shared by both helpers: the reward ad is constructed with it and both impression records
     * read its package name, so it must be set before those callbacks run.
     */
    private Context context;

    // 记录广告关闭时间
    private Map<String, Long> lastRewardCloseTime = new HashMap<>();
    /**
     * Stamped in milliseconds by the interstitial destroyAd, which runs on close, on each load
     * error and on each retry, so it moves on failures as well as after a shown ad.
     */
    private long lastInterCloseTime = 0;

    /**
     * Non-static inner helpers, so they read context and write the close-time fields of this
     * singleton.
     */
    public RewardVideoHelper rewardAd = new RewardVideoHelper();
    public InterstitialHelper fullVideoAd = new InterstitialHelper();

    @Override
    public long getLastInterCloseTime() {
        return lastInterCloseTime;
    }

    /**
     * The holder class is only initialized on the first getInstance call, so the singleton is
     * created lazily and once under the JVM's class-initialization rules.
     */
    static class adsManagerHolder {
        private static ylhAdManager _instance = new ylhAdManager();
    }

    public static adManagerIntf getInstance() {
        return adsManagerHolder._instance;
    }

    /**
     * Falls back to the main activity as context before the slot check, so even a call with an
     * empty slot can fill in a missing context.
     */
    @Override
    public void showSplash(String slotId) {
        if (this.context == null) {
            this.context = GeneralApplication.mainActivity;
        }
        // A null or empty slot id starts nothing and reports nothing to the caller.
        if (slotId == null || slotId.isEmpty())
            return;

        // 直接启动开屏广告Activity
        Intent intent = new Intent(GeneralApplication.getAppContext(), YlhSplashActivity.class);
        intent.putExtra("extra_ad_slot_id", slotId);
        // Launched from the main activity; the splash activity is expected to read the slot id
        // from the "extra_ad_slot_id" extra.
        GeneralApplication.mainActivity.startActivity(intent);
    }

    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
        rewardAd.showRewardAd(adsId, rewardName, userInfo, "REWARDED");
    }

    @Override
    public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adType) {
        rewardAd.showRewardAd(adsId, rewardName, userInfo, adType);
    }

    /**
     * The user info arrives as a raw JSON string here and is parsed by the helper, not by this
     * class.
     */
    @Override
    public void showInterAd(String userInfoStr) {
        fullVideoAd.loadInterstialAds(userInfoStr);
    }

    /**
     * Returns 0 for a slot that has never been requested, otherwise the last time its reward ad
     * was destroyed or failed.
     */
    @Override
    public long getLastCloseAdTime(String adsId) {
        return lastRewardCloseTime.containsKey(adsId) ? lastRewardCloseTime.get(adsId) : 0;
    }

    @Override
    public boolean canShowInterAd() {
        // Any missing key in the config chain throws and yields false, as does an empty id;
        // loadInterstialAds reads the same path to get its slot id.
        try {
            return !TextUtils.isEmpty(
                    Constants.getConfig("广告配置")
                            .getJSONObject("广告位")
                            .getJSONObject("插屏")
                            .getString("ylh"));
        } catch (Exception e) {
            return false;
        }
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
     * 优量汇激励视频广告
     */
    public class RewardVideoHelper {
        /**
         * Only bounds the counter in handleRewardError; no reload is scheduled from it.
         */
        private static final int MAX_RETRY_COUNT = 3;

        private RewardVideoAD mRewardVideoAD;
        /**
         * Key for lastRewardCloseTime; it is set before the user info is validated, so a rejected
         * request still becomes the slot that destroyAd stamps.
         */
        private String currentAdsId = "";
        private String currentAdType = "REWARDED";
        private boolean mIsLoadSuccess = false;
        private int mRetryCount = 0;

        /**
         * A fresh UUID per accepted request, used as the report id; non-null means a request is in
         * flight, which is how a repeated showRewardAd knows to clean up first.
         */
        private String currentAdId;
        private String currentRewardName;
        private JSONObject currentUserInfo;

        /* SDK事件触发状态同步函数*/
        public void updateAdStatus(String status, JSONObject extras) {
            // User id and token go in first and extras are merged after them, so caller extras
            // with the same keys override them.
            JSONObject finalExtras = new JSONObject();
            if (currentUserInfo != null) {
                finalExtras.put("userId", currentUserInfo.getString("user_id"));
                finalExtras.put("token", currentUserInfo.getString("token"));
            }
            if (extras != null) {
                finalExtras.putAll(extras);
            }

            adConsts.reportAdStatus("优量汇", currentAdId, status, finalExtras);
        }

        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo) {
            showRewardAd(adsId, rewardName, userInfo, "REWARDED");
        }

        public void showRewardAd(String adsId, String rewardName, JSONObject userInfo, String adTypeStr) {
            Log.d(adConsts.ADTAG,
                    String.format("优量汇 广告显示视频激励, 广告名称=%s, 广告ID=%s, 用户信息=%s, 广告类型=%s", rewardName, adsId,
                            userInfo == null ? "null" : userInfo.toJSONString(), adTypeStr));
            // Set before validation, so the destroyAd run for a previous request stamps the new
            // slot's close time, not the old one's.
            this.currentAdsId = adsId;

            String user_id = userInfo == null ? null : userInfo.getString("user_id");
            String token = userInfo == null ? null : userInfo.getString("token");
            Log.d(adConsts.ADTAG, String.format("优量汇 user_id: %s, token: %s", user_id, token));

            // 支持二次调用，若currentAdId不为空，先清理
            if (this.currentAdId != null) {
                Log.d(adConsts.ADTAG, "优量汇 发现currentAdId未清理, 先清理后继续加载: " + this.currentAdId);
                // Only drops the old ad reference and stamps a close time; the old request's
                // listener can still fire afterwards.
                destroyAd();
            }

            // A null user info or an empty user_id or token rejects the request; JS gets
            // onAdFailed with the caller's type and nothing is loaded.
            if (userInfo == null || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token)) {
                Log.d(adConsts.ADTAG,
                        String.format("优量汇 广告参数不合法, userInfo: %s, user_id: %s, token: %s", userInfo, user_id, token));
                // 参数异常时也通知 JS 广告播放失败
                AndroidInterface intf = AndroidInterface.getInstance();
                if (intf != null) {
                    intf.onAdFailed(adTypeStr, "广告参数不合法");
                }
                return;
            }

            this.currentUserInfo = userInfo;
            Log.d(adConsts.ADTAG, String.format("优量汇 展示视频激励, 广告ID=%s, 广告名称=%s, 用户信息=%s", adsId, rewardName, userInfo.toJSONString()));

            // The UUID is created only after validation, so a rejected request leaves currentAdId
            // null.
            this.currentAdId = UUID.randomUUID().toString();
            this.currentRewardName = rewardName;
            this.mIsLoadSuccess = false;
            this.currentAdType = adTypeStr; // 保存广告类型
            Log.d(adConsts.ADTAG, String.format("优量汇 广告类型=%s", this.currentAdType));

            // 构造激励视频广告对象，加载成功后直接展示
            this.mRewardVideoAD = new RewardVideoAD(context, adsId, new RewardVideoADListener() {
                // Callbacks read the helper fields at call time, so they see whatever request is
                // current when they fire.
                @Override
                public void onADLoad() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频加载成功");
                    // A request dropped by destroyAd while this ad loaded has no ad object left.
                    if (mRewardVideoAD == null) {
                        return;
                    }
                    // 0: 激励视频, 1: 激励浏览
                    if (mRewardVideoAD.getRewardAdType() == 0) {
                        Log.d(adConsts.ADTAG,
                                String.format("优量汇 eCPMLevel=%s, ECPM=%s, video duration=%s, request_id=%s",
                                        mRewardVideoAD.getECPMLevel(), mRewardVideoAD.getECPM(),
                                        mRewardVideoAD.getVideoDuration(),
                                        mRewardVideoAD.getExtraInfo().get("request_id")));
                    } else if (mRewardVideoAD.getRewardAdType() == 1) {
                        Log.d(adConsts.ADTAG, String.format("优量汇 eCPMLevel=%s, ECPM=%s, request_id=%s",
                                mRewardVideoAD.getECPMLevel(), mRewardVideoAD.getECPM(),
                                mRewardVideoAD.getExtraInfo().get("request_id")));
                    }
                    mIsLoadSuccess = true;
                    // A successful load resets the failure counter, so the fourth-failure destroy
                    // in handleRewardError needs failures with no success in between.
                    mRetryCount = 0;
                    
                    // 判断广告ecpm是否满足需求
                    int ecpm = mRewardVideoAD.getECPM();// 分/千次
                    // The eCPM is in fen per thousand views, so dividing by 100 and then by 1000
                    // gives yuan per view; for example 800 gives 0.008 and is rejected, while 1500
                    // gives 0.015 and is shown, which puts the cutoff at an eCPM of 1000.
                    double actualPrice = ecpm / 100000.0;  // 单位：元/次
                    if (actualPrice < 0.01) {
                        Log.d(adConsts.ADTAG, String.format("优量汇 广告ecpm过低(%d分/千次，单次%.4f元)，不播放", ecpm, actualPrice));
                        // Runs before the JS callback; the ad is never shown, and the slot's close
                        // time is stamped.
                        destroyAd();  // 清理广告状态
                        // 价格过低，回调 JS 失败
                        AndroidInterface androidIntf = AndroidInterface.getInstance();
                        if (androidIntf != null) {
                            androidIntf.onAdFailed(currentAdType, "广告价格过低");
                        }
                        return;
                    }

                    // 只有广告对象有效时才调用showAD
                    if (mRewardVideoAD != null && mRewardVideoAD.isValid()) {
                        // Showing happens here, straight from the load callback; no other path
                        // shows a reward ad.
                        mRewardVideoAD.showAD();
                    }
                }

                @Override
                public void onVideoCached() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频缓存完成");
                }

                @Override
                public void onADShow() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频展示");
                    // The impression record carries the request UUID, the slot and the price in
                    // yuan; user id and token fall back to empty strings so the keys are always
                    // present.
                    JSONObject extras = JSON.parseObject("{}");
                    extras.put("uuid", currentAdId);
                    extras.put("adType", "视频激励");
                    extras.put("adProvider", adProvider.ylh.name());
                    extras.put("slotId", adsId);
                    extras.put("apk", context.getPackageName());
                    if (currentUserInfo != null) {
                        extras.put("userId", currentUserInfo.getString("user_id"));
                        extras.put("token", currentUserInfo.getString("token"));
                    } else {
                        extras.put("userId", "");
                        extras.put("token", "");
                    }
                    if (mRewardVideoAD != null) {
                        extras.put("广告价格", mRewardVideoAD.getECPM() / 100000.0);// 分 转 成 元
                    }
                    // 上报记录（AdRecord）
                    adConsts.reportAdRecord("优量汇", extras);
                }

                @Override
                public void onADExpose() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频曝光");
                }

                @Override
                public void onADClick() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频点击");
                    // Reported under currentAdId, so a click from a request that was already
                    // dropped is reported with a null id.
                    updateAdStatus("click", null);
                }

                @Override
                public void onVideoComplete() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频播放完成");
                    // Completion is reported as status, as a weight-manager success with the eCPM,
                    // and as JS onAdSuccess; the later close still sends its own JS event.
                    updateAdStatus("complete", null);

                    // 上报广告权重管理器成功
                    if (mRewardVideoAD != null) {
                        AdWeightManager.getInstance().reportAdSuccess(adProvider.ylh, mRewardVideoAD.getECPM());
                    }

                    // 回调 JS 成功
                    AndroidInterface androidIntf = AndroidInterface.getInstance();
                    if (androidIntf != null) {
                        androidIntf.onAdSuccess(currentAdType);
                    }
                }

                @Override
                public void onADClose() {
                    Log.d(adConsts.ADTAG, "优量汇 激励视频关闭");
                    // The status is reported before destroyAd, which clears currentAdId; reversing
                    // the two would report the close with a null id.
                    updateAdStatus("close", null);

                    // 关闭时回调 JS 关闭事件
                    AndroidInterface androidIntf = AndroidInterface.getInstance();
                    if (androidIntf != null) {
                        // onAdSkipped is sent on every close, including after a completed video,
                        // so JS sees the skip event after the success event.
                        androidIntf.onAdSkipped(currentAdType);
                    }
                    // 无论是否播放完成，关闭事件触发也必须销毁广告对象并清理状态，允许下一次继续播放
                    destroyAd();
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    // The reward callback only logs; success is signalled to JS from
                    // onVideoComplete instead.
                    Log.d(adConsts.ADTAG, String.format("优量汇 激励视频奖励发放，参数=%s", map));
                }

                @Override
                public void onError(AdError adError) {
                    Log.d(adConsts.ADTAG,
                            String.format("优量汇 激励视频加载失败, code=%d, msg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                    // Failed attempts also stamp the close time, so getLastCloseAdTime covers
                    // errors.
                    lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());

                    // 显示Toast
                    Context appContext = GeneralApplication.getAppContext();
                    // The toast uses the application context, so it does not depend on the
                    // activity stored in context.
                    Toast toast = Toast.makeText(appContext, "获取视频激励错误 错误信息：" + adError.getErrorMsg(),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // 上报失败状态
                    updateAdStatus("error", null);
                    // Clearing currentAdId stops the next showRewardAd from running destroyAd.
                    currentAdId = null;

                    // 通知广告权重管理器失败
                    AdWeightManager.getInstance().reportAdFail(adProvider.ylh);

                    // 通知核心代码广告播放失败
                    AndroidInterface androidIntf = AndroidInterface.getInstance();
                    // JS receives the adType saved for this request, not a fixed value.
                    if (androidIntf != null) {
                        androidIntf.onAdFailed(currentAdType, "广告加载失败: " + adError.getErrorMsg());
                    }
                    // handleRewardError only counts attempts and never reloads. On every fourth
                    // consecutive failure it also destroys the ad.
                    handleRewardError(adError.getErrorCode(), adError.getErrorMsg());
                }
            });
            this.mRewardVideoAD.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    Log.i(adConsts.ADTAG, "优量汇 onComplainSuccess");
                }
            });

            // Server-side verification carries the validated user_id, which the check above
            // guarantees is non-empty here.
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData("APP's custom data")
                    .setUserId(userInfo.getString("user_id"))
                    .build();
            mRewardVideoAD.setServerSideVerificationOptions(options);
            // Loading is asynchronous; showRewardAd returns before any listener callback runs.
            mRewardVideoAD.loadAD();
        }

        private void handleRewardError(int errorCode, String errorMsg) {
            Log.e(adConsts.ADTAG, String.format("优量汇 Reward ad error, code=%d, msg=%s", errorCode, errorMsg));

            // Counts 1, 2, 3 on the first three failures; a fourth resets the count to 0 and calls
            // destroyAd.
            if (mRetryCount < MAX_RETRY_COUNT) {
                mRetryCount++;
                Log.d(adConsts.ADTAG, String.format("优量汇 重试加载激励视频, count=%d", mRetryCount));
            } else {
                mRetryCount = 0;
                destroyAd(); // 彻底失败时销毁广告对象
            }
        }

        /**
         * This is called on close, low price, final error and a repeated request. It
         * always stamps currentAdsId's close time, even if nothing loaded.
         */
        public void destroyAd() {
            Log.d(adConsts.ADTAG, "优量汇 清理激励视频广告状态, currentAdId=" + this.currentAdId);
            this.currentAdId = null;
            if (mRewardVideoAD != null) {
                // Only the reference is dropped; unlike the interstitial destroyAd, no SDK destroy
                // call is made.
                mRewardVideoAD = null;
            }
            // Keyed by the last requested slot, which getLastCloseAdTime reads back.
            lastRewardCloseTime.put(currentAdsId, System.currentTimeMillis());
            Log.d(adConsts.ADTAG, "优量汇 激励视频广告状态已清理");
        }
    }

    /**
     * 优量汇插屏视频广告
     */
    private class InterstitialHelper {
        /**
         * With the 2000 ms step in handleInterstitialError, this allows three reloads spaced 2, 4
         * and 6 seconds after each failure.
         */
        private static final int MAX_RETRY_COUNT = 3;

        /**
         * Null means no request is active; loadInterstialAds only starts a new load in that state,
         * which is why every retry destroys the ad first.
         */
        private UnifiedInterstitialAD mUnifiedInterstitialAD;
        private boolean mIsLoadSuccess = false;
        private int mRetryCount = 0;

        /**
         * Kept as the raw string so a delayed retry can call loadInterstialAds again with the same
         * input.
         */
        private String userInfoStr;
        private String uuid;
        private String currentAdSlotId;
        private JSONObject currentUserInfo;

        /* SDK事件触发状态同步函数*/
        public void updateAdStatus(String status, JSONObject extras) {
            JSONObject finalExtras = new JSONObject();
            if (currentUserInfo != null) {
                finalExtras.put("userId", currentUserInfo.getString("user_id"));
                finalExtras.put("token", currentUserInfo.getString("token"));
            }
            if (extras != null) {
                finalExtras.putAll(extras);
            }
            // Reported under the interstitial's own uuid, which destroyAd clears, so status must
            // be sent before destroying.
            adConsts.reportAdStatus("优量汇", uuid, status, finalExtras);
        }

        public void loadInterstialAds(final String userInfo) {
            // The SDK work below runs only on the main thread; other threads re-post the same call
            // to the main looper and return.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Log.d(adConsts.ADTAG, "优量汇 loadInterstialAds 不在主线程，切换到主线程");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstialAds(userInfo);
                    }
                });
                return;
            }
            this.userInfoStr = userInfo;
            try {
                // Unparseable input is logged and leaves currentUserInfo null, so reports go out
                // without a user id or token rather than failing the load.
                this.currentUserInfo = JSON.parseObject(userInfo);
            } catch (Exception e) {
                Log.d(adConsts.ADTAG, "优量汇 解析插屏广告userInfo失败: " + e.getMessage());
                this.currentUserInfo = null;
            }

            // There are three cases: with no ad object a new load starts, with a loaded ad it is
            // shown again, and with a load still pending the call does nothing.
            if (mUnifiedInterstitialAD == null) {
                try {
                    // A new uuid is made per load attempt, including each retry, so every retry is
                    // reported under a different id.
                    this.uuid = UUID.randomUUID().toString();
                    Log.d(adConsts.ADTAG, String.format("优量汇 加载全屏视频广告(插屏), uuid=%s", uuid));
                    mIsLoadSuccess = false;

                    // Any missing config key throws here and is handled by the catch below as
                    // error code -1, which also enters the retry path.
                    this.currentAdSlotId = Constants
                            .getConfig("广告配置")
                            .getJSONObject("广告位")
                            .getJSONObject("插屏")
                            .getString("ylh");
                    Log.d(adConsts.ADTAG, String.format("优量汇 全屏视频广告位ID=%s", currentAdSlotId));
                    Log.d(adConsts.ADTAG, String.format("优量汇 mainActivity=%s", GeneralApplication.mainActivity));

                    mUnifiedInterstitialAD = new UnifiedInterstitialAD(GeneralApplication.mainActivity, currentAdSlotId,
                            new UnifiedInterstitialADListener() {
                                @Override
                                public void onADReceive() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告加载成功");
                                    Log.d(adConsts.ADTAG,
                                            String.format("优量汇 eCPMLevel=%s, ECPM=%s, request_id=%s",
                                                    mUnifiedInterstitialAD.getECPMLevel(),
                                                    mUnifiedInterstitialAD.getECPM(),
                                                    mUnifiedInterstitialAD.getExtraInfo().get("request_id")));
                                    mIsLoadSuccess = true;
                                    mRetryCount = 0;
                                    Log.d(adConsts.ADTAG, "优量汇 准备展示全屏视频广告");
                                    // Shows as soon as the ad is received, against the main
                                    // activity.
                                    mUnifiedInterstitialAD.showFullScreenAD(GeneralApplication.mainActivity);
                                }

                                @Override
                                public void onVideoCached() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告视频缓存完成");
                                }

                                @Override
                                public void onADExposure() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告曝光");
                                    // The impression record includes the eCPM level as well as the
                                    // price in yuan; user id and token are added only when the
                                    // user info parsed.
                                    JSONObject extras = JSON.parseObject("{}");
                                    extras.put("uuid", uuid);
                                    extras.put("adType", "插屏");
                                    extras.put("adProvider", adProvider.ylh.name());
                                    extras.put("slotId", currentAdSlotId);
                                    extras.put("apk", context.getPackageName());

                                    if (mUnifiedInterstitialAD != null) {
                                        extras.put("ecpmLevel", mUnifiedInterstitialAD.getECPMLevel());
                                        extras.put("广告价格", mUnifiedInterstitialAD.getECPM() / 100000.0);// 分 转 成 元
                                    }
                                    if (currentUserInfo != null) {
                                        extras.put("userId", currentUserInfo.getString("user_id"));
                                        extras.put("token", currentUserInfo.getString("token"));
                                    }

                                    // 上报记录（AdRecord）
                                    adConsts.reportAdRecord("优量汇", extras);
                                }

                                @Override
                                public void onADOpened() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告打开");
                                }

                                @Override
                                public void onADClicked() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告点击");
                                    updateAdStatus("click", null);
                                }

                                @Override
                                public void onADLeftApplication() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告离开应用");
                                }

                                @Override
                                public void onADClosed() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告关闭");
                                    // Status first, then destroyAd, which also stamps
                                    // lastInterCloseTime.
                                    updateAdStatus("close", null);
                                    destroyAd();
                                }

                                @Override
                                public void onNoAD(AdError error) {
                                    Log.e(adConsts.ADTAG,
                                            String.format("优量汇 Interstitial ad error, code=%d, msg=%s",
                                                    error.getErrorCode(), error.getErrorMsg()));
                                    // Any no-fill or load error goes through the retry logic,
                                    // which destroys this ad object before rescheduling.
                                    handleInterstitialError(error.getErrorCode(), error.getErrorMsg());
                                }

                                @Override
                                public void onRenderSuccess() {
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告渲染成功");
                                }

                                @Override
                                public void onRenderFail() {
                                    // A render failure only logs; no retry or destroy follows from
                                    // it.
                                    Log.d(adConsts.ADTAG, "优量汇 插屏广告渲染失败");
                                }
                            });

                    // Video in the interstitial autoplays muted.
                    VideoOption videoOption = new VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .build();
                    mUnifiedInterstitialAD.setVideoOption(videoOption);
                    Log.d(adConsts.ADTAG, "优量汇 开始调用 loadFullScreenAD()");
                    mUnifiedInterstitialAD.loadFullScreenAD();
                    Log.d(adConsts.ADTAG, "优量汇 loadFullScreenAD() 调用完成");

                } catch (Exception e) {
                    Log.e(adConsts.ADTAG, "优量汇 插屏广告初始化或加载异常", e);
                    // Initialization errors take the same retry path as SDK errors, with a
                    // synthetic code of -1.
                    handleInterstitialError(-1, e.getMessage());
                }
            } else if (mIsLoadSuccess) {
                Log.d(adConsts.ADTAG, "优量汇 插屏广告已加载，直接展示");
                // Re-shows an ad that is already loaded; the flag is reset by destroyAd, so this
                // does not run after a close.
                mUnifiedInterstitialAD.showFullScreenAD(GeneralApplication.mainActivity);
            }
        }

        public void destroyAd() {
            Log.d(adConsts.ADTAG, "优量汇 清理插屏广告状态, uuid=" + this.uuid);
            this.uuid = null;
            if (mUnifiedInterstitialAD != null) {
                // The SDK object is destroyed before the reference is cleared, unlike the reward
                // helper.
                mUnifiedInterstitialAD.destroy();
                mUnifiedInterstitialAD = null;
            }
            mIsLoadSuccess = false;
            // Stamped on every destroy, including error and retry paths.
            lastInterCloseTime = System.currentTimeMillis();
            Log.d(adConsts.ADTAG, "优量汇 插屏广告状态已清理");
        }

        private void handleInterstitialError(int errorCode, String errorMsg) {
            Log.e(adConsts.ADTAG, String.format("优量汇 Interstitial ad error, code=%d, msg=%s", errorCode, errorMsg));

            // Trace: failures one to three raise the count to 1, 2 and 3 and schedule reloads
            // after 2000, 4000 and 6000 ms; a fourth failure resets the count to 0 and stops; a
            // successful receive also resets it.
            if (mRetryCount < MAX_RETRY_COUNT) {
                mRetryCount++;
                Log.d(adConsts.ADTAG, String.format("优量汇 重试加载插屏广告, count=%d", mRetryCount));
                // 确保在加载失败时，彻底销毁旧的广告对象，然后延迟加载新的广告
                destroyAd();
                // The user info is captured now, so a newer call before the delay elapses does not
                // change what the retry loads with.
                final String finalUserInfo = this.userInfoStr;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstialAds(finalUserInfo);
                    }
                }, 2000 * mRetryCount);
            } else {
                // After the final failure no retry is scheduled, and no JS or weight-manager
                // failure is reported from this helper.
                mRetryCount = 0;
                // 彻底失败时销毁旧的广告对象
                destroyAd();
            }
        }
    }
}
