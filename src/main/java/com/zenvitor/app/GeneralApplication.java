package com.zenvitor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class GeneralApplication extends Application {
    private static GeneralApplication instance;
    /**
     * The activity that shows the page; ads are started from it.
     */
    public static Activity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
