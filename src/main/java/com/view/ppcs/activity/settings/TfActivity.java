/*
 * Shows and changes the device's memory card. onCreate picks the device from the "index" extra and
 * asks for the card info. onResume registers this screen for settings replies. A CMD_GETDEVTF
 * reply is parsed on the handler, which fills the two size fields and the loop checkbox. Changing
 * the checkbox sends the stored info back with the loop flag changed. Formatting, once confirmed,
 * is followed by a fresh info request when its reply arrives.
 */
package com.view.ppcs.activity.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.util.CommonUtil;
import com.view.ppcs.util.FileUtil;

/**
 * The device's card: total and free space (the device gives MB), the loop recording option, and
 * formatting.
 */
public class TfActivity extends BaseActivity implements ICmdResponse {
    private Device device;
    /**
     * Null until the first card reply. The loop listener is attached only after that reply, so it
     * never sees a null value.
     */
    private CmdData.DevTfInfo tfInfo;
    private TextView totalTv, freeTv;
    private CheckBox cycleCb;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tfInfo = new Gson().fromJson((String) msg.obj, CmdData.DevTfInfo.class);
            // The 1024L factors make the multiplication long: 30000 MB gives 31,457,280,000 bytes,
            // which would not fit in an int.
            totalTv.setText(FileUtil.formatSize(tfInfo.getTotalSpace() * 1024L * 1024L));
            freeTv.setText(FileUtil.formatSize(tfInfo.getFreeSpace() * 1024L * 1024L));
            // The listener is detached while the box is set from the reply, so showing the
            // device's value doesn't send it straight back as a change.
            cycleCb.setOnCheckedChangeListener(null);
            cycleCb.setChecked(tfInfo.getVideoCycle() == 1);
            cycleCb.setOnCheckedChangeListener(cycleListener);
            return false;
        }
    });

    private CompoundButton.OnCheckedChangeListener cycleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Reuses the last info received, changing only the loop flag (1 on, 0 off) and the
            // command. The whole object is then sent.
            tfInfo.setVideoCycle(checked ? 1 : 0);
            tfInfo.setCmd(CmdData.CMD_SETDEVTF);
            device.setTfInfo(tfInfo);
            // The toast is shown as soon as the request is sent, not after the device replies.
            CommonUtil.showToast(TfActivity.this, getString(R.string.global_operation_succeed));
        }
    };

    private void confirmFormat() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dev_setting_tf_format_tip)
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel does nothing, so a format is only sent after this confirmation.
                        device.formatCard();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    @Override
    public void onCmdResponseToUI(String did, String data) {
        // Replies are told apart by finding the command name in the raw JSON text. Other replies
        // are ignored.
        if (data.contains(CmdData.CMD_GETDEVTF)) {
            Message msg = new Message();
            // Parsing and view updates happen on the handler, not in this callback.
            msg.obj = data;
            handler.sendMessage(msg);
        } else if (data.contains(CmdData.CMD_FORMAT_CARD)) {
            // The card is empty now: ask for its fresh capacity.
            device.getTfInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_tf);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.dev_setting_tf));

        // Without an "index" extra, the first device in the list is used.
        device = DeviceManger.deviceList.get(getIntent().getIntExtra("index", 0));
        totalTv = (TextView) findViewById(R.id.total_tv);
        freeTv = (TextView) findViewById(R.id.free_tv);
        cycleCb = (CheckBox) findViewById(R.id.cycle_cb);
        ((Button) findViewById(R.id.format_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmFormat();
            }
        });
        // The answer comes back as a CMD_GETDEVTF reply through onCmdResponseToUI.
        device.getTfInfo();
    }

    @Override
    public void onResume() {
        // Registered on every resume, so replies come here again after this screen returns to the
        // front.
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
        super.onResume();
    }
}
