/*
 * Keeps a static registry of ad provider managers and routes splash, rewarded and interstitial
 * requests to them. initAdManager must run for a provider before any show call can use it, because
 * every show method only looks at providers already in adMgres. showSplash uses the first
 * registered provider that has a splash code. showReward keeps providers whose last close was at
 * least five minutes ago, and showInterAd keeps those whose canShowInterAd is true; both then let
 * AdWeightManager make the weighted pick. Several rejection paths notify the JS side through
 * AndroidInterface.onAdFailed, and getAdTimes and updateAdLastTime persist per-type timestamps in
 * SharedPreferences.
 */
package com.zenvitor.app.adManager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adProvider;
import com.zenvitor.app.adType;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class manager {
    /**
     * Filled only by initAdManager and read by every show method; as a HashMap, its iteration
     * order is not the registration order.
     */
    private static Map<adProvider, adManagerIntf> adMgres = new HashMap<>();

    /**
     * Stored under the ad type's enum name; a new empty object comes back when nothing is stored,
     * so callers can read and put without a null check.
     */
    public static JSONObject getAdTimes(adType type) {
        return (JSONObject) SharedPreferencesHelper.getSharedPreference(type.name(), JSON.parseObject("{}"));
    }

    /**
     * Reward times are nested per key and then per provider, while other types are flat per
     * provider. For example, provider X with type reward and key k1 at time 1000 turns {} into
     * {"k1":{"X":1000}}, while any other type gives {"X":1000}. The whole object is written back
     * each time.
     */
    public static void updateAdLastTime(adProvider ad, adType type, String key) {
        JSONObject jsonObject = getAdTimes(type);
        if (type.equals(adType.reward)) {
            JSONObject tmp = jsonObject.getJSONObject(key);
            if (tmp == null) {
                tmp = JSON.parseObject("{}");
                // Attached to the outer object before it is filled, so the write-back below
                // includes it.
                jsonObject.put(key, tmp);
            }
            tmp.put(ad.name(), System.currentTimeMillis());
            SharedPreferencesHelper.put(type.name(), jsonObject);
        } else {
            // 除了激励，其他全部更新 getAdTimes
            jsonObject.put(ad.name(), System.currentTimeMillis());
            SharedPreferencesHelper.put(type.name(), jsonObject);
        }

    }

    /**
     * Loads "com.zenvitor.app.adManager.<name>AdManager" by reflection and calls its static
     * getInstance(); a provider named foo maps to fooAdManager. Any failure is logged and leaves
     * the provider unregistered, so a later call tries again. For an already registered provider
     * nothing happens and its context is kept.
     */
    public static void initAdManager(adProvider ad, Context context) {
        Log.d(adConsts.ADTAG, "initAdManager() 被调用，平台: " + ad.name());
        // 判断这个管理器有没有实例化过
        if (!adMgres.containsKey(ad)) {
            Log.d(adConsts.ADTAG, "开始初始化 " + ad.name() + " 管理器");
            // 开始初始化
            try {
                Class<?> reflectClass;
                String className = "com.zenvitor.app.adManager." + ad.name() + "AdManager";
                Log.d(adConsts.ADTAG, "尝试加载类: " + className);

                reflectClass = Class.forName(className);
                if (reflectClass != null) {
                    Log.d(adConsts.ADTAG, "成功加载类 " + className);

                    Method m = reflectClass.getDeclaredMethod("getInstance");
                    if (m != null) {
                        Log.d(adConsts.ADTAG, "成功获取getInstance方法，调用中...");

                        // 调用指定的对象的方法
                        adManagerIntf adMgr = (adManagerIntf) m.invoke(null);
                        // 执行初始化
                        adMgr.setContext(context);
                        // Registered only after setContext returns, so show calls never reach a
                        // manager whose context was not set here.
                        adMgres.put(ad, adMgr);

                        Log.d(adConsts.ADTAG, ad.name() + "初始化成功，可以正常使用了");
                    }
                }
            } catch (Exception e) {
                Log.e(adConsts.ADTAG, ad.name() + "初始化失败，请检查", e);
            }
        } else {
            Log.d(adConsts.ADTAG, ad.name() + " 管理器已存在，跳过初始化");
        }
    }

    public static void showSplash() {
        // 展示开屏广告广告
        try {
            // The splash config maps provider enum names to splash ad codes; with no config,
            // nothing is shown.
            JSONObject splash = Constants.getSplashConfig();
            if (splash == null || splash.isEmpty()) {
                return;
            }

            Iterator<Map.Entry<adProvider, adManagerIntf>> ite = adMgres.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<adProvider, adManagerIntf> entry = ite.next();
                adProvider ad = entry.getKey();
                adManagerIntf adMgr = entry.getValue();
                // Only registered providers are considered. The first one with a non-empty code
                // shows the splash and the loop stops, so one call shows at most one splash,
                // chosen in map iteration order rather than config order.
                String adCode = splash.getString(ad.name());
                if (adCode != null && !adCode.isEmpty()) {
                    adMgr.showSplash(adCode);
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception, including one thrown from a provider's showSplash, is logged and
            // swallowed here.
            Log.e(manager.class.getName(), "展示开屏广告失败", e);
        }
    }

    // 日志中隐去token
    private static String withoutToken(JSONObject obj) {
        // Copying into a new map keeps the caller's object intact; only the string built for the
        // log loses the token.
        JSONObject copy = new JSONObject(new HashMap<>(obj));
        copy.remove("token");
        return copy.toJSONString();
    }

    /**
     * config is a JSON string carrying userinfo (with token), rewardName, one ad slot code per
     * provider keyed by enum name, and optional isCheckIn or isBuCheckIn flags. If there is no
     * token, every provider is cooling down, or none is registered, the JS side gets onAdFailed
     * and no ad is requested.
     */
    public static void showReward(String config) {
        // 添加调试日志
        Log.d(adConsts.ADTAG, "showReward 接收到的原始配置长度: " + (config != null ? config.length() : 0));
        JSONObject rewardConfig = JSON.parseObject(config);
        JSONObject userinfo = rewardConfig.getJSONObject("userinfo");
        Log.d(adConsts.ADTAG, "showReward 解析后的userinfo: " + (userinfo != null ? withoutToken(userinfo) : "null"));

        String token = null;
        if (userinfo != null) {
            token = userinfo.getString("token");
        }
        // Only the first 10 characters of the token reach the log.
        Log.d(adConsts.ADTAG, "showReward token: " + (token != null ? token.substring(0, Math.min(10, token.length())) + "..." : "null"));

        if (token == null || token.isEmpty()) {
            Log.d(adConsts.ADTAG, "showReward token为空，拒绝播放广告");
            // 通知 JS 端广告不可用
            AndroidInterface androidInterface = AndroidInterface.getInstance();
            if (androidInterface != null) {
                androidInterface.onAdFailed(getAdTypeFromConfig(config), "用户未登录，请先登录后再观看广告");
            }
            return;
        }

        long ct = System.currentTimeMillis();
        List<adProvider> list = new ArrayList<>();
        Iterator<adProvider> ite = adMgres.keySet().iterator();

        while (ite.hasNext()) {
            adProvider ad = ite.next();
            adManagerIntf mgr = adMgres.get(ad);
            // 上次关闭广告的时间
            Long closeLast = mgr.getLastCloseAdTime(rewardConfig.getString(ad.name()));
            // 1000*60*5 = 300000 ms, a five-minute cool-down: a provider closed 200000 ms ago is
            // excluded, one closed exactly 300000 ms ago is included.
            if (ct - closeLast >= 1000 * 60 * 5) {
                // 冷却已结束的平台进入候选列表
                list.add(ad);
            }
        }

        // Also reached when no provider is registered at all, which reports the same too-frequent
        // message.
        if (list.size() == 0) {
            Log.d(adConsts.ADTAG, "所有广告平台都在冷却中，无法播放广告");
            // 通知 JS 端广告不可用
            AndroidInterface androidInterface = AndroidInterface.getInstance();
            if (androidInterface != null) {
                androidInterface.onAdFailed(getAdTypeFromConfig(config), "广告展示过于频繁，请稍后再试");
            }
            return;
        }

        // 归纳完成，可投放操作了，找到可推荐的列表

        adProvider selected = AdWeightManager.getInstance().selectProvider(list);



        // 激励不判断每日次数上限
        adManagerIntf mgr = adMgres.get(selected);

        Log.d(adConsts.ADTAG, String.format("目标广告管理器：%s， 广告名称：%s，广告位ID：%s",
                mgr != null ? mgr.getClass().getName() : "",
                rewardConfig.getString("rewardName"),
                rewardConfig.getString(selected.name())));

        // 从 config 中判断广告类型（checkIn=签到, buCheckIn=补签）
        String adType = getAdTypeFromConfig(config);

        // Passes the provider's slot code, rewardName, the parsed userinfo with its token, and the
        // type label worked out from the flags.
        if (mgr != null) {
            mgr.showRewardAd(
                    rewardConfig.getString(selected.name()),
                    rewardConfig.getString("rewardName"),
                    rewardConfig.getJSONObject("userinfo"),
                    adType
            );
        } else {
            // 所有广告平台都无法显示
            AndroidInterface androidInterface = AndroidInterface.getInstance();
            if (androidInterface != null) {
                androidInterface.onAdFailed(adType, "没有可用的广告提供商");
            }
        }
    }

    /**
     * 从 config JSON 中获取广告类型
     * 不传字段 = REWARDED（普通激励）
     * isCheckIn = CHECK_IN（签到）
     * isBuCheckIn = MAKEUP（补签）
     */
    private static String getAdTypeFromConfig(String config) {
        try {
            JSONObject rewardConfig = JSON.parseObject(config);
            // isCheckIn is tested first, so a config with both flags true yields CHECK_IN; absent
            // flags read as false.
            if (rewardConfig.getBooleanValue("isCheckIn")) {
                return "CHECK_IN";
            } else if (rewardConfig.getBooleanValue("isBuCheckIn")) {
                return "MAKEUP";
            }
        } catch (Exception e) {
            Log.e(manager.class.getName(), "Failed to parse reward config", e);
        }
        // Reached for a config with neither flag and, after logging, for one that fails to parse.
        return "REWARDED";
    }


    /**
     * 展示插屏广告
     * userinfo 包含 token 字段，未登录时不展示广告
     */
    public static void showInterAd(String userinfo) {
        // 检查是否登录（token 是否为空），只检查 token 字段，不检查 userId
        Log.d(adConsts.ADTAG, "showInterAd 接收到的原始userinfo长度: " + (userinfo != null ? userinfo.length() : 0));
        // Stays null when parsing fails, so a malformed userinfo is rejected by the token check
        // below.
        String token = null;

        try {
            JSONObject userinfoObj = JSON.parseObject(userinfo);
            Log.d(adConsts.ADTAG, "showInterAd 解析后的userinfo: " + (userinfoObj != null ? withoutToken(userinfoObj) : "null"));
            token = userinfoObj != null ? userinfoObj.getString("token") : null;
            Log.d(adConsts.ADTAG, "showInterAd token: " + (token != null ? token.substring(0, Math.min(10, token.length())) + "..." : "null"));
        } catch (Exception e) {
            Log.e(adConsts.ADTAG, "showInterAd 解析userinfo失败", e);
        }

        // Unlike showReward, this rejection returns without calling onAdFailed, and interstitials
        // have no cool-down filter.
        if (token == null || token.isEmpty()) {
            Log.d(adConsts.ADTAG, "showInterAd token为空，拒绝播放广告");
            return;
        }

        // 筛选支持插屏广告的平台
        List<adProvider> available = new ArrayList<>();
        // Providers are filtered only by canShowInterAd; no close-time check applies here.
        for (adProvider ad : adMgres.keySet()) {
            adManagerIntf mgr = adMgres.get(ad);
            if (!mgr.canShowInterAd()) {
                Log.d(adConsts.ADTAG, "平台 " + ad.name() + " 不支持插屏广告，跳过");
                continue;
            }
            available.add(ad);
        }

        if (!available.isEmpty()) {
            // 使用权重选择
            adProvider selected = AdWeightManager.getInstance().selectProvider(available);
            adManagerIntf mgr = adMgres.get(selected);
            Log.d(adConsts.ADTAG, "选择展示插屏广告的平台: " + selected.name() + " (共" + available.size() + "个可用平台)");
            // The chosen manager receives the original userinfo string, not the parsed object.
            mgr.showInterAd(userinfo);
        } else {
            Log.d(adConsts.ADTAG, "没有支持插屏广告的平台");
            // 通知 JS 端广告不可用
            AndroidInterface androidInterface = AndroidInterface.getInstance();
            if (androidInterface != null) {
                // INTERSTITIAL is the type label reported to the JS side, alongside the CHECK_IN,
                // MAKEUP and REWARDED labels from getAdTypeFromConfig.
                androidInterface.onAdFailed("INTERSTITIAL", "没有可用的广告提供商");
            }
        }
    }
}
