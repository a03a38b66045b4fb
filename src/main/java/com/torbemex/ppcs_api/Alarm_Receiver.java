/*
 * Acts on broadcasts only when CommonUtil.currentType is TYPE_A. A "timer" alarm sent by
 * DPS_Service asks DPS how long the session has gone without signs of life, and a boot-completed
 * action starts DPS_Service. Both checks run on every broadcast, so one intent can trigger either,
 * both or neither.
 */
package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.view.ppcs.util.CommonUtil;

public class Alarm_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(CommonUtil.currentType != CommonUtil.TYPE_A) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            if ("timer".equals(extras.get("msg")))
            {
                int []aliveTime =new int[1];
                // aliveTime[0] is read only when the query returns 0; above 40 the DPS session is torn
                // down.
                int rc=DPS_API.DPS_GetLastAliveTime(aliveTime);

                if (rc==0) {
                    if (aliveTime[0]>40) {
                        DPS_API.DPS_DeInitialize();
                    }
                }
            }
        }

        String action = intent.getAction();
        if (action!= null ) {
            Log.v("Alarm_Receiver", action);
            // Starting the service after boot makes it reload its config and open its receive loop
            // again.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent intBootService = new Intent(context, DPS_Service.class);
                context.startService(intBootService);
            }

        }
    }
}
