package com.company.project.global;

import android.app.Application;

import com.orm.SugarContext;

public class ProjectApplication extends Application {

    private static ProjectApplication instance;
    private static boolean settingDone = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SugarContext.init(this);
    }

    /**
     * The app's setup, run once consent is given. It runs at most once in a process, since the
     * Bluetooth manager's thread can only start once.
     */
    public static synchronized void initSetting() {
        if (settingDone) {
            return;
        }
        settingDone = true;
        StartBlueToothManager.getInstance().init(instance);
    }
}
