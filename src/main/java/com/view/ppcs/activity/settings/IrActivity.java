/*
 * Lets the user view and change a device's LED control mode, manual or timer, and its one or two
 * start/end time periods. onCreate picks the device by the "index" extra and asks it for its LED
 * info. The reply reaches onCmdResponseToUI and is posted to handler, which parses it into ledInfo
 * and fills the time labels and mode check marks. Click handlers and the time picker update
 * ledInfo and the labels together. OK checks the labels and then sends ledInfo's control and four
 * times back to the device.
 */
package com.view.ppcs.activity.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.util.CommonUtil;

/**
 * Implements ICmdResponse so that device replies can be routed here through
 * InterfaceManagerSettingsCallback.
 */
public class IrActivity extends BaseActivity implements ICmdResponse {
    /**
     * The bound views are public because IrActivity_ViewBinding assigns them directly by field
     * name.
     */
    @BindView(R.id.right_1)
    public ImageView manualIv;
    @BindView(R.id.right_2)
    public ImageView timerIv;
    @BindView(R.id.manual_rl)
    public RelativeLayout manualRl;
    @BindView(R.id.timer_rl)
    public RelativeLayout timerRl;
    @BindView(R.id.timer_ll)
    public LinearLayout timerLl;
    @BindView(R.id.start_time_rl)
    public RelativeLayout startTimeRl;
    @BindView(R.id.end_time_rl)
    public RelativeLayout endTimeRl;
    @BindView(R.id.start_time_tv)
    public TextView startTimeTv;
    @BindView(R.id.end_time_tv)
    public TextView endTimeTv;
    @BindView(R.id.timer2_ll)
    public LinearLayout timer2Ll;
    @BindView(R.id.start_time2_rl)
    public RelativeLayout startTime2Rl;
    @BindView(R.id.end_time2_rl)
    public RelativeLayout endTime2Rl;
    @BindView(R.id.start_time2_tv)
    public TextView startTime2Tv;
    @BindView(R.id.end_time2_tv)
    public TextView endTime2Tv;
    @BindView(R.id.ok_btn)
    public Button okBtn;
    @BindView(R.id.cancel_btn)
    public Button cancelBtn;

    private Device device;
    /**
     * Index into DeviceManger.deviceList, taken from the "index" extra. It is 0 when the extra is
     * absent.
     */
    private int deviceIndex;
    /**
     * Stays null until the first GET_LEDINFO reply is handled. Every click handler except cancel
     * reads or writes it, so until then they do nothing.
     */
    private CmdData.LedInfo ledInfo;

