/*
 * Shows either the live stream of one device from DeviceManger.deviceList or the playback of a
 * recorded SD-card file, and turns taps on its controls into device commands. onCreate picks the
 * device and sets playback mode when an "sdfile" extra is present. It then wires the controls,
 * registers this activity for frame and command callbacks, builds a default quality dialog and
 * asks the device for stream, device and video info. Replies reach onCmdResponseToUI and frames
 * reach onVideoFrameInfo, and most of the UI changes that follow go through one Handler per
 * concern. onResume opens the stream or restarts playback; onPause closes it, stops talk and
 * recording, and saves a thumbnail.
 */
package com.view.ppcs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.microembed.displaymodule.DisplayView;
import com.view.aiboxcam.R;
import com.view.ppcs.AppApplication;
import com.view.ppcs.activity.base.BaseActivity;
import com.view.ppcs.api.Device;
import com.view.ppcs.api.DeviceManger;
import com.view.ppcs.api.DisplayManagerView;
import com.view.ppcs.api.InterfaceManager.ICmdResponse;
import com.view.ppcs.api.InterfaceManager.IFrameInfo;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerFrameCallback;
import com.view.ppcs.api.InterfaceManager.InterfaceManagerSettingsCallback;
import com.view.ppcs.api.bean.CmdJson.CmdData;
import com.view.ppcs.api.bean.FrameInfo;
import com.view.ppcs.api.util.DateUtil;
import com.view.ppcs.util.ActivityStack;
import com.view.ppcs.util.CommonUtil;
import com.view.ppcs.util.FileUtil;
import com.view.ppcs.util.PrefsUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * The lint suppression covers the anonymous Handler fields below. The three interfaces bring
 * display taps, command replies (ICmdResponse) and per-frame and recording-time reports
 * (IFrameInfo) into this activity; the last two are hooked up in registerCallbacks.
 */
@SuppressLint("HandlerLeak")
public class VideoActivity extends BaseActivity implements DisplayManagerView.OnDisplayManagerViewListener, ICmdResponse, IFrameInfo {

    @BindView(R.id.ll_top_ctrl_bar)
    public RelativeLayout topBarLl;//顶部标题栏

    @BindView(R.id.tv_quality_text)
    public TextView qualityTv;//分辨率按钮

    @BindView(R.id.ll_bottom_ctrl_bar)
    public LinearLayout bottomBarLl;//底部控制条
    @BindView(R.id.iv_capture_btn)
    public ImageView captureBtn;//截图按钮
    @BindView(R.id.iv_mute_btn)
    public ImageView muteBtn;//静音按钮
    @BindView(R.id.iv_lock_btn)
    public ImageView lockBtn;//锁按钮
    @BindView(R.id.iv_light_btn)
    public ImageView lightBtn;//灯光按钮
    @BindView(R.id.iv_vflip_btn)
    public ImageView VFlipBtn;//垂直翻转按钮
    @BindView(R.id.iv_hflip_btn)
    public ImageView HFlipBtn;//水平翻转按钮
    @BindView(R.id.iv_saturated)
    public ImageView saturatedBtn;//饱和度按钮
    @BindView(R.id.iv_brightness)
    public ImageView brightnessBtn;//亮度按钮
    @BindView(R.id.iv_led)
    public ImageView ledBtn;//led按钮
    @BindView(R.id.iv_record_btn)
    public ImageView recordBtn;//录像按钮
    @BindView(R.id.iv_talk_btn)
    public ImageView talkBtn;//按住说话

    @BindView(R.id.iv_mic_clip_img)
    public ImageView micClipImg;//麦克风图标，用于显示说话音量

    @BindView(R.id.ll_saturated_seekbar)
    public LinearLayout saturatedSeekbarRl;//饱和度seekbar
    @BindView(R.id.ll_brightness_seekbar)
    public LinearLayout brightnessSeekbarRl;//亮度seekbar

    @BindView(R.id.sb_saturated_seekBar)
    public SeekBar saturatedSeekBar;//饱和度
    @BindView(R.id.sb_brightness_seekBar)
    public SeekBar brightnessSeekBar;//亮度

    @BindView(R.id.rl_playback_seekbar)
    public RelativeLayout playbackSeekBarRl;//回放 seekbar
    @BindView(R.id.sb_playback_seekBar)
    public SeekBar playbackSeekBar;

