/*
 * Screen for changing a device's account password. The device is picked by the "index" extra from
 * DeviceManger.deviceList. OK checks the three fields, keeps the new password in sentPwd and
 * passes both old and new to device.modifyAccPwd. onResume registers this activity as the settings
 * callback. The reply comes through onCmdResponseToUI, is parsed into a Lock result and posted to
 * pwdHandler. That handler stores sentPwd in the device and DeviceDB and closes only when the
 * result is 0.
 */
package com.view.ppcs.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.db.DeviceDB;
import com.view.ppcs.util.CommonUtil;

public class AccPwdActivity extends BaseActivity implements ICmdResponse {
    @BindView(R.id.pwd_old_et)
    public EditText oldPwdEt;
    @BindView(R.id.pwd_new_et)
    public EditText newPwdEt;
    @BindView(R.id.pwd_confirm_et)
    public EditText confirmPwdEt;
    @BindView(R.id.ok_btn)
    public Button okBtn;
    @BindView(R.id.cancel_btn)
    public Button cancelBtn;
    private Device device;
    private int deviceIndex;
    private String sentPwd;//发送给设备的新密码

    /**
     * Built during field setup on the thread that creates the activity, so handleMessage runs
     * there. msg.what is the device's result code, and any nonzero code counts as a failure.
     */
    Handler pwdHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 0) {
                CommonUtil.showToast(AccPwdActivity.this, getString(R.string.dev_setting_acc_pwd_fail));
            } else {
                // The saved password is the one sent when OK was pressed, whatever the field holds
                // now.
                device.setPwd(sentPwd);
                DeviceDB.getInstance(AccPwdActivity.this).updateDevicePassword(device);
                CommonUtil.showToast(AccPwdActivity.this, getString(R.string.dev_setting_acc_pwd_success));
                AccPwdActivity.this.finish();
            }

            return false;
        }
    });


    private void loadDeviceFromIntent() {
        deviceIndex = this.getIntent().getIntExtra("index", 0);
        // A missing extra falls back to the first device. The index must be within deviceList.
        device = DeviceManger.deviceList.get(deviceIndex);
    }

    private void registerCallback() {
        // Done from onResume, so this screen takes the callback back after another settings
        // screen, such as AlarmActivity, has registered itself.
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
    }

    private void setupButtons() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput()) {
                    sentPwd = newPwdEt.getText().toString();
                    device.modifyAccPwd(oldPwdEt.getText().toString(), sentPwd);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccPwdActivity.this.finish();
            }
        });
    }

    /**
     * An empty old or new password is rejected with no message. A new password that differs from
     * the confirmation shows a tip. The confirmation is never compared with the old password.
     */
    private boolean validateInput() {
        //非空
        if (newPwdEt.getText().toString().equals("") || oldPwdEt.getText().toString().equals(""))
            return false;

        //新密码和重复密码相等
        if (!newPwdEt.getText().toString().equals(confirmPwdEt.getText().toString())) {
            CommonUtil.showToast(this, getString(R.string.global_password_confirm_tip));
            return false;
        }

        return true;
    }

    @Override
    public void onCmdResponseToUI(String did, String json) {
        // The parsed result becomes the message code. For example, a result of 0 leads pwdHandler
        // to save the password, and 1 shows the failure toast.
        CmdData.Lock lock = new Gson().fromJson(json, CmdData.Lock.class);
        pwdHandler.sendEmptyMessage(lock.getResult());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before super.onCreate, because BaseActivity.onCreate binds the
        // ButterKnife fields against it.
        super.setContentView(R.layout.activity_setting_pwd);
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.dev_setting_acc_pwd));

        loadDeviceFromIntent();
        setupButtons();
    }

    @Override
    public void onResume() {
        registerCallback();
        super.onResume();
    }
}
