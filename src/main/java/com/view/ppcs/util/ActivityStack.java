/*
 * Keeps one process-wide, lazily created list of activities so that all of them can be finished at
 * once. Callers add activities, and finishAll() leaves them in the list.
 */
package com.view.ppcs.util;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance;
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
        super();
    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        Log.d("background", "11 appapplication finishAll");
        for(Activity activity: activities) {
            activity.finish();
        }
    }

}
