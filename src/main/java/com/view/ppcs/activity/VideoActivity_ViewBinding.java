/*
 * Copies VideoActivity's views into its fields and clears them again. The constructor looks up
 * each field's view in source by id and assigns it into the target. unbind sets every one of those
 * fields, and this object's own link to the activity, back to null. A field must appear in both
 * methods: one missing from unbind would keep its view reachable from the activity after
 * unbinding.
 */
package com.view.ppcs.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.view.aiboxcam.R;
import com.view.ppcs.api.DisplayManagerView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds VideoActivity's fields by view id. findRequiredViewAsType throws if a view is missing or
 * has the wrong type.
 */
public class VideoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Its null value is how a second unbind is detected.
     */
    private VideoActivity target;

    /**
     * source is the root in which every id is looked up, so all these views must lie under it.
     */
    public VideoActivity_ViewBinding(VideoActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the exception message when the lookup fails. Lookups
        // run in this order, so a failure midway leaves only the earlier fields set.
        target.topBarLl = Utils.findRequiredViewAsType(source, R.id.ll_top_ctrl_bar, "field 'topBarLl'", RelativeLayout.class);
        target.qualityTv = Utils.findRequiredViewAsType(source, R.id.tv_quality_text, "field 'qualityTv'", TextView.class);
        target.bottomBarLl = Utils.findRequiredViewAsType(source, R.id.ll_bottom_ctrl_bar, "field 'bottomBarLl'", LinearLayout.class);
        target.captureBtn = Utils.findRequiredViewAsType(source, R.id.iv_capture_btn, "field 'captureBtn'", ImageView.class);
        target.muteBtn = Utils.findRequiredViewAsType(source, R.id.iv_mute_btn, "field 'muteBtn'", ImageView.class);
        target.lockBtn = Utils.findRequiredViewAsType(source, R.id.iv_lock_btn, "field 'lockBtn'", ImageView.class);
        target.lightBtn = Utils.findRequiredViewAsType(source, R.id.iv_light_btn, "field 'lightBtn'", ImageView.class);
        target.VFlipBtn = Utils.findRequiredViewAsType(source, R.id.iv_vflip_btn, "field 'VFlipBtn'", ImageView.class);
        target.HFlipBtn = Utils.findRequiredViewAsType(source, R.id.iv_hflip_btn, "field 'HFlipBtn'", ImageView.class);
        target.saturatedBtn = Utils.findRequiredViewAsType(source, R.id.iv_saturated, "field 'saturatedBtn'", ImageView.class);
        target.brightnessBtn = Utils.findRequiredViewAsType(source, R.id.iv_brightness, "field 'brightnessBtn'", ImageView.class);
        target.ledBtn = Utils.findRequiredViewAsType(source, R.id.iv_led, "field 'ledBtn'", ImageView.class);
        target.recordBtn = Utils.findRequiredViewAsType(source, R.id.iv_record_btn, "field 'recordBtn'", ImageView.class);
        target.talkBtn = Utils.findRequiredViewAsType(source, R.id.iv_talk_btn, "field 'talkBtn'", ImageView.class);
        target.micClipImg = Utils.findRequiredViewAsType(source, R.id.iv_mic_clip_img, "field 'micClipImg'", ImageView.class);
        target.saturatedSeekbarRl = Utils.findRequiredViewAsType(source, R.id.ll_saturated_seekbar, "field 'saturatedSeekbarRl'", LinearLayout.class);
        target.brightnessSeekbarRl = Utils.findRequiredViewAsType(source, R.id.ll_brightness_seekbar, "field 'brightnessSeekbarRl'", LinearLayout.class);
        target.saturatedSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_saturated_seekBar, "field 'saturatedSeekBar'", SeekBar.class);
        target.brightnessSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_brightness_seekBar, "field 'brightnessSeekBar'", SeekBar.class);
        target.playbackSeekBarRl = Utils.findRequiredViewAsType(source, R.id.rl_playback_seekbar, "field 'playbackSeekBarRl'", RelativeLayout.class);
        target.playbackSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_playback_seekBar, "field 'playbackSeekBar'", SeekBar.class);
        target.talkFlgRl = Utils.findRequiredViewAsType(source, R.id.rl_talk_flg, "field 'talkFlgRl'", RelativeLayout.class);
        // The video surface, of the app's own view type, is bound here like the plain widgets.
        target._displayManager = Utils.findRequiredViewAsType(source, R.id.display_manager, "field '_displayManager'", DisplayManagerView.class);
        // The loading spinner comes from a third-party library but is bound the same way.
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.id_loading, "field 'loadingView'", AVLoadingIndicatorView.class);
        target.recordFlagLl = Utils.findRequiredViewAsType(source, R.id.ll_record_flag, "field 'recordFlagLl'", LinearLayout.class);
        target.recordTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'recordTimeTv'", TextView.class);
        target.playTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'playTimeTv'", TextView.class);
        target.allTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_all_time, "field 'allTimeTv'", TextView.class);
    }

    @Override
    public void unbind() {
        // Kept in a local because the field is cleared before the views are released.
        VideoActivity target = this.target;
        // A second call finds the field null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so even the first call leaves this binding unusable.
        this.target = null;

        // Nulling each field drops the activity's references to its views. The field list must
        // match the constructor's.
        target.topBarLl = null;
        target.qualityTv = null;
        target.bottomBarLl = null;
        target.captureBtn = null;
        target.muteBtn = null;
        target.lockBtn = null;
        target.lightBtn = null;
        target.VFlipBtn = null;
        target.HFlipBtn = null;
        target.saturatedBtn = null;
        target.brightnessBtn = null;
        target.ledBtn = null;
        target.recordBtn = null;
        target.talkBtn = null;
        target.micClipImg = null;
        target.saturatedSeekbarRl = null;
        target.brightnessSeekbarRl = null;
        target.saturatedSeekBar = null;
        target.brightnessSeekBar = null;
        target.playbackSeekBarRl = null;
        target.playbackSeekBar = null;
        target.talkFlgRl = null;
        target._displayManager = null;
        target.loadingView = null;
        target.recordFlagLl = null;
        target.recordTimeTv = null;
        target.playTimeTv = null;
        target.allTimeTv = null;
    }
}
