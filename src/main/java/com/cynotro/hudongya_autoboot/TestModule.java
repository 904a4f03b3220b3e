/*
 * Holds uni-app JS entry points that send system broadcasts from the module's Activity context,
 * plus two sample methods that reply with code "success", one through a callback and one by return
 * value.
 */
package com.cynotro.hudongya_autoboot;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TestModule extends UniModule{
    String TAG="TestModule";
    @UniJSMethod(uiThread = false)
    public void sendBroadcast() {

        // Sent as an implicit broadcast with only this action; any effect depends on receivers
        // registered for it elsewhere.
        Intent intent = new Intent("android.intent.action.ACTION_TO_REBOOT");
        ((Activity) mUniSDKInstance.getContext()).sendBroadcast(intent);
    }

    @UniJSMethod(uiThread = false)
    public void sendBroadcastInit() {

        // Four broadcasts go out in this order: the two HIDE_ actions with hide=false, then the
        // two KEYCODE_ actions with flag=true.
        Intent hideNToff = new Intent("com.xbh.action.HIDE_STATUS_BAR");
        hideNToff.putExtra("hide", false);
        ((Activity) mUniSDKInstance.getContext()).sendBroadcast(hideNToff);

        Intent hideNVoff = new Intent("com.xbh.action.HIDE_NAV_BAR");
        hideNVoff.putExtra("hide", false);
        ((Activity) mUniSDKInstance.getContext()).sendBroadcast(hideNVoff);

        Intent intenthomeen = new Intent("com.xbh.action.KEYCODE_HOME_EN");
        intenthomeen.putExtra("flag", true);
        ((Activity) mUniSDKInstance.getContext()).sendBroadcast(intenthomeen);

        Intent intentreckeyen = new Intent("com.xbh.action.KEYCODE_APP_SWITCH_EN");
        intentreckeyen.putExtra("flag", true);
        ((Activity) mUniSDKInstance.getContext()).sendBroadcast(intentreckeyen);
    }

    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "testAsyncFunc--" + options);
        // The callback is optional; when it is null the call only logs options.
        if (callback != null) {

            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)  //同步方法的特点就是方法在什么线程调用就在什么线程执行，不会进行线程切换。
    public JSONObject testSyncFunc(JSONObject options) {

        // The object is returned straight to the JS caller instead of through a callback.
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

}
