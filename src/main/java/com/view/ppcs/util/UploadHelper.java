/*
 * Sends two reports to remote HTTP endpoints with OkHttp, each on a new thread because the call
 * blocks. uploadUseRecord is gated by PrefsUtil to at most once per 24 hours and posts app, device
 * and locale details with a token kept in the marker file. uploadPushToken posts a push token with
 * device ids, a language index and a timestamp, signed by sign() over the sorted parameter values.
 * getVersionName and randomInt supply the version field and the token's random part.
 */
package com.view.ppcs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;


import com.view.aiboxcam.R;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.db.DeviceDB;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class UploadHelper {
    private static String logTag = "LuHttpUtil";

    /**
     * Last token passed with sdkType 1, stored only after the time-zone and null checks pass.
     */
    public static String umengToken;
    /**
     * The same for sdkType 2.
     */
    public static String fcmToken;

    /**
     * Returns 0 <= r < max from SecureRandom; a max of 0 or less gives 0.
     */
    public static int randomInt(int max) {
        int r;
        if (max > 0) {
            r = (new SecureRandom()).nextInt(max);
        } else{
            r = 0;
        }
        return r;
    }

    /**
     * Sorts entries by key, joins only the values with no separator, appends a fixed suffix and
     * returns the MD5 hex of the result. For example, {token: t, appId: a} joins to "at". Keys
     * themselves are not hashed, and the map's own order does not matter.
     */
    private static String sign(Map<String, String> params) {
        List<Map.Entry<String, String>> entries =
               new ArrayList<Map.Entry<String, String>>(params.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        // 按照请求参数key顺序拼接字符串(String params)
        String params_sort = "";
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            String value = pair.getValue();
            params_sort = params_sort + value;
        }

        return Md5Util.md5(params_sort + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * Returns at once on the caller's thread when a report was already made within the last 24
     * hours.
     */
    public static void uploadUseRecord(Context context) {
        if (!PrefsUtil.shouldReportToday(context))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, DeviceInfo.getBrand());
                Log.d(logTag, DeviceInfo.getSystemVersion());
                Log.d(logTag, DeviceInfo.getLanguage());
                Log.d(logTag, DeviceInfo.getModel());
                Log.d(logTag, DeviceInfo.getLanguageList());
                Log.d(logTag, DeviceInfo.getDeviceId());
                Log.d(logTag, context.getPackageName());

                String authToken = null;

                File markerFile = FileUtil.getMarkerFile(context);
                // The token is created once and stored, so later reports reuse it; if reading
                // fails, it stays null.
                if (markerFile.exists()) {
                    int len = (int)markerFile.length();
                    byte[] rd = new byte[len];
                    try {
                        FileInputStream fin = new FileInputStream(markerFile);
                        fin.read(rd, 0, len);
                        fin.close();
                        authToken = new String(rd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Long curTime = System.currentTimeMillis();
                    // The source is "4_<package>_<millis>_<0..99999999>", Base64 encoded URL-safe
                    // without padding or line breaks.
                    String tokenSource = String.format("4_%s_%s_%d", context.getPackageName(), curTime.toString(), randomInt(100000000));
                    authToken = Base64.encodeToString(tokenSource.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    try {
                        FileOutputStream fout = new FileOutputStream(markerFile);
                        fout.write(authToken.getBytes());
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                TimeZone tz = TimeZone.getDefault();
                Date now = new Date();
                int offset = tz.getOffset(now.getTime());
                // Whole hours of the current UTC offset, truncated toward zero: +5:30 gives 5 and
                // -3:30 gives -3; getOffset includes daylight saving.
                int hour = (int)(offset / (1000.0f * 60.0f * 60.0f));

                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();

                String dids = "";
                // Every device saved in the local device database is included.
                List<Device> list = DeviceDB.getInstance(context).getDeviceFromDatabase();
                for (Device d : list) {
                    // Each id is Base64 encoded and followed by "#", so two devices give "X#Y#".
                    dids += Base64.encodeToString(d.did.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "#";
                }

                // Only whether a token exists is logged.
                Log.d(logTag, "autoToken = " + (authToken == null ? "null" : "***"));
                OkHttpClient client = new OkHttpClient();
                // userdata1 holds brand, model, OS version, whole-hour offset and
                // language-country; remark is the MD5 hex of the token followed by a fixed suffix.
                FormBody requestBody = new FormBody.Builder()
                        .add("appName", context.getString(R.string.app_name))
                        .add("version", getVersionName(context))
                        .add("pkgName", context.getPackageName())
                        .add("sysType", "4")
                        .add("userdata1",
                                String.format("%s %s %s timezone(%d) language(%s)",
                                        DeviceInfo.getBrand(),
                                        DeviceInfo.getModel(),
                                        DeviceInfo.getSystemVersion(),
                                        hour,
                                        language + "-" + country))
                        .add("userdata2", dids)
                        .add("authToken", authToken)
                        .add("remark", Md5Util.md5(String.format("%s_REMARK_SALT_PLACEHOLDER", authToken)))
                        .build();
                Request req = new Request.Builder().url("https://sstick.acme.example/acme/soft/api/uploadUseRecord")
                        .post(requestBody)
                        .build();

                try {
                    // execute blocks until the response arrives, which is why this runs on its own
                    // thread; IO failures are only logged.
                    String result = client.newCall(req).execute().body().string();
                    Log.d(logTag, "result: " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void uploadPushToken(final Context context, final List<Device> devices, String token, int sdkType) {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        float hourMillis = 3600000.0f;
        int offset = tz.getOffset(now.getTime());
        // Offset in hours as a float, so +5:30 is 5.5, and the 8.0 test matches only a whole +8
        // zone.
        float hourOffset = offset / hourMillis;
        Log.d(logTag, "timezone is " + hourOffset);

        // sdkType 1 is UMeng, 2 is FCM
        if ((sdkType == 1 && hourOffset != 8.0f)
          || (sdkType == 2 && hourOffset == 8.0f)) {
            // Reached for sdkType 1 outside a +8 zone or for sdkType 2 inside one; other sdkType
            // values never stop here.
            Log.d(logTag, "umeng push without 8 timezone or FCM push with 8 timezone, will not regist push");
            return;
        }

        Log.d(logTag, "will upload UMeng Push info");

        if (token == null) {
            Log.d(logTag, "upload push token failed, because token is null");
            return;
        }
        // Device ids joined with a trailing comma, such as "A,B,"; an empty list gives "".
        String dids = "";
        for (Device d : devices) {
            dids += d.getDid() + ",";
        }

        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("devices", dids);
        params.put("appId", "com.view.ppcs.activity.MainActivity");
        // Other sdkType values add no appType or secretKey and store no token.
        if (sdkType == 1) {
            params.put("appType", "4");
            params.put("secretKey", CommonUtil.getAppId());
            params.put("masterSecret", CommonUtil.getLicenseKey());

            umengToken = token;
        } else if (sdkType == 2) {
            params.put("appType", "3");
            params.put("secretKey", CommonUtil.getFcmKey());

            fcmToken = token;
        }

        Locale phoneLocale = Locale.getDefault();
        String phoneLanguage = phoneLocale.getLanguage();
        // The language code alone is "zh" for both Chinese scripts; Traditional is told by its
        // script or region.
        if ("zh".equals(phoneLanguage) && ("Hant".equals(phoneLocale.getScript()) || Arrays.asList("TW", "HK", "MO").contains(phoneLocale.getCountry()))) {
            phoneLanguage = "zh-Hant";
        }
        // Order matters: the value sent is the 1-based position, so "de" gives 4, and an unlisted
        // language falls back to 1, the same as "en".
        List<String> mLanguageSettings = new ArrayList<>();
        mLanguageSettings.add("en");
        mLanguageSettings.add("zh");
        mLanguageSettings.add("zh-Hant");
        mLanguageSettings.add("de");
        mLanguageSettings.add("fr");
        mLanguageSettings.add("it");
        mLanguageSettings.add("es");
        mLanguageSettings.add("ru");
        mLanguageSettings.add("el");
        mLanguageSettings.add("fi");
        mLanguageSettings.add("da");
        mLanguageSettings.add("pt");
        mLanguageSettings.add("sk");
        mLanguageSettings.add("sv");
        mLanguageSettings.add("bg");
        mLanguageSettings.add("hr");
        mLanguageSettings.add("cs");
        mLanguageSettings.add("pl");
        int languageIndex = mLanguageSettings.indexOf(phoneLanguage);
        if (languageIndex == -1) {
            languageIndex = 1;
        } else {
            languageIndex++;
        }
        params.put("language", String.valueOf(languageIndex));
        Log.d("language", "language = " + languageIndex);

        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // sign is computed before it is put, so it covers every other parameter, including the
        // timestamp.
        params.put("sign", sign(params));

        final FormBody.Builder builder = new FormBody.Builder();
        // HashMap order is arbitrary, so the form fields have no fixed order; the signature is
        // unaffected because sign() sorts.
        for(Map.Entry<String, String> param: params.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        final RequestBody body = builder.build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                        Request req = new Request.Builder().url("https://spush.acme.example/4gcardv/pushAction/api/uploadToken")
                                .post(body)
                                .build();

                        // Only key names are logged, not their values.
                        Log.d(logTag, "will send request to url "+ req.url() + " with body keys " + params.keySet());

                        String result = new OkHttpClient().newCall(req).execute().body().string();
                        Log.d(logTag, "result: " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getVersionName(Context context) {
        // Returns an empty string when the package is not found.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;//版本名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

}
