package com.zenvitor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.utils.AndroidInterface;
import com.zenvitor.app.utils.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import adstub.AdServerStub;
import adstub.AdStub;

/**
 * Starts the app as the launcher does: the ad-server stand-in, then MainActivity, whose WebView
 * holds the bridge that the page calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final String token = "token-" + UUID.randomUUID();
    protected MainActivity main;
    protected AndroidInterface page;
    private ShadowWebView webView;

    @Before
    public void launch() throws Exception {
        AdStub.reset();
        AdServerStub.start(Constants.getConfig("基础配置").getString("adReport"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        webView = shadowOf((WebView) content.getChildAt(0));
        page = (AndroidInterface) webView.getJavascriptInterface("AndroidInterface");
    }

    /** Runs the main looper until idle and returns the page's JS calls made meanwhile. */
    protected List<String> play() {
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = webView.getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = webView.getLastEvaluatedJavascript();
            // Each call is evaluated in a task of its own, as a new string.
            if (js != last) {
                calls.add(js);
                last = js;
            }
        }
        return calls;
    }

    protected JSONObject userinfo() {
        JSONObject userinfo = new JSONObject();
        userinfo.put("user_id", "user-1");
        userinfo.put("token", token);
        return userinfo;
    }

    /** A fresh slot id, a number as Kuaishou needs. */
    protected static String slot() {
        return String.valueOf(System.nanoTime());
    }

    /** A reward request as the page sends it, with fresh slot ids (numbers, as Kuaishou needs). */
    protected JSONObject rewardConfig() {
        JSONObject config = new JSONObject();
        config.put("userinfo", userinfo());
        config.put("rewardName", "金币");
        String slot = slot();
        for (adProvider provider : adProvider.values()) {
            config.put(provider.name(), slot);
        }
        return config;
    }

    protected static List<JSONObject> withToken(List<JSONObject> bodies, String token) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (bodies) {
            for (JSONObject body : bodies) {
                if (token.equals(body.getString("token"))) {
                    found.add(body);
                }
            }
        }
        return found;
    }
}
