package com.zenvitor.app.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.GeneralApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app config, read once from assets/config.json: 基础配置 (adReport, the ad server's base URL)
 * and 广告配置 (广告位 → 开屏 / 插屏 → slot id per provider name).
 */
public class Constants {
    private static JSONObject config;

    private static synchronized JSONObject getAppConfig() {
        if (config == null) {
            try (InputStream in = GeneralApplication.getAppContext().getAssets().open("config.json")) {
                config = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("config.json 读取失败", e);
            }
        }
        return config;
    }

    public static JSONObject getConfig(String section) {
        return getAppConfig().getJSONObject(section);
    }

    public static JSONObject getSplashConfig() {
        return getConfig("广告配置").getJSONObject("广告位").getJSONObject("开屏");
    }
}
