package com.zenvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.adManager.adConsts;
import com.zenvitor.app.adManager.baiduAdManager;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import adstub.AdServerStub;
import adstub.AdStub;

/** The rules and error paths that the ad jobs rest on. */
public class AdRulesTest extends AppTestBase {

    @Test
    public void withoutTokenNothingIsLoaded() {
        int records = AdServerStub.records.size();
        JSONObject config = rewardConfig();
        config.getJSONObject("userinfo").remove("token");

        page.showReward(config.toJSONString());
        assertEquals(List.of("onAdFailed(\"REWARDED\",\"用户未登录，请先登录后再观看广告\")"), play());
        page.showInterAd(config.getString("userinfo"));
        assertEquals(List.of(), play());
        assertEquals(records, AdServerStub.records.size());
    }

    @Test
    public void adUnderTheEcpmFloorIsNotShown() {
        AdStub.ecpm = 999;
        page.showReward(rewardConfig().toJSONString());

        assertTrue(play().contains("onAdFailed(\"REWARDED\",\"广告价格过低\")"));
        assertEquals(List.of(), withToken(AdServerStub.records, token));
    }

    @Test
    public void loadWithoutFillFailsToPageAndServer() {
        AdStub.fill = false;
        JSONObject config = rewardConfig();
        config.put("isCheckIn", true);
        page.showReward(config.toJSONString());

        List<String> calls = play();
        assertFalse(calls.isEmpty());
        for (String call : calls) {
            assertTrue(call, call.startsWith("onAdFailed(\"CHECK_IN\",\"广告加载失败"));
        }
        List<JSONObject> statuses = withToken(AdServerStub.statuses, token);
        assertFalse(statuses.isEmpty());
        for (JSONObject status : statuses) {
            assertEquals("error", status.getString("status"));
        }
    }

    @Test
    public void baiduGrantsNoRewardWhenTheServerRefusesIt() {
        baiduAdManager.getInstance().showRewardAd(String.valueOf(System.nanoTime()), "金币", userinfo(), "REWARDED");
        // The server forgets the ad's record as soon as it arrives, so it answers the reward
        // verification with success false.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle() && withToken(AdServerStub.records, token).isEmpty()) {
            looper.runOneTask();
        }
        assertEquals(1, withToken(AdServerStub.records, token).size());
        AdServerStub.records.clear();

        assertEquals(List.of(), play());
    }

    @Test
    public void baiduRejectsARequestWithoutUserIdWithTheRequestedType() {
        baiduAdManager.getInstance().showRewardAd(String.valueOf(System.nanoTime()), "金币", userinfo(), "REWARDED");
        assertEquals(List.of("onAdSuccess(\"REWARDED\")"), play());

        JSONObject noUserId = userinfo();
        noUserId.remove("user_id");
        baiduAdManager.getInstance().showRewardAd(String.valueOf(System.nanoTime()), "金币", noUserId, "CHECK_IN");
        assertEquals(List.of("onAdFailed(\"CHECK_IN\",\"广告参数不合法\")"), play());
    }

    @Test
    public void withoutAnInterstitialSlotThePageHearsNoProvider() {
        JSONObject slots = Constants.getConfig("广告配置").getJSONObject("广告位");
        Object interstitialSlots = slots.remove("插屏");
        try {
            page.showInterAd(userinfo().toJSONString());
            assertEquals(List.of("onAdFailed(\"INTERSTITIAL\",\"没有可用的广告提供商\")"), play());
        } finally {
            slots.put("插屏", interstitialSlots);
        }
    }

    @Test
    public void reportsNeedATokenAndStatusFallsBackToThePreferences() {
        int records = AdServerStub.records.size();
        int statuses = AdServerStub.statuses.size();
        JSONObject noToken = JSON.parseObject("{\"userId\": \"user-1\"}");

        adConsts.reportAdRecord("测试", noToken);
        adConsts.reportAdStatus("测试", "uuid-1", "close", (JSONObject) noToken.clone());
        assertEquals(records, AdServerStub.records.size());
        assertEquals(statuses, AdServerStub.statuses.size());

        SharedPreferencesHelper.put("token", token);
        adConsts.reportAdStatus("测试", "uuid-1", "close", noToken);
        List<JSONObject> sent = withToken(AdServerStub.statuses, token);
        assertEquals(1, sent.size());
        assertEquals("uuid-1", sent.get(0).getString("uuid"));
        assertEquals("user-1", sent.get(0).getString("userId"));
    }
}
