/*
 * Lists the Wi-Fi networks the device reports and has it join one. onCreate picks the device from
 * the "index" extra and asks it to scan. onResume registers this screen for settings replies. A
 * CMD_SEARCHWIFI reply replaces wifiList and the list rows on the handler. Tapping a row asks for
 * that network's password and sends the join request. The CMD_OPENWIFI reply then shows success
 * only when its result is 0.
 */
package com.view.ppcs.activity.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.bean.WifiInfo;
import com.view.ppcs.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the device sees; tapping one asks its password and has the device join it.
 */
public class WifiActivity extends BaseActivity implements ICmdResponse {
    private static final int MSG_LIST = 0;
    private static final int MSG_JOINED = 1;

    private Device device;
    private ArrayAdapter<String> wifiAdapter;
    /**
     * Holds rows in the same order as wifiAdapter, so a clicked position indexes it.
     */
    private List<WifiInfo> wifiList = new ArrayList<>();

    /**
     * Replies are handed here so the views are only touched on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CmdData.Response response = new Gson().fromJson((String) msg.obj, CmdData.Response.class);
            if (msg.what == MSG_LIST) {
                // A reply with no value leaves an empty list, not null, so the loop and later taps
                // work on zero rows.
                wifiList = response.getValue() == null ? new ArrayList<WifiInfo>() : response.getValue();
                wifiAdapter.clear();
                for (WifiInfo wifi : wifiList) {
                    // Each row reads as the name followed by two spaces and the signal in
                    // parentheses, for example "Home  (80%)".
                    wifiAdapter.add(wifi.getSsid() + "  (" + wifi.getSignal() + "%)");
                }
            } else {
                // A result of 0 means the device joined. Any other value shows the failure text.
                CommonUtil.showToast(WifiActivity.this, getString(response.getResult() == 0
                        ? R.string.dev_setting_wifi_succeed : R.string.dev_setting_wifi_fail));
            }
            return false;
        }
    });

    private void askPassword(final WifiInfo wifi) {
        // A plain text field, so the password is visible as it is typed.
        final EditText passwordEt = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(wifi.getSsid())
                .setView(passwordEt)
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The security mode reported by the scan is passed back with the name and
                        // password.
                        device.openWifi(wifi.getSsid(), passwordEt.getText().toString(), wifi.getAuthMode());
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    @Override
    public void onCmdResponseToUI(String did, String data) {
        // Every reply gets a new Message whose obj is the raw JSON. It is only sent when one of
        // the two commands matches.
        Message msg = new Message();
        msg.obj = data;
        // Replies are matched by finding the command name in the text. Any other reply is dropped.
        if (data.contains(CmdData.CMD_SEARCHWIFI)) {
            msg.what = MSG_LIST;
            handler.sendMessage(msg);
        } else if (data.contains(CmdData.CMD_OPENWIFI)) {
            msg.what = MSG_JOINED;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_wifi);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.dev_setting_wifi));

        // Without an "index" extra, the first device in the list is used.
        device = DeviceManger.deviceList.get(getIntent().getIntExtra("index", 0));
        ListView wifiLv = (ListView) findViewById(R.id.wifi_lv);
        wifiAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        wifiLv.setAdapter(wifiAdapter);
        wifiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword(wifiList.get(position));
            }
        });
        // The networks arrive later as a CMD_SEARCHWIFI reply.
        device.searchWifi();
    }

    @Override
    public void onResume() {
        // Registered on every resume, so replies come here again after this screen returns to the
        // front.
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
        super.onResume();
    }
}