    @BindView(R.id.rl_talk_flg)
    public RelativeLayout talkFlgRl;//说话标示

    /**
     * setupControls hands this view to the device with setDisplayView, in both live and playback
     * mode.
     */
    @BindView(R.id.display_manager)
    public DisplayManagerView _displayManager;//视频框
    /**
     * Besides showing progress, this view's visibility works as a flag: while it is shown,
     * onVideoFrameInfo treats the next frame as the first one after an open, a quality change or a
     * playback restart.
     */
    @BindView(R.id.id_loading)
    public AVLoadingIndicatorView loadingView;

    @BindView(R.id.ll_record_flag)
    public LinearLayout recordFlagLl;//录制标记
    @BindView(R.id.tv_record_time)
    public TextView recordTimeTv;//录制时长

    @BindView(R.id.tv_play_time)
    public TextView playTimeTv;//当前播放时间
    @BindView(R.id.tv_all_time)
    public TextView allTimeTv;//总共播放时长

    /**
     * Set in onCreate from a list index or a matching did; if neither finds one, the activity
     * finishes before any other field is used.
     */
    private Device device;
    /**
     * The builder and dialog are replaced each time buildQualityDialog runs: first with the
     * layout's default labels, then with stream names once the stream reply arrives.
     */
    private AlertDialog.Builder qualityDialogBuilder;
    private AlertDialog qualityDialog;
    /**
     * Quality 1, 2 and 3 pick the main, sub and third stream. The default 2 is replaced in
     * onCreate by the value saved per device lid.
     */
    private int quality = 2;
    private String logTag = "dev..Video";

    private boolean isRecording;//是否录像
    /**
     * Starts true to match the pressed mute icon; changeQuality and onPause put it back to true.
     */
    private boolean isMuted = true;//是否静音
    private boolean isTalking;//是否说话
    private int saturation;//饱和度
    private int brightness;//亮度
    private Drawable talkLevelDrawable;//话筒图标drawable

    /**
     * 0 and 1 pick the plain or pressed LED icon. 2 is set when the device reports no LED status,
     * and then ledHandler leaves the button as the layout had it.
     */
    private int ledState;//led灯状态
    private int lightState;//灯光状态

    /**
     * Holds the last video info the device returned, so a brightness or saturation change sends
     * the other values back as they were received.
     */
    private CmdData.DevVideoInfo devVideoInfo;//视频信息

    private boolean isPlayback;//是否回放
    private String sdFilePath;
    /**
     * Sent to playbackFile on every resume; onPause sends 5 for the same file instead.
     */
    private int playbackType = 1;
    /**
     * Used as the playback seekbar's maximum, so progress is counted in bytes: with a
     * 2,000,000-byte file, 500,000 bytes played puts the bar at one quarter.
     */
    private int fileSize;//录制文件总大小 用于seekbar跳转回放
    private int playbackBytes;//当前已播放大小
    private int playTime;//当前播放时间 单位ms
    private int allTime;//总时长 单位ms
    /**
     * A running sum of the deltas passed to onVideoRecordInfo, reset to zero in stopRecord.
     */
    private int recordMillis;//当前录制时长 单位ms


    /**
     * Each reply comes back to onCmdResponseToUI, which tells them apart by the command name found
     * in the reply text.
     */
    private void requestDeviceInfo() {
        device.getDevStream();
        device.getDevInfo(); //获取灯状态
        device.getVideoInfo(); //获取视频信息
    }

    /**
     * 设置视频亮度
     *
     * @param brightness
     */
    private void setBrightness(int brightness) {
        // Without a prior reply an empty object is made, so only the brightness and command fields
        // carry values.
        if (null == devVideoInfo) {
            devVideoInfo = new CmdData().new DevVideoInfo();
        }

        devVideoInfo.setBrightness(brightness);
        // The command is set again on every call because the object may hold the get-command from
        // the reply that created it.
        devVideoInfo.setCmd(CmdData.CMD_SET_DEV_VIDEOINFO);
        device.setVideoInfo(devVideoInfo);
    }

