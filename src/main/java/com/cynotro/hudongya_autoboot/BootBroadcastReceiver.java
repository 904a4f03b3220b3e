/*
 * Relaunches the app's entry activity when the system reports boot completion, media mount or
 * unmount, or power being connected or disconnected. Every matching action takes the same path:
 * onReceive checks the isStarted flag and calls broadcastStartActivity, which sets the flag before
 * starting PandoraEntry in a new task.
 */
package com.cynotro.hudongya_autoboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.dcloud.PandoraEntry;

public class BootBroadcastReceiver extends BroadcastReceiver {
    static final String action_boot = "android.intent.action.BOOT_COMPLETED";
    /**
     * Per-instance guard; it only blocks a second launch made through this same receiver object.
     */
    private Boolean isStarted = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(action_boot)){//开机启动完成后，要做的事情 BOOT_COMPLETED
            if(!isStarted){
                broadcastStartActivity(context);//开启APP相关代码会被封装成方法。
            }
        } else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")){
            if(!isStarted){
                broadcastStartActivity(context);//开启APP相关代码会被封装成方法。
            }
        } else if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")){
            if(!isStarted){
                broadcastStartActivity(context);//开启APP相关代码会被封装成方法。
            }
        } else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")){
            if(!isStarted){
                broadcastStartActivity(context);//开启APP相关代码会被封装成方法。
            }
        } else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")){
            if(!isStarted){
                broadcastStartActivity(context);//开启APP相关代码会被封装成方法。
            }
        }
    }

    private void broadcastStartActivity(Context context) {
        // Checked again here and set before startActivity, so a later call on this object returns
        // early even if the launch throws.
        if (isStarted) return;
        isStarted = true;
        Intent intent=new Intent(context, PandoraEntry.class);
        // Needed because the receiver's Context is not an Activity, so the activity must be
        // started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//注意本行的FLAG设置
        context.startActivity(intent);
    }
}
