/*
 * Robolectric tests that drive the app through the page bridge or the splash activities. They
 * check what the page hears and what the ad server stub receives. main, page, token, play and
 * helpers such as rewardConfig, userinfo and withToken come from AppTestBase, while static AdStub
 * fields such as fill steer the stubbed ads. SPLASH maps each splash activity to its provider, so
 * a started intent can be traced back to its provider.
 */
package com.zenvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.adManager.adConsts;
import com.zenvitor.app.adManager.baiduAdManager;
import com.zenvitor.app.adManager.csjAdManager;
import com.zenvitor.app.adManager.intf.adManagerIntf;
import com.zenvitor.app.adManager.kuaishouAdManager;
import com.zenvitor.app.adManager.ylhAdManager;
import com.zenvitor.app.adManager.manager;
import com.zenvitor.app.config.baidu.BaiduSplashActivity;
import com.zenvitor.app.config.csj.MediationSplashActivity;
import com.zenvitor.app.config.kuaishou.kuaishouSplashScreenViewActivity;
import com.zenvitor.app.config.ylh.activities.YlhSplashActivity;
import com.zenvitor.app.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adstub.AdServerStub;
import adstub.AdStub;

/** One test a job, through the app as MainActivity joins it. */
public class AdJobsTest extends AppTestBase {
    /**
     * Keyed by activity class; a started intent is matched against these keys by its component
     * class name.
     */
    private static final Map<Class<? extends Activity>, adProvider> SPLASH = new HashMap<>();

    static {
        SPLASH.put(BaiduSplashActivity.class, adProvider.baidu);
        SPLASH.put(MediationSplashActivity.class, adProvider.csj);
        SPLASH.put(kuaishouSplashScreenViewActivity.class, adProvider.kuaishou);
        SPLASH.put(YlhSplashActivity.class, adProvider.ylh);
    }