    /**
     * Switches to the chosen stream. It updates the label, closes the video and shows the spinner,
     * saves the choice for this lid, forces mute, and reopens the stream one second later. The
     * spinner makes the first new frame send qualityHandler a message that hides it.
     */
    private void changeQuality(int quality, String qualityStr) {
        this.quality = quality;

        // The label is null when the dialog was built before the stream reply arrived, so a fixed
        // resource string is used instead.
        if (qualityStr == null) {
            Log.d(logTag, "changeQuality with stream is null");
            if (this.quality == 1) {
                qualityTv.setText(R.string.global_resolution_hd_unit);
            } else if (this.quality == 2) {
                qualityTv.setText(R.string.global_resolution_bd_unit);
            } else if (this.quality == 3) {
                qualityTv.setText(R.string.global_resolution_vga_unit);
            }

        } else {
            qualityTv.setText(qualityStr);
        }
        device.closeVideo();
        loadingView.show();
        PrefsUtil.setVideoQuality(this, device.getLid(), this.quality);

        // Every stream change comes back muted, so the icon, the device flag and isMuted are set
        // together to keep them in step.
        muteBtn.setBackgroundResource(R.mipmap.video_tab_jy_pressed);
        device.isMute = true;
        isMuted = true;
        // Posting the reopen on qualityHandler lets onPause cancel it with
        // removeCallbacksAndMessages before it runs.
        qualityHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                device.openVideo(VideoActivity.this.quality);
            }
        }, 1000L);

    }

    /**
     * Once the first playback frame starts it, this loop reposts itself every second and redraws
     * both times from milliseconds; for example, allTime 125000 becomes secToTime(125). Only
     * onPause's removeMessages(0) stops it.
     */
    Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            allTimeTv.setText(DateUtil.secToTime(allTime / 1000));
            playTimeTv.setText(DateUtil.secToTime(playTime / 1000));
            timeHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }

    });

    /**
     * Reposts itself every second and moves the bar to the bytes played so far, measured against
     * the fileSize maximum; onPause stops it.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            playbackSeekBar.setProgress(playbackBytes);
            progressHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }

    });

    /**
     * Null labels keep the layout's texts. Because the click listeners capture these labels,
     * rebuilding the dialog with stream names also changes what changeQuality receives.
     */
    private void buildQualityDialog(String qualityHdStr, String qualitySdStr, String qualityVgaStr) {
        qualityDialogBuilder = new AlertDialog.Builder(this);
        View qualityView = View.inflate(this, R.layout.dialog_video_quality, null);
        final TextView name = qualityView.findViewById(R.id.name_tv);
        final TextView qualityHd = qualityView.findViewById(R.id.hd_btn);
        final TextView qualitySd = qualityView.findViewById(R.id.sd_btn);
        final TextView qualityVga = qualityView.findViewById(R.id.vga_btn);

        if (qualityHdStr != null) {
            qualityHd.setText(qualityHdStr);
        }
        if (qualitySdStr != null) {
            qualitySd.setText(qualitySdStr);
        }
        if (qualityVgaStr != null) {
            qualityVga.setText(qualityVgaStr);
        }

        TextView qualityCancel = qualityView.findViewById(R.id.cancel_btn);
        name.setText(device.getLid());
        qualityHd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picking the quality already in use only closes the dialog and does not restart
                // the stream.
                if (quality != 1) {
                    changeQuality(1, qualityHdStr);
                }
                qualityDialog.dismiss();
            }
        });
        qualitySd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (quality != 2) {
                    changeQuality(2, qualitySdStr);
                }
                qualityDialog.dismiss();
            }
        });

        qualityVga.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (quality != 3) {
                    changeQuality(3, qualityVgaStr);
                }
                qualityDialog.dismiss();
            }
        });
        qualityCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                qualityDialog.dismiss();
            }
        });

        qualityDialogBuilder.setView(qualityView);
        qualityDialog = qualityDialogBuilder.create();
    }

    private void setSaturation(int saturation) {
        if (null == devVideoInfo) {
            devVideoInfo = new CmdData().new DevVideoInfo();
        }

        devVideoInfo.setSaturation(saturation);
        devVideoInfo.setCmd(CmdData.CMD_SET_DEV_VIDEOINFO);
        device.setVideoInfo(devVideoInfo);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupControls() {
        // In playback mode the live bars are hidden. The seekbar's callbacks are empty, so the bar
        // only shows what progressHandler sets.
        if (isPlayback) {
            playbackSeekBarRl.setVisibility(View.VISIBLE);
            bottomBarLl.setVisibility(View.GONE);
            topBarLl.setVisibility(View.GONE);

            playbackSeekBar.setMax(fileSize);
            playbackSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });
        } else {

            // Device type comes from the device's cached response. "lock" hides the top control
            // row. "audio" hides the spinner and sets the label right away through qualityHandler,
            // swaps the push-to-talk row for the talk indicator, and switches talk to tap mode
            // further down.
            if (null != device.getCmdResponse() && null != device.getCmdResponse().getDevtype()) {
                if (device.getCmdResponse().getDevtype().equals("lock")) {
                    findViewById(R.id.top_ctrl_bar).setVisibility(View.GONE);
                }
                if (device.getCmdResponse().getDevtype().equals("audio")) {
                    qualityHandler.sendEmptyMessage(0);
                    findViewById(R.id.talk_btn_ll).setVisibility(View.GONE);
                    talkFlgRl.setVisibility(View.VISIBLE);
                }
            }

            // This drawable is kept so that talkHandler can show the microphone volume by setting
            // its level.
            talkLevelDrawable = micClipImg.getDrawable();

            playbackSeekBarRl.setVisibility(View.GONE);
            bottomBarLl.setVisibility(View.VISIBLE);
            topBarLl.setVisibility(View.VISIBLE);

            qualityTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showQualityDialog();
                }
            });

            captureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    capturePicture();
                }
            });

            muteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleMute();
                }
            });

            VFlipBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    flipVideo(0);
                }
            });

            HFlipBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    flipVideo(1);
                }
            });

            recordBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleRecord();
                }
            });

            ledBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The state is flipped locally before the device answers, and ledHandler
                    // redraws the icon from it; from the unknown state 2 a tap goes to 1.
                    if (ledState == 1) {
                        ledState = 0;
                    } else {
                        ledState = 1;
                    }

                    device.setLed(ledState);
                    ledHandler.sendEmptyMessage(0);
                }
            });

            lightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The light uses the same toggle as the LED: flip the local state, send it,
                    // then redraw through lightHandler.
                    if (lightState == 1) {
                        lightState = 0;
                    } else {
                        lightState = 1;
                    }

                    device.setLight(lightState);
                    lightHandler.sendEmptyMessage(0);
                }
            });

            lockBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The lock is opened with a fixed code string, and the result comes back as an
                    // open-lock reply that lockHandler turns into a toast.
                    device.openLock("1234");
                }
            });

            brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is sent only when the thumb is released, not on each step of a
                    // drag.
                    setBrightness(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });

            saturatedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The saturation value is also sent only on release, through the same stored
                    // devVideoInfo.
                    setSaturation(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });

            brightnessBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opening the brightness panel closes the saturation panel, so at most one
                    // slider panel is open at a time.
                    saturatedSeekbarRl.setVisibility(View.GONE);
                    saturatedBtn.setImageResource(R.mipmap.video_icon_compared);

                    if (brightnessSeekbarRl.getVisibility() == View.GONE) {
                        brightnessSeekbarRl.setVisibility(View.VISIBLE);
                        brightnessBtn.setImageResource(R.mipmap.video_icon_brightness_pressed);
                    } else {
                        brightnessSeekbarRl.setVisibility(View.GONE);
                        brightnessBtn.setImageResource(R.mipmap.video_icon_brightness);
                    }
                }
            });

            saturatedBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The saturation button mirrors the brightness one and closes the brightness
                    // panel first.
                    brightnessSeekbarRl.setVisibility(View.GONE);
                    brightnessBtn.setImageResource(R.mipmap.video_icon_brightness);

                    if (saturatedSeekbarRl.getVisibility() == View.GONE) {
                        saturatedSeekbarRl.setVisibility(View.VISIBLE);
                        saturatedBtn.setImageResource(R.mipmap.video_icon_compared_pressed);
                    } else {
                        saturatedSeekbarRl.setVisibility(View.GONE);
                        saturatedBtn.setImageResource(R.mipmap.video_icon_compared);
                    }
                }
            });

            // Push-to-talk is used only when the device type is known and is not "audio". A
            // missing response or type falls to the tap-to-toggle branch.
            if (null != device.getCmdResponse() && null != device.getCmdResponse().getDevtype() && !device.getCmdResponse().getDevtype().equals("audio")) {
                talkBtn.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // On release or cancel, removing all callbacks also drops a startTalk that
                        // is still pending. A press shorter than one second therefore never starts
                        // talk, and message 0 then resets the UI.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            Log.d("test", "cansal button ---> cancel");
                            talkHandler.removeCallbacksAndMessages(null);
                            talkHandler.sendEmptyMessage(0);
                            device.stopTalk(talkHandler);
                        }

                        // The talking UI shows at once, but startTalk runs only after one second
                        // of holding.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("test", "cansal button ---> down");
                            talkHandler.sendEmptyMessage(1);
                            talkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    device.startTalk(talkHandler);
                                }
                            }, 1000);
                            device.isMute = true;
                        }
                        return true;
                    }
                });
            } else {
                // In tap mode isTalking tracks the state, and null is passed instead of
                // talkHandler, so no level updates reach the mic icon.
                micClipImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isTalking) {
                            device.startTalk(null);
                            micClipImg.setImageResource(R.mipmap.video_tab_yy_pressed);
                            isTalking = true;
                        } else {
                            device.stopTalk(null);
                            micClipImg.setImageResource(R.mipmap.video_tab_yy);
                            isTalking = false;
                        }
                    }
                });
            }

        }

        _displayManager.setOnDisplayManagerViewListener(this);
        device.setDisplayView(_displayManager);
    }

    private void flipVideo(int type) {
        device.flip(type);
    }

    private void toggleRecord() {
        if (isRecording) {
            stopRecord();
            CommonUtil.showToast(this, getString(R.string.hw_device_record_video_finish));

        } else {
            startRecord();
        }
    }

    private void startRecord() {
        // 创建视频路径
        String videoPath = FileUtil.getVideoDir(this).toString();
        String videoName = FileUtil.buildVideoName(device.getLid());
        device.startRecord(videoPath, videoName);

        recordBtn.setBackgroundResource(R.mipmap.video_tab_video_pressed);
        isRecording = true;
        recordFlagLl.setVisibility(View.VISIBLE);
        recordTimeTv.setText(DateUtil.secToTime(0));
    }

    private void stopRecord() {
        // onPause calls this even when nothing is being recorded. Removing message 0 stops the
        // time loop, and clearing recordMillis makes the next recording count from zero.
        device.stopRecord();

        recordBtn.setBackgroundResource(R.mipmap.video_tab_video);
        isRecording = false;
        recordMillis = 0;
        recordTimeHandler.removeMessages(0);
        recordFlagLl.setVisibility(View.GONE);
    }

    private void showQualityDialog() {
        // Shows whichever dialog was built last, so labels switch to stream names once the stream
        // reply has been handled.
        qualityDialog.show();
    }

    //对讲状态处理
    Handler talkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 0 resets the talk button, hides the indicator and zeroes the mic level. 1 shows the
            // talking state. 2 sets the mic drawable's level from arg1.
            switch (msg.what) {
                case 0:
                    talkBtn.setBackgroundResource(R.mipmap.video_tab_yy);
                    talkFlgRl.setVisibility(View.GONE);
                    talkLevelDrawable.setLevel(0);
                    break;
                case 1:
                    talkBtn.setBackgroundResource(R.mipmap.video_tab_yy_pressed);
                    talkFlgRl.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Log.d(logTag, msg.arg1 + "");
                    talkLevelDrawable.setLevel(msg.arg1);
                    break;
            }

            return false;
        }

    });

    //画质切换处理
    Handler qualityHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any message here hides the spinner. It is sent by the first frame after an open and
            // by setupControls for audio devices.
            loadingView.hide();

            // Without stream names, the fixed strings are used, and an unknown quality leaves the
            // label as it was. With names, any quality other than 1 or 2 shows the third stream.
            if (devStream == null) {
                if (quality == 1) {
                    qualityTv.setText(R.string.global_resolution_hd_unit);
                } else if (quality == 2) {
                    qualityTv.setText(R.string.global_resolution_bd_unit);
                } else if (quality == 3) {
                    qualityTv.setText(R.string.global_resolution_vga_unit);
                } else {
                    return false;
                }
            } else {
                if (quality == 1) {
                    qualityTv.setText(devStream.getMainstream());
                } else if (quality == 2) {
                    qualityTv.setText(devStream.getSubstream());
                } else {
                    qualityTv.setText(devStream.getThreestream());
                }
            }


            return false;
        }
    });

    Handler recordTimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows whole seconds of the running total; for example, recordMillis 65400 gives
            // secToTime(65).
            recordTimeTv.setText(DateUtil.secToTime(recordMillis / 1000));
            recordTimeHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });

    Handler lightHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // State 2 (no status reported) leaves the button as laid out; 0 or 1 makes it visible
            // with the plain or pressed icon.
            if (lightState != 2) {
                lightBtn.setVisibility(View.VISIBLE);

                if (lightState == 0) {
                    lightBtn.setImageResource(R.mipmap.video_icon_light);
                }

                if (lightState == 1) {
                    lightBtn.setImageResource(R.mipmap.video_icon_light_pressed);
                }
            }

            return false;
        }

    });

    /**
     * Stays null until the stream reply has been parsed; qualityHandler uses it to choose between
     * stream names and fixed labels.
     */
    private CmdData.DevStream devStream = null;
    Handler streamHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String cmdContent = (String) msg.obj;
            // Parsing happens on this Handler with the raw reply passed in msg.obj. The dialog is
            // then rebuilt so its options show the device's stream names.
            devStream = new Gson().fromJson(cmdContent, CmdData.DevStream.class);
            buildQualityDialog(devStream.getMainstream(), devStream.getSubstream(), devStream.getThreestream());

            if (quality == 1) {
                qualityTv.setText(devStream.getMainstream());
            } else if (quality == 2) {
                qualityTv.setText(devStream.getSubstream());
            } else {
                qualityTv.setText(devStream.getThreestream());
            }
            return false;
        }
    });

    Handler lockHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // what is either the lock state from an open-lock reply or 3 from a device-info reply.
            // Java matches case labels no matter where default sits, so 0 gives a success toast, 3
            // shows the lock button, and any other value gives a failure toast.
            switch (msg.what) {
                case 0:
                    showToast(VideoActivity.this, getString(R.string.dev_lock_success));
                    break;
                default:
                    showToast(VideoActivity.this, getString(R.string.dev_lock_fail));
                    break;
                case 3:
                    lockBtn.setVisibility(View.VISIBLE);
                    findViewById(R.id.top_ctrl_bar).setVisibility(View.GONE);
                    // Tints the lock button with the title blue and white colour resources.
                    CommonUtil.applyTintList(lockBtn, getResources().getColor(R.color.title_blue), getResources().getColor(R.color.white));
                    break;
            }

            return false;
        }
    });

    Handler ledHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Same rule as lightHandler: state 2 leaves the button untouched, and 0 or 1 shows it
            // with the matching icon.
            if (ledState != 2) {
                ledBtn.setVisibility(View.VISIBLE);

                if (ledState == 0) {
                    ledBtn.setImageResource(R.mipmap.video_icon_led);
                }

                if (ledState == 1) {
                    ledBtn.setImageResource(R.mipmap.video_icon_led_pressed);
                }
            }

            return false;
        }
    });

    private void capturePicture() {
        File photoDir = FileUtil.getPhotoDir(this);
        String photoName = FileUtil.buildPhotoName(device.getLid());

        // The success toast appears only when capturePreset returns true; a false return shows
        // nothing.
        if (device.capturePreset(this, photoDir.getPath(), photoName, false)) {
            CommonUtil.showToast(this, getString(R.string.hw_device_record_cut_out_screen_succeed));
        }
    }

    private void saveSnapshot() {
        File thumbnailDir = FileUtil.getThumbnailDir(this);
        // The thumbnail name comes only from the lid, so each pause overwrites the same file for
        // this device.
        String thumbnailName = device.getLid() + ".jpg";
        device.capturePreset(this, thumbnailDir.getPath(), thumbnailName, true);
    }

    private void registerCallbacks() {
        // Both managers then send this activity frame and recording info and command replies.
        InterfaceManagerFrameCallback.getInstance().setFrameCallback(this);
        InterfaceManagerSettingsCallback.getInstance().setSettingsCallback(this);
    }

    private void toggleMute() {
        // Unmuting opens audio with 1 and muting with 0; the icon, the device flag and isMuted
        // change together.
        if (isMuted) {
            muteBtn.setBackgroundResource(R.mipmap.video_tab_jy);
            device.openAudio(1);
            device.isMute = false;
            isMuted = false;
        } else {
            muteBtn.setBackgroundResource(R.mipmap.video_tab_jy_pressed);
            device.openAudio(0);
            device.isMute = true;
            isMuted = true;
        }
    }

    @Override
    public void onTouchStart() {
        // Only in landscape live view does a tap show or hide both bars.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isPlayback) {
            if (bottomBarLl.getVisibility() == View.GONE) {
                bottomBarLl.setVisibility(View.VISIBLE);
                topBarLl.setVisibility(View.VISIBLE);
            } else {
                bottomBarLl.setVisibility(View.GONE);
                topBarLl.setVisibility(View.GONE);
                // Hiding the bars also closes the saturation panel; the brightness panel stays as
                // it was.
                hideSaturationControls();
            }
        }
    }

    /**
     * Swipes and selection changes on the display are not handled.
     */
    @Override
    public void onSwipeOnDisplay(DisplayView displayView, int touchEvent) {
    }

    @Override
    public void onSelectionChanged(DisplayView selectedDisplayView, DisplayView previousSelectedDisplayView) {
    }

    @Override
    public void onCmdResponseToUI(String did, String cmdContent) {
        // Replies are told apart by substring checks on the raw JSON. The checks are separate ifs,
        // so a reply that contains several command names runs each matching branch.
        if (cmdContent.contains(CmdData.CMD_GETDEVINFO)) {
            CmdData.Response cmd = new Gson().fromJson(cmdContent, CmdData.Response.class);

            // A missing status becomes 2; a status that is not a number makes Integer.valueOf
            // throw NumberFormatException.
            if (null != cmd.getLedstatus()) {
                ledState = Integer.valueOf(cmd.getLedstatus());
            } else {
                ledState = 2;
            }

            ledHandler.sendEmptyMessage(0);

            if (null != cmd.getLightstatus()) {
                lightState = Integer.valueOf(cmd.getLightstatus());
            } else {
                lightState = 2;
            }

            lightHandler.sendEmptyMessage(0);

            // Lock devices get their lock button shown through message 3.
            if (null != device.getCmdResponse() && null != device.getCmdResponse().getDevtype() && device.getCmdResponse().getDevtype().equals("lock")) {
                lockHandler.sendEmptyMessage(3);
            }
        }

        if (cmdContent.contains(CmdData.CMD_GET_DEVSTREAM)) {
            Message msg = new Message();
            msg.obj = cmdContent;
            streamHandler.sendMessage(msg);
        }

        if (cmdContent.contains(CmdData.CMD_OPEN_LOCK)) {
            CmdData.Lock lock = new Gson().fromJson(cmdContent, CmdData.Lock.class);
            // The numeric lock state becomes the message's what, which lockHandler uses to pick
            // the toast.
            lockHandler.sendEmptyMessage(lock.getState());
        }

        if (cmdContent.contains(CmdData.CMD_GET_DEV_VIDEOINFO)) {
            devVideoInfo = new Gson().fromJson(cmdContent, CmdData.DevVideoInfo.class);
            if (devVideoInfo != null) {
                saturation = devVideoInfo.getSaturation();
                brightness = devVideoInfo.getBrightness();

                // Saturation runs from 0 to 63, so for example 32 puts the thumb near the middle.
                // The brightness bar keeps the maximum from the layout.
                saturatedSeekBar.setMax(63);
                saturatedSeekBar.setProgress(saturation);

                brightnessSeekBar.setProgress(brightness);
            }
        }
    }

    private void hideSaturationControls() {
        saturatedSeekbarRl.setVisibility(View.GONE);
        saturatedBtn.setImageResource(R.mipmap.video_icon_compared);
    }

    /**
     * The layout handles rotation itself. In live mode portrait shows both bars and landscape
     * hides them, and the saturation panel is closed either way; playback is left alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isPlayback) {
            hideSaturationControls();

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomBarLl.setVisibility(View.VISIBLE);
                topBarLl.setVisibility(View.VISIBLE);
            } else {
                bottomBarLl.setVisibility(View.GONE);
                topBarLl.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppApplication.globalFlag = false;

        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);

        // 是否是从录像回放看过来的
        Intent intent = getIntent();
        // "sdfile" holds a playback path and "size" its byte count. "position" is a list index;
        // when it is absent or negative, the "did" extra is matched instead.
        sdFilePath = intent.getStringExtra("sdfile");
        fileSize = intent.getIntExtra("size", 0);
        int position = intent.getIntExtra("position", -1);

        Log.d(logTag, "----------index = " + position);

        // If did is null or matches no device, device stays null and the check below finishes the
        // activity.
        if (position < 0) {
            String did = intent.getStringExtra("did");
            Log.d(logTag, "----------index < 0, and did = " + did + " deviceList = " + DeviceManger.deviceList.size());
            for (Device dev : DeviceManger.deviceList) {
                if (dev.getDid().equals(did)) {
                    device = dev;
                    Log.d(logTag, "---------index did find device");
                    break;
                }
            }
        } else {
            // A position past the end of the list makes get throw IndexOutOfBoundsException.
            device = DeviceManger.deviceList.get(position);
        }
        // A device no longer in the list (deleted since its notification came) has nothing to show.
        if (device == null) {
            finish();
            return;
        }

        quality = PrefsUtil.getVideoQuality(this, device.getLid());

        // isPlayback must be known before setupControls branches on it. The default dialog must
        // exist before any tap, and the info requests go last, once callbacks are registered.
        isPlayback = sdFilePath != null;
        setupControls();
        registerCallbacks();
        buildQualityDialog(null, null, null);
        requestDeviceInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thumbnail is taken before the live stream is closed below.
        saveSnapshot();

        if (!isPlayback) {
            // A quality change still waiting to reopen the stream is dropped; onResume reopens it.
            qualityHandler.removeCallbacksAndMessages(null);
            device.closeVideo();
            // Talk is stopped and the mic icon reset, so a later resume starts with talk off.
            device.stopTalk(talkHandler);
            if (isTalking) {
                micClipImg.setImageResource(R.mipmap.video_tab_yy);
                isTalking = false;
            }

            //reset the audio state when not in foreground.
            isMuted = true;

            // Stopping the recording also clears its time counter and hides the record marker.
            stopRecord();
        } else {
            // 停止录像文件回放
            progressHandler.removeMessages(0);
            timeHandler.removeMessages(0);
            // Both update loops are stopped, and playbackFile is sent code 5 with the same path;
            // onResume starts the playback again.
            device.playbackFile(5, 0, sdFilePath);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isPlayback) {
            // Reopens the live stream at the quality saved for this device, including after a
            // pending quality change was cancelled in onPause.
            device.openVideo(quality);
        } else {
            // 开始/继续 录像文件回放. Playback starts again from the beginning; the spinner makes
            // its first frame restart the time and progress loops that onPause removed.
            playbackBytes = 0;
            loadingView.show();
            device.playbackFile(playbackType, 0, sdFilePath);
        }
    }

    @Override
    public void onVideoFrameInfo(FrameInfo frameinfo) {
        // The spinner being shown marks the first frame after an open. In playback, that first
        // frame also reads the total time and starts the time and progress loops.
        if (loadingView.isShown()) {
            qualityHandler.sendEmptyMessage(0);

            if (isPlayback) {
                allTime = frameinfo.getAllTime();
                timeHandler.sendEmptyMessage(0);
                progressHandler.sendEmptyMessage(0);
            }
        }

        if (isPlayback) {
            // Frame sizes add up to the bytes played; for example, 250 frames of 4000 bytes give
            // playbackBytes 1,000,000. playTime is taken as reported.
            playbackBytes += frameinfo.getSize();
            playTime = frameinfo.getTime();
        }
    }

    @Override
    public void onVideoRecordInfo(int recordedMillis) {
        // Each report adds its milliseconds to the total, so three reports of 1000 give 3000,
        // which shows as 3 seconds.
        recordMillis += recordedMillis;
        recordTimeHandler.sendEmptyMessage(0);
    }
}
