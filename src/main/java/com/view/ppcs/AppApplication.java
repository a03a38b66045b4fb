package com.view.ppcs;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torbemex.ppcs_api.PushManager;
import com.view.ppcs.api.DeviceAPI;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.push.google.DpsServerStarter;
import com.view.ppcs.util.ActivityLifecycleMonitor;
import com.view.ppcs.util.ActivityStack;
import com.view.ppcs.util.UploadHelper;

/**
 * The app's start: it sets up the image loader and the P2P library, loads the saved devices and
 * starts the push setup and the daily use record.
 */
public class AppApplication extends Application {
    public static Context context;
    /** Cleared when the video screen opens. */
    public static boolean globalFlag = true;
    /** The task a progress dialog waits for; dismissing the dialog clears it. */
    public static Object loadingTask;
    public static boolean isLoading;
    /** Set when a downloaded video is handed to an outside player, so leaving for it is expected. */
    public static boolean externalPlayerOpened;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DeviceAPI.initializeAPI(this);
        DeviceManger.setDeviceList(DeviceDB.getInstance(this).getDeviceFromDatabase());

        new ActivityLifecycleMonitor().register(this, new ActivityLifecycleMonitor.ForegroundListener() {
            @Override
            public void onForeground() {
                // Back from the outside player, if one was opened.
                externalPlayerOpened = false;
            }

            @Override
            public void onBackground() {
            }
        });

        PushManager.getInstance(this).loadConfig();
        DpsServerStarter.getInstance(this).startDpsService();
        UploadHelper.uploadUseRecord(this);
    }

    /** Finishes every screen. */
    public static void exitActivity() {
        ActivityStack.getInstance().finishAll();
    }
}