    /**
     * Created on the thread that builds the activity, so the reply is parsed and shown on the UI
     * thread. Each message replaces ledInfo as a whole, which discards any edits not yet sent.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String json = (String) msg.obj;
            ledInfo = new Gson().fromJson(json, CmdData.LedInfo.class);
            startTimeTv.setText(ledInfo.getStarttime());
            endTimeTv.setText(ledInfo.getEndtime());
            //双报警时段
            if(ledInfo.getFlag()==1){
                startTime2Tv.setText(ledInfo.getTwotime());
                endTime2Tv.setText(ledInfo.getTwoend());
                TextView startTimeTitle = findViewById(R.id.start_time_title);
                startTimeTitle.setText(getString(R.string.dev_setting_alarm_time_begin)+" 1");
                TextView startTime2Title = findViewById(R.id.start_time2_title);
                startTime2Title.setText(getString(R.string.dev_setting_alarm_time_begin)+" 2");

                TextView endTimeTitle = findViewById(R.id.end_time_title);
                endTimeTitle.setText(getString(R.string.dev_setting_alarm_time_end)+" 1");
                TextView endTime2Title = findViewById(R.id.end_time2_title);
                endTime2Title.setText(getString(R.string.dev_setting_alarm_time_end)+" 2");
            }
            // Control 0 is manual mode, so both time rows are hidden and the check mark goes to
            // the manual row. Any other value is treated as timer mode, and the second row shows
            // only when flag is 1.
            if (ledInfo.getControl() == 0) {
                timerLl.setVisibility(View.GONE);
                timer2Ll.setVisibility(View.GONE);
                manualIv.setBackgroundResource(R.mipmap.gou);
                timerIv.setBackgroundResource(R.mipmap.ic_right);
            } else {
                timerLl.setVisibility(View.VISIBLE);
                timer2Ll.setVisibility(ledInfo.getFlag() == 1 ? View.VISIBLE : View.GONE);
                manualIv.setBackgroundResource(R.mipmap.ic_right);
                timerIv.setBackgroundResource(R.mipmap.gou);
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing in the base class.
            return false;
        }
    });

    private void loadDevice() {
        deviceIndex = getIntent().getIntExtra("index", 0);
        device = DeviceManger.deviceList.get(deviceIndex);
        // This only sends the request. The answer arrives later through onCmdResponseToUI.
        device.getLedInfo();
    }

    /**
     * Slots 0 and 1 are the first period's start and end, and slots 2 and 3 are the second
     * period's. Any other slot opens the picker at 00:00, and picking a time then changes nothing.
     */
    private void showTimePicker(final int slot) {
        if (ledInfo == null)
            return;
        String time = null;
        if (slot == 0) {
            time = ledInfo.getStarttime();
        } else if (slot == 1) {
            time = ledInfo.getEndtime();
        } else if (slot == 2) {
            time = ledInfo.getTwotime();
        } else if (slot == 3) {
            time = ledInfo.getTwoend();
        }

        int hour = 0, minute = 0;
        if (time != null) {
            try {
                // For "07:45" this gives hour 7 and minute 45. A value with no colon sets only the
                // hour, because reading the minute fails after the hour is already stored.
                String[] sArray = time.split(":");
                hour = Integer.valueOf(sArray[0]);
                minute = Integer.valueOf(sArray[1]);
            } catch (Exception e) {
                // unparsable time: keep what was read so far
            }
        }
        // The last argument picks 24-hour mode, which matches the HH:mm strings kept in ledInfo.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Both parts are zero-padded, so 9 and 5 become "09:05". validateTimes depends on
                // this fixed width: unpadded, 9:50 and 10:05 would compare as 950 against 105.
                String val = String.format("%02d:%02d", hourOfDay, minuteOfHour);
                if (slot == 0) {
                    ledInfo.setStarttime(val);
                    startTimeTv.setText(val);
                } else if (slot == 1) {
                    ledInfo.setEndtime(val);
                    endTimeTv.setText(val);
                } else if (slot == 2) {
                    ledInfo.setTwotime(val);
                    startTime2Tv.setText(val);
                } else if (slot == 3) {
                    ledInfo.setTwoend(val);
                    endTime2Tv.setText(val);
                }
            }
        }, hour, minute, true).show();
    }

    /**
     * InterfaceManagerSettingsCallback holds a single callback, so this replaces whichever screen
     * registered before, such as SettingsActivity.
     */
    private void registerCallback() {
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
    }

    /**
     * The colon is removed and the times are compared as integers. For example, "22:00" becomes
     * 2200 and "06:30" becomes 630, so a 22:00 start with a 06:30 end is rejected, while equal
     * times pass. The labels are read, not ledInfo, so their text must be all digits once the
     * colon is gone. ledInfo must be non-null for the flag check.
     */
    private boolean validateTimes() {
        int start = Integer.valueOf(startTimeTv.getText().toString().replace(":", ""));
        int end = Integer.valueOf(endTimeTv.getText().toString().replace(":", ""));
        if (start > end) {
            CommonUtil.showToast(this, getString(R.string.dev_setting_alarm_time_invalid));
            return false;
        }
        if (ledInfo.getFlag() == 1) {
            int start2 = Integer.valueOf(startTime2Tv.getText().toString().replace(":", ""));
            int end2 = Integer.valueOf(endTime2Tv.getText().toString().replace(":", ""));
            if (start2 > end2) {
                CommonUtil.showToast(this, getString(R.string.dev_setting_alarm_time_invalid));
                return false;
            }
        }
        return true;

    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        manualRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ledInfo and the views change here. Nothing reaches the device until OK.
                if (ledInfo == null)
                    return;
                ledInfo.setControl(0);
                timerLl.setVisibility(View.GONE);
                timer2Ll.setVisibility(View.GONE);
                manualIv.setBackgroundResource(R.mipmap.gou);
                timerIv.setBackgroundResource(R.mipmap.ic_right);
            }
        });
        timerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ledInfo == null)
                    return;
                ledInfo.setControl(1);
                timerLl.setVisibility(View.VISIBLE);
                timer2Ll.setVisibility(ledInfo.getFlag() == 1 ? View.VISIBLE : View.GONE);
                manualIv.setBackgroundResource(R.mipmap.ic_right);
                timerIv.setBackgroundResource(R.mipmap.gou);
            }
        });
        startTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(0);
            }
        });
        endTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(1);
            }
        });
        startTime2Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(2);
            }
        });
        endTime2Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(3);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ledInfo is checked first so that validateTimes never runs before the first reply
                // has arrived.
                if (ledInfo != null && validateTimes()) {
                    CommonUtil.showToast(IrActivity.this, getString(R.string.global_operation_succeed));
                    // The success toast is shown when the request is handed to device, not when a
                    // reply comes back. The second period's times are sent even when flag is not
                    // 1.
                    device.setLedInfo(ledInfo.getControl(), ledInfo.getStarttime(), ledInfo.getEndtime(),
                            ledInfo.getTwotime(), ledInfo.getTwoend());
                    finish();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCmdResponseToUI(String did, String data) {
        // This is a substring match on the whole raw reply. Only replies containing the
        // GET_LEDINFO command name are posted to handler.
        if (data.contains(CmdData.CMD_GET_LEDINFO)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.activity_setting_ir);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.dev_setting_ir));
        loadDevice();
        bindListeners();
    }

    @Override
    public void onResume() {
        // Registering on every resume takes the callback back after another screen has replaced
        // it.
        registerCallback();
        super.onResume();
    }

}
