/*
 * Shows the settings list for the device chosen by the "index" extra. Each entry's click goes to a
 * sub-screen, a QR code dialog or a confirmation dialog. Reboot and reset pass a type code to
 * device.reboot. The device's reply comes through onCmdResponseToUI, is posted to handler, and
 * opens a success dialog whose OK reconnects the device and closes the screen. Device info is
 * requested in onCreate, and the version summary is filled when the reply arrives. The activity
 * registers as the shared settings callback on each resume and on destroy clears it, but only if
 * it still holds it.
 */
package com.view.ppcs.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.AppApplication;
import com.view.ppcs.activity.AppCompatPreferenceActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.util.DeviceUtil;
import com.view.ppcs.util.ActivityStack;

public class SettingsActivity extends AppCompatPreferenceActivity implements ICmdResponse {
    private String logTag = "guo..SettingsActivity.";
    private Device device;
    private int deviceIndex;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    private PreferenceScreen alarmScreen;
    private PreferenceScreen accPwdScreen;
    private PreferenceScreen irScreen;
    private PreferenceScreen wifiScreen;
    private PreferenceScreen rebootScreen;
    private PreferenceScreen restoreScreen;
    private PreferenceScreen deleteScreen;

    private Preference verPreference;
    private Preference idPreference;
    private Preference tfPreference;
    /**
     * typeReboot and typeReset are passed unchanged to device.reboot. All six codes are distinct,
     * so showConfirmDialog can tell request dialogs from success notices through a single int.
     */
    private final int typeReboot = 1;
    private final int typeReset = 2;
    private final int typeDelete = 4;
    private final int msgRebootSucceed = 11;
    private final int msgResetSucceed = 12;
    private final int msgVersion = 13;



