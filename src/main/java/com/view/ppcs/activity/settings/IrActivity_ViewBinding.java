/*
 * Binds IrActivity's view fields. The constructor looks up each id in the source view and assigns
 * the view, cast to the field's type, straight onto the activity. unbind only drops the binding's
 * own reference to the activity.
 */
package com.view.ppcs.activity.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.view.aiboxcam.R;

public class IrActivity_ViewBinding implements Unbinder {
    private IrActivity target;

    /**
     * Utils.findRequiredViewAsType throws if an id is missing or its view has a different type,
     * and the quoted field name is used in that error. IrActivity's bindListeners reads these
     * sixteen fields, so it can only work after this constructor has run.
     */
    public IrActivity_ViewBinding(IrActivity target, View source) {
        this.target = target;

        target.manualIv = Utils.findRequiredViewAsType(source, R.id.right_1, "field 'manualIv'", ImageView.class);
        target.timerIv = Utils.findRequiredViewAsType(source, R.id.right_2, "field 'timerIv'", ImageView.class);
        target.manualRl = Utils.findRequiredViewAsType(source, R.id.manual_rl, "field 'manualRl'", RelativeLayout.class);
        target.timerRl = Utils.findRequiredViewAsType(source, R.id.timer_rl, "field 'timerRl'", RelativeLayout.class);
        target.timerLl = Utils.findRequiredViewAsType(source, R.id.timer_ll, "field 'timerLl'", LinearLayout.class);
        target.startTimeRl = Utils.findRequiredViewAsType(source, R.id.start_time_rl, "field 'startTimeRl'", RelativeLayout.class);
        target.endTimeRl = Utils.findRequiredViewAsType(source, R.id.end_time_rl, "field 'endTimeRl'", RelativeLayout.class);
        target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
        target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
        target.timer2Ll = Utils.findRequiredViewAsType(source, R.id.timer2_ll, "field 'timer2Ll'", LinearLayout.class);
        target.startTime2Rl = Utils.findRequiredViewAsType(source, R.id.start_time2_rl, "field 'startTime2Rl'", RelativeLayout.class);
        target.endTime2Rl = Utils.findRequiredViewAsType(source, R.id.end_time2_rl, "field 'endTime2Rl'", RelativeLayout.class);
        target.startTime2Tv = Utils.findRequiredViewAsType(source, R.id.start_time2_tv, "field 'startTime2Tv'", TextView.class);
        target.endTime2Tv = Utils.findRequiredViewAsType(source, R.id.end_time2_tv, "field 'endTime2Tv'", TextView.class);
        target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
    }

    /**
     * A second call finds target null and returns at once. The activity's view fields keep their
     * references.
     */
    @Override
    public void unbind() {
        IrActivity target = this.target;
        if (target == null) return;
        this.target = null;

    }
}
