/*
 * Robolectric tests for the conditions around the ad jobs: the login token, the ecpm floor, failed
 * and skipped loads, timeouts, retries, refused rewards, bad parameters, a missing slot section
 * and where reports find their token. Each test sets static AdStub fields to shape the stubbed
 * ads, then calls the page bridge or a provider manager directly. It then checks the page's JS
 * calls returned by play, and the server stub's records and statuses filtered by token.
 */
package com.zenvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.adManager.adConsts;
import com.zenvitor.app.adManager.baiduAdManager;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adManager.kuaishouAdManager;
import com.zenvitor.app.adManager.ylhAdManager;
import com.zenvitor.app.utils.Constants;
import com.zenvitor.app.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adstub.AdServerStub;
import adstub.AdStub;

/** The rules and error paths that the ad jobs rest on. */
public class AdRulesTest extends AppTestBase {

    /** Lets the given seconds pass, one at a time, and returns the page's JS calls meanwhile. */
    private List<String> playFor(int seconds) {
        // The clock moves one second at a time, with a drain after each step, so delayed tasks run
        // in time order. For example, a five-second timeout fires before a load that answers after
        // six seconds.
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            calls.addAll(play());
        }
        return calls;
    }

    @Test
    public void withoutTokenNothingIsLoaded() {
        // Without a token, the reward fails to the page at once, the interstitial stays silent,
        // and the record count does not change.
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
        // With the stub's ecpm at 999, the page gets the price-too-low failure and no record goes
        // out under the token.
        AdStub.ecpm = 999;
        page.showReward(rewardConfig().toJSONString());

        assertTrue(play().contains("onAdFailed(\"REWARDED\",\"广告价格过低\")"));
        assertEquals(List.of(), withToken(AdServerStub.records, token));
    }

    /** A failed load closes its slot too, so four requests reach the four providers. */
    @Test
    public void loadWithoutFillFailsToPageAndServer() {
        // Every call from each of the four requests must be a CHECK_IN load failure. Every status
        // must be an error with a uuid, and there must be four distinct uuids, one for each
        // request.
        AdStub.fill = false;
        JSONObject config = rewardConfig();
        config.put("isCheckIn", true);
        for (int i = 0; i < 4; i++) {
            page.showReward(config.toJSONString());
            List<String> calls = play();
            assertFalse(calls.isEmpty());
            for (String call : calls) {
                assertTrue(call, call.startsWith("onAdFailed(\"CHECK_IN\",\"广告加载失败"));
            }
        }
        List<JSONObject> statuses = withToken(AdServerStub.statuses, token);
        Set<String> ids = new HashSet<>();
        for (JSONObject status : statuses) {
            assertEquals("error", status.getString("status"));
            assertNotNull(status.toJSONString(), status.getString("uuid"));
            ids.add(status.getString("uuid"));
        }
        assertEquals(4, ids.size());
    }

    /** Every fourth failure in a row ends YLH's retry count: still one report and one page call each. */
    @Test
    public void ylhReportsEachFailedLoadOnce() {
        // Four failed loads in a row on the same YLH slot must give exactly four page calls and
        // four statuses, each status with a uuid.
        AdStub.fill = false;
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ylhAdManager.getInstance().showRewardAd(slot(), "金币", userinfo(), "REWARDED");
            calls.addAll(play());
        }
        assertEquals(4, calls.size());
        List<JSONObject> statuses = withToken(AdServerStub.statuses, token);
        assertEquals(4, statuses.size());
        for (JSONObject status : statuses) {
            assertNotNull(status.getString("uuid"));
        }
    }

    /** Each provider that the skipped ads reach closes its slot, so four requests reach all four. */
    @Test
    public void aSkippedRewardTellsThePageSkippedAndClosesUnderItsRecord() {
        // With ads not watched to the end, each request tells the page only onAdSkipped. Each of
        // the four records must later get a close status under its own uuid.
        AdStub.watchToEnd = false;
        JSONObject config = rewardConfig();
        for (int i = 0; i < 4; i++) {
            page.showReward(config.toJSONString());
            assertEquals(List.of("onAdSkipped(\"REWARDED\")"), play());
        }
        List<JSONObject> records = withToken(AdServerStub.records, token);
        assertEquals(4, records.size());
        for (JSONObject record : records) {
            boolean closed = false;
            for (JSONObject status : withToken(AdServerStub.statuses, token)) {
                closed |= record.getString("uuid").equals(status.getString("uuid"))
                        && "close".equals(status.getString("status"));
            }
            assertTrue(record.getString("adProvider"), closed);
        }
    }

    @Test
    public void kuaishouTimeoutEndsOnlyItsOwnRequest() {
        // A load that answers after the five-second timeout is not shown.
        AdStub.delayMillis = 6000;
        // A 6000 ms answer comes after the five-second timeout. Within 30 simulated seconds the
        // page hears only the timeout failure, and nothing is recorded.
        kuaishouAdManager.getInstance().showRewardAd(slot(), "金币", userinfo(), "REWARDED");
        assertEquals(List.of("onAdFailed(\"REWARDED\",\"广告加载超时\")"), playFor(30));
        assertEquals(List.of(), withToken(AdServerStub.records, token));

        // A slow request replaced by a newer one: its timeout and late load leave the newer ad alone.
        AdStub.delayMillis = 10000;
        // The 10-second load is overtaken after one second by a 3-second CHECK_IN load. The page
        // must hear only the newer request's success and skip, and nothing from the older
        // request's timeout or late answer.
        kuaishouAdManager.getInstance().showRewardAd(slot(), "金币", userinfo(), "REWARDED");
        playFor(1);
        AdStub.delayMillis = 3000;
        kuaishouAdManager.getInstance().showRewardAd(slot(), "金币", userinfo(), "CHECK_IN");
        assertEquals(List.of("onAdSuccess(\"CHECK_IN\")", "onAdSkipped(\"CHECK_IN\")"), playFor(30));
    }

    @Test
    public void baiduRetriesAFailedInterstitialThreeTimesOnTheMainLooper() {
        AdStub.fill = false;
        // One first attempt plus retries after 2, 4 and 6 seconds makes four loads, the last at 12
        // seconds. Thirteen seconds leaves room for all four, and the number of load log lines
        // must be exactly four.
        baiduAdManager.getInstance().showInterAd(userinfo().toJSONString());
        // The retries wait 2, 4 and 6 seconds.
        playFor(13);
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(adConsts.ADTAG)) {
            loads += item.msg.startsWith("百度 加载插屏广告") ? 1 : 0;
        }
        assertEquals(4, loads);
    }

    @Test
    public void baiduTellsThePageWhenTheServerRefusesTheReward() {
        baiduAdManager.getInstance().showRewardAd(slot(), "金币", userinfo(), "REWARDED");
        // The server forgets the ad's record as soon as it arrives, so it answers the reward
        // verification with success false.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The looper runs one task at a time and stops once a record exists, so the records are
        // cleared before the reward is verified.
        while (!looper.isIdle() && withToken(AdServerStub.records, token).isEmpty()) {
            looper.runOneTask();
        }
        assertEquals(1, withToken(AdServerStub.records, token).size());
        AdServerStub.records.clear();

        assertEquals(List.of("onAdFailed(\"REWARDED\",\"奖励验证失败\")"), play());
    }

    /** The rejected request drops the one still loading, whose load then answers. */
    @Test
    public void aRequestWithoutUserIdFailsWithItsOwnTypeWhileAnotherLoads() {
        // Baidu and YLH are each tested the same way: a valid REWARDED request is still loading
        // when a CHECK_IN request without user_id arrives. The page must hear only the
        // bad-parameter failure for CHECK_IN.
        for (adManagerIntf mgr : List.of(baiduAdManager.getInstance(), ylhAdManager.getInstance())) {
            mgr.showRewardAd(slot(), "金币", userinfo(), "REWARDED");
            JSONObject noUserId = userinfo();
            noUserId.remove("user_id");
            mgr.showRewardAd(slot(), "金币", noUserId, "CHECK_IN");
            assertEquals(List.of("onAdFailed(\"CHECK_IN\",\"广告参数不合法\")"), play());
        }
    }

    @Test
    public void withoutAnInterstitialSlotThePageHearsNoProvider() {
        JSONObject slots = Constants.getConfig("广告配置").getJSONObject("广告位");
        // Removing the interstitial section from the shared config object leaves no provider. The
        // finally block puts it back, because Constants keeps that object for every later read.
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

        // Reports without a token are dropped, so neither count moves. The status call gets a
        // clone, so whatever it does to its argument leaves noToken unchanged for the next call.
        adConsts.reportAdRecord("测试", noToken);
        adConsts.reportAdStatus("测试", "uuid-1", "close", (JSONObject) noToken.clone());
        assertEquals(records, AdServerStub.records.size());
        assertEquals(statuses, AdServerStub.statuses.size());

        // Once the token is stored in the preferences, a status for an object without a token goes
        // out under the stored token and keeps the uuid and userId.
        SharedPreferencesHelper.put("token", token);
        adConsts.reportAdStatus("测试", "uuid-1", "close", noToken);
        List<JSONObject> sent = withToken(AdServerStub.statuses, token);
        assertEquals(1, sent.size());
        assertEquals("uuid-1", sent.get(0).getString("uuid"));
        assertEquals("user-1", sent.get(0).getString("userId"));

        // A status call also writes the token into the userinfo it was given.
        JSONObject userinfo = userinfo();
        adConsts.reportAdStatus("测试", "uuid-2", "close", userinfo);
        assertEquals(token, userinfo.getString("token"));
    }
}