    @Test
    public void startRegistersEveryProviderAndStartsASplash() {
        // All log lines under ADTAG are joined into one string. For each provider, either its
        // init-success line or its manager-exists line counts.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(adConsts.ADTAG)) {
            log.append(item.msg).append('\n');
        }
        for (adProvider provider : adProvider.values()) {
            assertTrue(provider.name(), log.indexOf(provider.name() + "初始化成功") >= 0
                    || log.indexOf(provider.name() + " 管理器已存在") >= 0);
        }
        // The next activity started from main must be one of the four SPLASH classes, and its slot
        // extra must equal that provider's entry in the splash config.
        Intent splash = shadowOf(main).getNextStartedActivity();
        adProvider provider = null;
        for (Map.Entry<Class<? extends Activity>, adProvider> entry : SPLASH.entrySet()) {
            if (entry.getKey().getName().equals(splash.getComponent().getClassName())) {
                provider = entry.getValue();
            }
        }
        assertNotNull(splash.getComponent().getClassName(), provider);
        assertEquals(Constants.getSplashConfig().getString(provider.name()), splash.getStringExtra("extra_ad_slot_id"));
    }

    @Test
    public void eachSplashShowsItsAdAndFinishes_orFinishesWithoutFill() {
        // Every splash activity runs twice, once filled and once unfilled. A fill leaves exactly
        // one view in the container and no fill leaves it empty; in both cases the activity must
        // be finishing after play.
        for (boolean fill : new boolean[]{true, false}) {
            AdStub.fill = fill;
            for (Map.Entry<Class<? extends Activity>, adProvider> entry : SPLASH.entrySet()) {
                Intent intent = new Intent(main, entry.getKey())
                        .putExtra("extra_ad_slot_id", Constants.getSplashConfig().getString(entry.getValue().name()));
                Activity splash = Robolectric.buildActivity(entry.getKey(), intent).setup().get();
                play();
                // The first child of the content view is the FrameLayout that each activity sets
                // as its content.
                ViewGroup container = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(entry.getKey().getSimpleName(), fill ? 1 : 0, container.getChildCount());
                assertTrue(entry.getKey().getSimpleName(), splash.isFinishing());
            }
        }
    }

    /**
     * Four requests on the same slots: each provider that plays closes its slot for five minutes,
     * so the four requests reach the four providers, and a fifth finds them all cooling down.
     */
    @Test
    public void rewardPlaysThroughEachProviderAndReachesPageAndServer() {
        // Each type sets the two flags on the same config: CHECK_IN sets isCheckIn, MAKEUP sets
        // isBuCheckIn, and REWARDED clears both. Every request must end with onAdSuccess for its
        // own type.
        JSONObject config = rewardConfig();
        String[] types = {"REWARDED", "CHECK_IN", "MAKEUP", "REWARDED"};
        for (String type : types) {
            config.put("isCheckIn", type.equals("CHECK_IN"));
            config.put("isBuCheckIn", type.equals("MAKEUP"));
            page.showReward(config.toJSONString());
            assertTrue(type, play().contains("onAdSuccess(\"" + type + "\")"));
        }

        // Each record sent under the token must carry the rewarded-video ad type and have both a
        // complete and a close status under its uuid. Together, the four records must name four
        // distinct providers.
        Set<String> providers = new HashSet<>();
        List<JSONObject> statuses = withToken(AdServerStub.statuses, token);
        for (JSONObject record : withToken(AdServerStub.records, token)) {
            providers.add(record.getString("adProvider"));
            assertEquals("视频激励", record.getString("adType"));
            Set<String> sameAd = new HashSet<>();
            for (JSONObject status : statuses) {
                if (record.getString("uuid").equals(status.getString("uuid"))) {
                    sameAd.add(status.getString("status"));
                }
            }
            assertTrue(record.getString("adProvider") + sameAd, sameAd.containsAll(List.of("complete", "close")));
        }
        assertEquals(4, providers.size());

        // On the fifth request every provider is cooling down, so the page hears nothing but this
        // one failure.
        page.showReward(config.toJSONString());
        assertEquals(List.of("onAdFailed(\"REWARDED\",\"广告展示过于频繁，请稍后再试\")"), play());
    }

    /** Baidu and CSJ send no show record for an interstitial (it carries no token): the close status tells. */
    @Test
    public void interstitialIsShownAndClosedByEachProvider() {
        // Each manager's last interstitial close time is read before and after a request, and a
        // change marks the provider that showed it. The provider that plays can differ from one
        // request to the next, so up to 1000 requests are made until all four have shown.
        Map<adProvider, adManagerIntf> managers = new HashMap<>();
        managers.put(adProvider.baidu, baiduAdManager.getInstance());
        managers.put(adProvider.csj, csjAdManager.getInstance());
        managers.put(adProvider.kuaishou, kuaishouAdManager.getInstance());
        managers.put(adProvider.ylh, ylhAdManager.getInstance());
        Set<adProvider> providers = new HashSet<>();
        for (int i = 0; i < 1000 && providers.size() < 4; i++) {
            Map<adProvider, Long> closedBefore = new HashMap<>();
            managers.forEach((provider, mgr) -> closedBefore.put(provider, mgr.getLastInterCloseTime()));
            int before = withToken(AdServerStub.statuses, token).size();

            page.showInterAd(userinfo().toJSONString());
            play();

            List<JSONObject> statuses = withToken(AdServerStub.statuses, token);
            // The newest status under the token must be a close with a uuid, and the number of
            // statuses must have grown.
            JSONObject close = statuses.get(statuses.size() - 1);
            assertTrue(statuses.size() > before);
            assertEquals("close", close.getString("status"));
            assertNotNull(close.getString("uuid"));
            managers.forEach((provider, mgr) -> {
                if (mgr.getLastInterCloseTime() != closedBefore.get(provider)) {
                    providers.add(provider);
                }
            });
        }
        assertEquals(4, providers.size());
    }

    /**
     * Reward times nest under the given key and then the provider name. Inter times sit directly
     * under the provider name, with no key level. Splash, never updated here, stays empty.
     */
    @Test
    public void adShowTimesAreStoredPerKeyForRewardsAndPerProviderOtherwise() {
        long start = System.currentTimeMillis();
        manager.updateAdLastTime(adProvider.baidu, adType.reward, "daily");
        manager.updateAdLastTime(adProvider.csj, adType.reward, "daily");
        manager.updateAdLastTime(adProvider.ylh, adType.inter, "daily");

        JSONObject daily = manager.getAdTimes(adType.reward).getJSONObject("daily");
        assertTrue(daily.getLongValue("baidu") >= start);
        assertTrue(daily.getLongValue("csj") >= start);
        assertTrue(manager.getAdTimes(adType.inter).getLongValue("ylh") >= start);
        assertTrue(manager.getAdTimes(adType.splash).isEmpty());
    }
}
