/*
 * Preference screen for a device's alarm settings. onCreate loads pref_alarm and the layout, then
 * initViews binds every row and hides the four time rows. loadAlarmInfo then calls
 * device.getAlarmInfo. Replies with CMD_GET_ALARMINFO are posted to handler, which parses them
 * into alarmInfo and refreshes the rows through updateViews. Edits go through changeListener and
 * the time pickers into alarmInfo. OK sends it with device.setAlarmInfo once checkTimeRange
 * passes. Until a reply arrives alarmInfo is null, so edits are refused and OK does nothing.
 */
package com.view.ppcs.activity.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.view.aiboxcam.R;
import com.view.ppcs.activity.AppCompatPreferenceActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.util.ActivityStack;
import com.view.ppcs.util.CommonUtil;

public class AlarmActivity extends AppCompatPreferenceActivity implements ICmdResponse {

    private Device device;
    private int deviceIndex;

    /**
     * The first time window. The second window below is shown only when the device's flag is 1.
     */
    private Preference timerStartPref;
    private Preference timerEndPref;
    private Preference timerStartPref2;
    private Preference timerEndPref2;

    private EditTextPreference intervalPref;
    private Preference okPref;
    private Preference cancelPref;

    private CheckBoxPreference timerCheckbox, audioCheckbox, pushCheckbox, osdCheckbox;
    private ListPreference levelList;

    /**
     * Shared by changeListener, the pickers, checkTimeRange and OK. It is replaced as a whole each
     * time a reply is parsed.
     */
    private CmdData.AlarmInfo alarmInfo;


