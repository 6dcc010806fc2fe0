package com.zenvitor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvitor.app.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adstub.AdServerStub;

/**
 * The app's start in its host, Robolectric: the ad-server stand-in, then MainActivity, then the
 * splash activity that it asks for, as Android would start it. The app's log goes to stdout.
 * Not a test: it checks nothing, and the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AdServerStub.start(Constants.getConfig("基础配置").getString("adReport"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(main).getNextStartedActivity();
        if (splash != null) {
            System.out.println("启动开屏 Activity: " + splash.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
