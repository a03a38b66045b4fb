package com.view.ppcs.util;

import android.os.Build;
import android.provider.Settings;

import com.view.ppcs.AppApplication;

import java.util.Locale;

/**
 * Facts about this phone for the use record.
 */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The languages set on the phone, as language tags joined by commas. */
    public static String getLanguageList() {
        return AppApplication.context.getResources().getConfiguration().getLocales().toLanguageTags();
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