    /**
     * Attaches the change listener and a click handler that opens the time
     * pickers and handles the OK and cancel buttons.
     *
     * @see #changeListener
     */
    private Preference bindPreference(Preference preference) {

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(changeListener);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Row keys map to picker positions 0 to 3: the first window's start and end, then
                // the second window's start and end.
                if (preference.getKey().equals("alarm_timer_start_preference"))
                    showTimePicker(0);
                else if (preference.getKey().equals("alarm_timer_end_preference"))
                    showTimePicker(1);
                else if (preference.getKey().equals("alarm_timer_start_preference2"))
                    showTimePicker(2);
                else if (preference.getKey().equals("alarm_timer_end_preference2"))
                    showTimePicker(3);

                // Settings are sent only if every shown time window passes checkTimeRange.
                // Before the device's settings arrive there is nothing to send.
                if (preference.getKey().equals("button_ok_preference")) {
                    if (alarmInfo != null && checkTimeRange()) {
                        CommonUtil.showToast(AlarmActivity.this, getString(R.string.global_operation_succeed));
                        device.setAlarmInfo(alarmInfo);
                        finish();
                    }
                }

                if (preference.getKey().equals("button_cancel_preference"))
                    finish();
                return false;
            }
        });

        return preference;
    }


    /*
        Display time picker dialog
     */
    private void showTimePicker(final int position) {
        // The time rows enter the screen only through updateViews or changeListener, and both run
        // after alarmInfo is set, so it is non-null here.
        String time = null;
        if (position == 0)
            time = alarmInfo.getStarttime();
        else if (position == 1)
            time = alarmInfo.getEndtime();
        else if (position == 2)
            time = alarmInfo.getTwotime();
        else if (position == 3)
            time = alarmInfo.getTwoend();

        int minute = 0;
        int hour = 0;
        // Times are expected as "HH:MM", so "07:45" opens the picker at 7 and 45. A null time
        // opens at 00:00. For "7", hour is parsed, then parts[1] throws and the exception is
        // swallowed, so the picker opens at 7:00.
        if (time != null) {
            try {
                String[] parts = time.split(":");
                hour = Integer.valueOf(parts[0]);
                minute = Integer.valueOf(parts[1]);
            } catch (Exception e) {
            }
        }

        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {

                // Zero-padded, so 7 and 5 become "07:05". The same text goes into alarmInfo and
                // the summary, and checkTimeRange parses the summary.
                String text = String.format("%02d:%02d", hourOfDay, minute);
                if (position == 0) {
                    alarmInfo.setStarttime(text);
                    timerStartPref.setSummary(text);
                } else if (position == 1) {
                    alarmInfo.setEndtime(text);
                    timerEndPref.setSummary(text);
                } else if (position == 2) {
                    alarmInfo.setTwotime(text);
                    timerStartPref2.setSummary(text);
                } else if (position == 3) {
                    alarmInfo.setTwoend(text);
                    timerEndPref2.setSummary(text);
                }

            }

        }, hour, minute, true).show();
    }


    /**
     * Check if time range is valid
     *
     * @return <code>true</code> if time range is valid
     * <code>false</code> otherwise
     */
    private boolean checkTimeRange() {

        // Times are compared as HHMM integers, for example "08:30" becomes 830 and "17:05" becomes
        // 1705. A start equal to the end is accepted. A window with a time the device left unset
        // (null) is not compared.
        int t1, t2;
        if (timerStartPref.getSummary() != null && timerEndPref.getSummary() != null) {
            t1 = Integer.valueOf(timerStartPref
                    .getSummary().toString().replace(":", ""));
            t2 = Integer.valueOf(timerEndPref
                    .getSummary().toString().replace(":", ""));

            if (t1 > t2) {
                CommonUtil.showToast(this, getString(R.string.dev_setting_alarm_time_invalid));
                return false;
            }
        }

        // The second window is checked only when the device reports two windows. A window crossing
        // midnight, such as 22:00 to 06:00, gives 2200 > 600 and is rejected.
        if (alarmInfo.getFlag() == 1 && timerStartPref2.getSummary() != null && timerEndPref2.getSummary() != null) {
            t1 = Integer.valueOf(timerStartPref2
                    .getSummary().toString().replace(":", ""));
            t2 = Integer.valueOf(timerEndPref2
                    .getSummary().toString().replace(":", ""));
            if (t1 > t2) {
                CommonUtil.showToast(this, getString(R.string.dev_setting_alarm_time_invalid));
                return false;
            }
        }
        return true;
    }

    private void updateViews() {
        if (alarmInfo != null) {
            // The device sends each switch as an int, and only 1 shows as checked.
            timerCheckbox.setChecked(alarmInfo.getTime() == 1);
            audioCheckbox.setChecked(alarmInfo.getAudio() == 1);
            pushCheckbox.setChecked(alarmInfo.getPutalarm() == 1);
            osdCheckbox.setChecked(alarmInfo.getOsd() == 1);

            timerStartPref.setSummary(alarmInfo.getStarttime());
            timerEndPref.setSummary(alarmInfo.getEndtime());
            // A flag of 1 means two windows, so the rows are numbered " 1" and " 2".
            if (alarmInfo.getFlag() == 1) {
                timerStartPref.setTitle(getString(R.string.dev_setting_alarm_time_begin) + " 1");
                timerEndPref.setTitle(getString(R.string.dev_setting_alarm_time_end) + " 1");

                timerStartPref2.setTitle(getString(R.string.dev_setting_alarm_time_begin) + " 2");
                timerEndPref2.setTitle(getString(R.string.dev_setting_alarm_time_end) + " 2");
                timerStartPref2.setSummary(alarmInfo.getTwotime());
                timerEndPref2.setSummary(alarmInfo.getTwoend());
            }

            intervalPref.setSummary("" + alarmInfo.getGoptime());
            // Sensitivity is used directly as an index into the titles array and as the list's
            // value index, so it must be within the array's range.
            levelList.setSummary(getResources().getStringArray(R.array.pref_level_list_titles)[alarmInfo.getSensitivity()]);
            levelList.setValueIndex(alarmInfo.getSensitivity());

            //show or hidden timer start and end
            PreferenceCategory category = (PreferenceCategory) findPreference("alarm_timer_category");

            // Timer off hides all four rows. Timer on shows the first window and shows the second
            // only when flag is 1.
            if (alarmInfo.getTime() == 0) {
                category.removePreference(timerStartPref);
                category.removePreference(timerEndPref);
                category.removePreference(timerStartPref2);
                category.removePreference(timerEndPref2);
            } else {
                category.addPreference(timerStartPref);
                category.addPreference(timerEndPref);

                if (alarmInfo.getFlag() == 0) {
                    category.removePreference(timerStartPref2);
                    category.removePreference(timerEndPref2);
                } else {
                    category.addPreference(timerStartPref2);
                    category.addPreference(timerEndPref2);
                }
            }

        }
    }

    private void initViews() {
        setTitleText(getString(R.string.dev_setting_alarm));

        timerCheckbox = (CheckBoxPreference) findPreference("alarm_timer_checkbox_preference");
        bindPreference(timerCheckbox);

        audioCheckbox = (CheckBoxPreference) findPreference("alarm_audio_checkbox_preference");
        bindPreference(audioCheckbox);

        pushCheckbox = (CheckBoxPreference) findPreference("alarm_push_checkbox_preference");
        bindPreference(pushCheckbox);

        osdCheckbox = (CheckBoxPreference) findPreference("alarm_osd_checkbox_preference");
        bindPreference(osdCheckbox);

        levelList = (ListPreference) findPreference("alarm_level_list_preference");
        bindPreference(levelList);

        intervalPref = (EditTextPreference) findPreference("alarm_interval_checkbox_preference");
        bindPreference(intervalPref);

        timerStartPref = findPreference("alarm_timer_start_preference");
        bindPreference(timerStartPref);
        timerEndPref = findPreference("alarm_timer_end_preference");
        bindPreference(timerEndPref);

        timerStartPref2 = findPreference("alarm_timer_start_preference2");
        bindPreference(timerStartPref2);
        timerEndPref2 = findPreference("alarm_timer_end_preference2");
        bindPreference(timerEndPref2);

        okPref = findPreference("button_ok_preference");
        bindPreference(okPref);

        cancelPref = findPreference("button_cancel_preference");
        bindPreference(cancelPref);

        // Until the device's settings arrive, the timer shows as off and no time rows are visible.
        timerCheckbox.setChecked(false);
        PreferenceCategory category = (PreferenceCategory) findPreference("alarm_timer_category");
        category.removePreference(timerStartPref2);
        category.removePreference(timerEndPref2);
        category.removePreference(timerStartPref);
        category.removePreference(timerEndPref);
    }

    /**
     * A preference value change listener that copies the new value into the
     * alarm info and updates the summary where one is shown.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Until the device's settings arrive there is nothing to change: the edit is refused.
            if (alarmInfo == null)
                return false;
            // value is the new value before it is stored. For a checkbox it is the new checked
            // state.
            String stringValue = value.toString();
            if (preference.getKey().equals("alarm_interval_checkbox_preference")) {

                try {
                    int interval = Integer.valueOf(stringValue);
                    // The accepted interval is 30 to 240 inclusive. An out-of-range or
                    // non-numeric value is refused, so goptime and the preference keep the old one.
                    if (interval < 30 || interval > 240) {
                        CommonUtil.showToast(AlarmActivity.this, getString(R.string.dev_setting_alarm_space_invalid));
                        return false;
                    }

                    intervalPref.setSummary(stringValue);
                    alarmInfo.setGoptime(interval);
                } catch (Exception e) {
                    CommonUtil.showToast(AlarmActivity.this, getString(R.string.dev_setting_alarm_space_invalid));
                    e.printStackTrace();
                    return false;
                }
            }
            if (preference.getKey().equals("alarm_timer_checkbox_preference")) {

                // The listener runs before a checkbox stores its new state, so isChecked is still
                // the old state. Unchecked here means the timer is being turned on.
                boolean isChecked = ((CheckBoxPreference) preference).isChecked();

                PreferenceCategory category = (PreferenceCategory) findPreference("alarm_timer_category");
                if (!isChecked) {
                    category.addPreference(timerStartPref);
                    category.addPreference(timerEndPref);

                    if (alarmInfo.getFlag() == 1) {
                        category.addPreference(timerStartPref2);
                        category.addPreference(timerEndPref2);
                    } else {
                        category.removePreference(timerStartPref2);
                        category.removePreference(timerEndPref2);
                    }

                    // Switching the timer on restores the second window's rows only if the device
                    // reported two windows.
                    alarmInfo.setTime(1);
                } else {
                    category.removePreference(timerStartPref);
                    category.removePreference(timerEndPref);

                    category.removePreference(timerStartPref2);
                    category.removePreference(timerEndPref2);

                    alarmInfo.setTime(0);
                }
            }

            if (preference.getKey().equals("alarm_audio_checkbox_preference")) {

                boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                // Same inverted read as the timer: an unchecked box is being turned on, so audio
                // becomes 1.
                if (!isChecked) {
                    alarmInfo.setAudio( 1);
                } else {
                    alarmInfo.setAudio( 0);
                }
            }

            if (preference.getKey().equals("alarm_push_checkbox_preference")) {

                boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                if (!isChecked) {
                    alarmInfo.setPutalarm( 1);
                } else {
                    alarmInfo.setPutalarm( 0);
                }
            }

            if (preference.getKey().equals("alarm_osd_checkbox_preference")) {

                boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                if (!isChecked) {
                    alarmInfo.setOsd( 1);
                } else {
                    alarmInfo.setOsd( 0);
                }
            }
            if (preference.getKey().equals("alarm_level_list_preference")) {
                ListPreference listPreference = (ListPreference) preference;
                // The summary shows the chosen entry, or nothing if the value is not in the list.
                // The value string is parsed as the sensitivity. updateViews reads it back as an
                // index, so the two agree only when each value equals its position.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

                alarmInfo.setSensitivity( Integer.valueOf(stringValue));
            }
            // Returning true lets the preference store the new value. Every false return above
            // leaves the old one in place.
            return true;
        }
    };

    /**
     * 使用处理器来处理消息机制
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                String json = (String) msg.obj;
                alarmInfo = new Gson().fromJson(json, CmdData.AlarmInfo.class);
                updateViews();
            }

            return false;
        }
    });

    /**
     * Load alarm infomation
     */
    private void loadAlarmInfo() {
        deviceIndex = getIntent().getIntExtra("index", 0);
        device = DeviceManger.deviceList.get(deviceIndex);
        // Its return value is not used. alarmInfo is set only when a reply reaches
        // onCmdResponseToUI.
        device.getAlarmInfo();
    }

    public void back(View v) {
        finish();
    }


    @Override
    public void onCmdResponseToUI(String did, String json) {
        // Replies are matched by whether the JSON text contains the command name, and any other
        // reply is ignored. Matching replies are passed to handler so the view updates run on its
        // thread.
        if (json.contains(CmdData.CMD_GET_ALARMINFO)) {

            Message msg = new Message();
            msg.what = 0;
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences and the layout are both in place before initViews looks up the rows.
        // loadAlarmInfo runs last so the rows exist when a reply is applied.
        addPreferencesFromResource(R.xml.pref_alarm);
        ActivityStack.getInstance().add(this);

        super.setContentView(R.layout.activity_setting_alarm);

        initViews();
        loadAlarmInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without sending, like cancel, and the key then goes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back(null);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Re-registered on every resume, so replies come here again after this screen returns to
        // the foreground.
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
        super.onResume();
    }
}