    /**
     * For a ListPreference, the summary becomes the label of the chosen entry, or null if the
     * value is not one of its values. EditTextPreference and CheckBoxPreference summaries are left
     * alone, and any other preference shows the raw value. Every change is accepted.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof EditTextPreference) {
            } else if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (preference instanceof CheckBoxPreference) {
                return true;
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Created on the activity's own thread, so replies forwarded from onCmdResponseToUI update
     * preferences and show dialogs on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgVersion:
                    String ver = (String) msg.obj;
                    Log.d(logTag, "name=" + device.getName());
                    verPreference.setSummary(ver);
                    break;

                case msgRebootSucceed:
                    showConfirmDialog(msgRebootSucceed);
                    break;
                case msgResetSucceed:
                    showConfirmDialog(msgResetSucceed);
                    break;
            }
            return false;
        }
    });

    /**
     * Gives every preference the same change and click listeners. It returns the preference so
     * that initViews can assign and cast it in one expression.
     */
    private Preference setupPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each key matches at most one of these checks, so one click starts one action.
                if (preference.getKey().equals("device_id_preference")) {
                    showQrCode();
                }
                if (preference.getKey().equals("device_wifi_preference")) {
                    openActivity(WifiActivity.class);
                }
                if (preference.getKey().equals("device_restore_preference")) {
                    showConfirmDialog(typeReset);
                }
                if (preference.getKey().equals("device_reboot_preference")) {
                    showConfirmDialog(typeReboot);
                }
                if (preference.getKey().equals("device_delete_preference")) {
                    showConfirmDialog(typeDelete);
                }
                if (preference.getKey().equals("device_ir_preference")) {
                    openActivity(IrActivity.class);
                }
                if (preference.getKey().equals("tf_preference")) {
                    openActivity(TfActivity.class);
                }
                if (preference.getKey().equals("accpwd_preference")) {
                    openActivity(AccPwdActivity.class);
                }
                if (preference.getKey().equals("alarm_preference")) {
                    openActivity(AlarmActivity.class);
                }
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs.
                return false;
            }
        });
        return preference;
    }

    private void rebootDevice() {
        device.reboot(typeReboot);
    }

    /**
     * The builder is rebuilt on each call. Reboot, reset and delete requests get OK and Cancel.
     * The two success notices get only OK, which reconnects the device and closes the screen. A
     * type matching none of these shows a dialog with no message or buttons. The new dialog
     * replaces the dialog field.
     */
    private void showConfirmDialog(int type) {
        dialogBuilder = new AlertDialog.Builder(this);
        //重启对话框
        if (type == typeReboot) {
            dialogBuilder.setMessage(R.string.dev_setting_reboot_tip);
            dialogBuilder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rebootDevice();
                }
            }).setNegativeButton(R.string.global_cancel, null);
        }
        //重置对话框
        if (type == typeReset) {
            dialogBuilder.setMessage(R.string.dev_setting_reset_tip);
            dialogBuilder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetDevice();
                }
            }).setNegativeButton(R.string.global_cancel, null);
        }
        //删除设备对话框
        if (type == typeDelete) {
            dialogBuilder.setMessage(R.string.devlist_action_delete_tip);
            dialogBuilder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDevice();
                }
            }).setNegativeButton(R.string.global_cancel, null);
        }
        //重启成功提示
        if (type == msgRebootSucceed) {
            dialogBuilder.setMessage(R.string.dev_setting_reboot_succeed);
            dialogBuilder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    device.reConnect();
                    finish();
                }
            });
        }
        //重置成功提示
        if (type == msgResetSucceed) {
            dialogBuilder.setMessage(R.string.dev_setting_reset_success);
            dialogBuilder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    device.reConnect();
                    finish();
                }
            });
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The child screen receives the same index and so looks up the same entry in
     * DeviceManger.deviceList.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("index", deviceIndex);
        startActivity(intent);
    }

    private void resetDevice() {
        device.reboot(typeReset);
    }

    /**
     * The QR bitmap is built from the device's lid. If createQrcode returns null, the dialog still
     * shows the lid as text, with an empty image.
     */
    private void showQrCode() {
        dialogBuilder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_device_qr, null);
        ImageView iv = (ImageView) v.findViewById(R.id.qr_iv);
        TextView tv = (TextView) v.findViewById(R.id.id_tv);
        tv.setText(device.getLid());
        Bitmap bitmap = DeviceUtil.createQrcode(device.getLid());
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
        dialogBuilder.setView(v);
        dialog = dialogBuilder.create();
        dialog.show();
    }



    /**
     * The device is removed by deviceIndex, so this must run while that position still holds this
     * screen's device.
     */
    private void deleteDevice() {
        DeviceManger.removeDevice(this, deviceIndex);
        AppApplication.exitActivity();
        finish();
    }

    /**
     * Each key cast to PreferenceScreen must be declared as a screen in pref_main, or the cast
     * fails. The last three keep the plain Preference type.
     */
    private void initViews() {
        setHeaderTitle(getString(R.string.devlist_action_setting));
        //获取隐私视图
        accPwdScreen = (PreferenceScreen) setupPreference(findPreference("accpwd_preference"));
        //获取警报设置视图
        alarmScreen = (PreferenceScreen) setupPreference(findPreference("alarm_preference"));
        //获取ir视图
        irScreen = (PreferenceScreen) setupPreference(findPreference("device_ir_preference"));
        //获取Wifi视图
        wifiScreen = (PreferenceScreen) setupPreference(findPreference("device_wifi_preference"));
        //重启视图
        rebootScreen = (PreferenceScreen) setupPreference(findPreference("device_reboot_preference"));
        //重置视图
        restoreScreen = (PreferenceScreen) setupPreference(findPreference("device_restore_preference"));
        //删除设备视图
        deleteScreen = (PreferenceScreen) setupPreference(findPreference("device_delete_preference"));
        //存储状态显示
        tfPreference = setupPreference(findPreference("tf_preference"));
        //版本号
        verPreference = setupPreference(findPreference("ver_preference"));
        //获取二维码
        idPreference = setupPreference(findPreference("device_id_preference"));
    }

    /**
     * Only the request is sent here. The version summary is filled later, when the GETDEVINFO
     * reply reaches handler, while the id summary is set at once.
     */
    private void refreshDeviceInfo() {
        device.getDevInfo();
        idPreference.setSummary(device.getLid());
    }

    //返回键逻辑
    public void back(View view) {
        finish();
    }

    /**
     * Every reply is parsed as a Response. A GETDEVINFO reply passes its version to handler. An
     * APPOINTDEV reply with state 1 or 2, the same values as typeReboot and typeReset, shows the
     * matching success dialog, and other states are ignored.
     */
    @Override
    public void onCmdResponseToUI(String did, String data) {

        CmdData.Response resp = new Gson().fromJson(data, CmdData.Response.class);
        if (resp.getCmd().equals(CmdData.CMD_GETDEVINFO)) {
            Message msg = new Message();
            msg.what = msgVersion;
            msg.obj = resp.getVer();
            handler.sendMessage(msg);
        }
        if (resp.getCmd().equals(CmdData.CMD_APPOINTDEV)) {
            if (resp.getState() == 1) {
                handler.sendEmptyMessage(msgRebootSucceed);
            }
            if (resp.getState() == 2) {
                handler.sendEmptyMessage(msgResetSucceed);
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are inflated before initViews looks them up by key. device is resolved from
        // the index before refreshDeviceInfo uses it.
        addPreferencesFromResource(R.xml.pref_main);
        ActivityStack.getInstance().add(this);
        setContentView(R.layout.preference_main);
        deviceIndex = getIntent().getIntExtra("index", 0);
        device = DeviceManger.deviceList.get(deviceIndex);
        initViews();
        refreshDeviceInfo();
    }

    @Override
    public void onResume() {
        // Resuming takes the shared callback back from any sub-screen, such as IrActivity, that
        // registered itself while it was open.
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A reply that comes after the screen has gone is not shown.
        if (InterfaceManagerSettingsCallback.getInstance().getCallback() == this) {
            InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(null);
        }
        // Pending messages are dropped so that no dialog or summary update runs after the screen
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
