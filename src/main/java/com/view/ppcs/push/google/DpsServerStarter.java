/*
 * Starts DPS_Service from the push library with an explicit intent. It uses startForegroundService
 * on Android 8 and later and startService below. The single instance keeps the first context it
 * was given.
 */
package com.view.ppcs.push.google;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.torbemex.ppcs_api.DPS_Service;

public class DpsServerStarter {

    Context context;
    public static DpsServerStarter instance;

    public DpsServerStarter(Context context){
        this.context=context;
    }



    public static DpsServerStarter getInstance(Context context){
        if(instance==null){
            instance=new DpsServerStarter(context);
        }
        return instance;
    }

    /**
     * A service started with startForegroundService must call startForeground soon after starting,
     * as Android requires.
     */
    public void startDpsService(){
        Log.v("MyFCMService","starDpsServer");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent i=new Intent(context, DPS_Service.class);
            i.setAction(DPS_Service.class.getName());
            i.setPackage(context.getPackageName());
            context.startForegroundService(i);
        }else{
            Intent i=new Intent(context, DPS_Service.class);
            i.setAction(DPS_Service.class.getName());
            i.setPackage(context.getPackageName());
            context.startService(i);
        }
    }
}
