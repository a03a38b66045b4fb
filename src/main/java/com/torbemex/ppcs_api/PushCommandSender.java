/*
 * Sends subscription and push-control commands as JSON in an HTTPS POST, each on its own thread.
 * buildCommandJson adds device fields for Subscribe and UnSubscribe, plus a hex UTC timestamp.
 * sendCommand posts that JSON and reads the reply. When the reply's RET is -103, the server's UTCT
 * goes into serverTimeHex and the command is sent again, so the next JSON uses the server time
 * once and then clears it.
 */
package com.torbemex.ppcs_api;

import android.app.Fragment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PushCommandSender extends Fragment {
    /**
     * When false, sendCommand only builds and logs the JSON and posts nothing.
     */
    private boolean enabled = true;
    public String logTag = "AiPN";
    private String endpointUrl = "https://www.cs2-aipn.com/AiPN/sendto.php";
    /**
     * Holds the server's UTCT after a -103 reply; the next buildCommandJson uses it and sets it
     * back to null.
     */
    private String serverTimeHex;

    private final String [] appKeys = {
            "<AIPN_APP_KEY_1>",
            "<AIPN_APP_KEY_2>",
            "<AIPN_APP_KEY_3>",
            "<AIPN_APP_KEY_4>",
            "<AIPN_APP_KEY_5>",
            "<AIPN_APP_KEY_6>",
            "<AIPN_APP_KEY_7>",
            "<AIPN_APP_KEY_8>",
            "<AIPN_APP_KEY_9>",
            "<AIPN_APP_KEY_10>",
    };

    private List<String> pendingList = new ArrayList<>();
    public PushCommandSender() {
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, closes it and decodes with the platform
     * default charset; any exception is logged and yields null.
     */
    public String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i = 0;
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();
            return new String(bo.toByteArray());
        } catch (Exception e) {
            Log.e(PushManager.appName, e.toString());
            return null;
        }
    }


    /**
     * Local time 1,700,000,000 s arrives as utctHex 6553f100 and is sent as UTCT 0x6553F100; a
     * stored server value is sent as it is. Commands other than Subscribe and UnSubscribe carry
     * only ACT, Token, AG, APPName and UTCT. A JSONException leaves its field out.
     */
    public String buildCommandJson(String cmd, String utctHex, String strDeviceId,String token,String tokenType) {
        JSONObject json = new JSONObject();
        String timestamp = null;

        //如果为空则说明本地时间正确
        if (serverTimeHex == null){
            timestamp = "0x" +  utctHex.toUpperCase();
        }else{
            timestamp = serverTimeHex;
        }

        // Cleared after one use, so only the resend after a -103 reply carries the server time.
        if (serverTimeHex!=null){
            serverTimeHex = null;
        }

        if (cmd.equals("Subscribe")) {
            try {
                json.put("DID", strDeviceId);
                json.put("CH", PushManager.channelId);
                json.put("SubKey", PushManager.subKey);
                json.put("DevName", "AI测试推送摄像机");
            } catch (Exception e) {
            }

        } else if (cmd.equals("UnSubscribe")) {
            //取消订阅
            try {
                json.put("DID", strDeviceId);
                json.put("CH", PushManager.channelId);
            } catch (Exception e) {
            }
        }

        try {
            json.put("ACT", cmd);
            json.put("Token", token);
            json.put("AG",tokenType);
            json.put("APPName", PushManager.appName);
            json.put("UTCT", timestamp);


        } catch (Exception e) {
        }

        Log.d("AiPN","appname " + PushManager.appName);
        Log.d("AiPN","json cmd " + json.toString());
        return json.toString();
    }

    public void initSslContext() {
        // Uses the platform's default trust managers
        try {
            // Installs a new TLS context as the process-wide default factory for later
            // HttpsURLConnections; it runs again on every send.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the network work runs on a new thread. A null token, tokenType or
     * strDeviceId removes that key from the JSON, since org.json drops keys put with null.
     */
    public void sendCommand(final String cmd, final String strDeviceId,final String token,final String tokenType) {
        // Send to server
        new Thread() {
            @Override
            public void run() {
                // Limits HTTPS to TLS 1.2 through a system property that applies to the whole JVM.
                System.setProperty("https.protocols", "TLSv1.2");
                // Seconds since the epoch in lowercase hex; buildCommandJson upper-cases it and
                // adds the 0x prefix.
                String utctHex = String.format("%x",new Date().getTime()/1000);
                String json = buildCommandJson(cmd,utctHex,strDeviceId,token,tokenType);

                Log.v(logTag, json);
                if (enabled) {
                    // Make a POST connection
                    try {
                        byte[] bytes = json.getBytes();
                        URL url = new URL(endpointUrl);
                        initSslContext();

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");

                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("Content-Type", "application/json");
                        // The length counts the bytes in the platform default charset, the same
                        // bytes written below.
                        conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));

                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        OutputStream os = conn.getOutputStream();
                        os.write(bytes);
                        os.close();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            String response = readStream(is);
                            Log.v(logTag, "result=" + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int ret = jsonObject.getInt("RET");

                                // The resend runs on a new thread through sendCommand and picks up
                                // serverTimeHex in buildCommandJson; this thread goes on to
                                // disconnect. It repeats for as long as the server answers -103.
                                if (ret == -103) {
                                    serverTimeHex = jsonObject.getString("UTCT");
                                    //本地时间不正确再发一次
                                    sendCommand(cmd,strDeviceId,token,tokenType);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Log.v(logTag,"####error");
                        }

                        conn.disconnect();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.v(logTag, "sendCommand end.");
                super.run();
            }
        }.start();

    }
}
