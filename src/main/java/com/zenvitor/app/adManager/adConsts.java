/*
 * Posts ad telemetry to a backend whose base URL is the adReport field of the "基础配置" config.
 * reportAdRecord posts a user's ad record to /ads/record, and reportAdStatus posts a uuid/status
 * report to /ads/status. Each method first logs a copy of its payload with the token removed. It
 * then returns without sending when the base URL or the token is empty. Otherwise it posts JSON
 * through httpUtils, with the app package name and the token as headers, and logs the outcome in
 * the callback.
 */
package com.zenvitor.app.adManager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.GeneralApplication;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;
import com.zenvitor.app.utils.httpUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class adConsts {
    /**
     * Log tag for the ad flow, used by this class and by most of manager's logging, so filtering
     * on it shows the whole sequence.
     */
    public static String ADTAG = "广告日志跟踪";

    /**
     * 上报广告明细数据
     * @param adProvider
     * @param userinfo
     */
    public static void reportAdRecord(String adProvider, JSONObject userinfo) {
        // Starts empty, so a null userinfo, or one without a token, ends at the empty-token check
        // below instead of throwing.
        String token = "";
        if (userinfo != null) {
            token = userinfo.getString("token");
        }
        String adReportUrl = "";
        // A missing or failing config only leaves the URL empty; the exception is logged, and the
        // upload is skipped later instead of the exception propagating.
        try {
            JSONObject btConfig = Constants.getConfig("基础配置");
            adReportUrl = btConfig.getString("adReport");
        } catch (Exception e) {
            Log.d(ADTAG, adProvider + " 获取adReport配置失败, err=" + e.getMessage());
        }

        // 日志中不输出完整token
        JSONObject logData = userinfo != null ? new JSONObject(new HashMap<>(userinfo)) : null;
        if (logData != null) {
            logData.remove("token");
        }

        // Logs at most the first 10 characters plus "...": a 16-character token shows its first 10
        // characters, a 4-character token shows whole, and an empty or null token shows 空.
        String tokenPreview = (!TextUtils.isEmpty(token)) ? token.substring(0, Math.min(10, token.length())) + "..." : "空";
        Log.d(ADTAG, String.format("%s 广告记录上报, token=%s, url=%s, data=%s", adProvider, tokenPreview, adReportUrl, logData != null ? logData.toJSONString() : "null"));

        // The log above runs first, so even skipped uploads leave a trace; both guards return
        // before any request is built.
        if (TextUtils.isEmpty(adReportUrl)) {
            Log.d(ADTAG, adProvider + " adReport配置为空，跳过上报");
            return;
        }

        if (TextUtils.isEmpty(token)) {
            Log.d(ADTAG, adProvider + " token为空，跳过上报");
            return;
        }

        // The token travels twice, in the authorization header and inside the JSON body; the
        // target is the configured base URL with /ads/record appended.
        Request request = new Request.Builder()
                .url(adReportUrl + "/ads/record")
                .addHeader("apkname", GeneralApplication.getAppContext().getPackageName())
                .addHeader("authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), userinfo.toJSONString()))
                .build();

        httpUtils.syncRequest(request, new httpUtils.httpCallBack() {
            @Override
            public void resolve(String resp) {
                Log.d(ADTAG, String.format("%s 广告记录上报成功, resp=%s", adProvider, resp));
            }

            @Override
            public void reject(String err) {
                Log.d(ADTAG, String.format("%s 广告记录上报失败, err=%s", adProvider, err));
            }
        });
    }

    /**
     * 上报广告状态
     * @param adProvider
     * @param uuid
     * @param status
     * @param userinfo
     */
    public static void reportAdStatus(String adProvider, String uuid, String status, JSONObject userinfo) {
        String token = "";
        String userId = "";
        if (userinfo != null) {
            token = userinfo.getString("token");
            userId = userinfo.getString("userId");
        }

        // 如果userinfo没有提供token，从SharedPreferences获取
        if (TextUtils.isEmpty(token)) {
            token = (String) SharedPreferencesHelper.getSharedPreference("token", "");
        }

        // 如果userinfo没有提供userId，从SharedPreferences获取
        if (TextUtils.isEmpty(userId)) {
            userId = (String) SharedPreferencesHelper.getSharedPreference("userId", "");
        }

        String adReportUrl = "";

        try {
            JSONObject btConfig = Constants.getConfig("基础配置");
            adReportUrl = btConfig.getString("adReport");
        } catch (Exception e) {
            Log.d(ADTAG, adProvider + " 获取adReport配置失败, err=" + e.getMessage());
        }

        // Body shape: uuid, status, token and userId at top level, plus a data object holding
        // userinfo's remaining fields when any exist. For example, userinfo {token, userId,
        // coin:5} yields data {coin:5}, while a userinfo with only token and userId adds no data
        // key.
        JSONObject data = new JSONObject();
        data.put("uuid", uuid);
        data.put("status", status);
        data.put("token", token);
        data.put("userId", userId);

        // 将userinfo中除token和userId外的其他字段作为data的补充信息
        if (userinfo != null) {
            JSONObject extraData = new JSONObject(new HashMap<>(userinfo));
            extraData.remove("token");
            extraData.remove("userId");
            if (!extraData.isEmpty()) {
                data.put("data", extraData);
            }
        }

        // 日志中不输出完整token
        JSONObject logData = new JSONObject(new HashMap<>(data));
        logData.remove("token");

        String tokenPreview = (!TextUtils.isEmpty(token)) ? token.substring(0, Math.min(10, token.length())) + "..." : "空";
        Log.d(ADTAG, String.format("%s 广告状态上报, token=%s, url=%s, data=%s", adProvider, tokenPreview, adReportUrl, logData.toJSONString()));

        if (TextUtils.isEmpty(adReportUrl)) {
            Log.d(ADTAG, adProvider + " adReport配置为空，跳过上报");
            return;
        }

        // Checked after the SharedPreferences fallback, so a stored token lets status reports
        // through even when userinfo lacks one.
        if (TextUtils.isEmpty(token)) {
            Log.d(ADTAG, adProvider + " token为空，跳过上报");
            return;
        }

        // Posts the merged body, not the raw userinfo, to the base URL plus /ads/status.
        Request request = new Request.Builder()
                .url(adReportUrl + "/ads/status")
                .addHeader("apkname", GeneralApplication.getAppContext().getPackageName())
                .addHeader("authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), data.toJSONString()))
                .build();

        httpUtils.syncRequest(request, new httpUtils.httpCallBack() {
            @Override
            public void resolve(String resp) {
                Log.d(ADTAG, String.format("%s 广告状态上报成功, resp=%s", adProvider, resp));
            }

            @Override
            public void reject(String err) {
                Log.d(ADTAG, String.format("%s 广告状态上报失败, err=%s", adProvider, err));
            }
        });
    }
}
