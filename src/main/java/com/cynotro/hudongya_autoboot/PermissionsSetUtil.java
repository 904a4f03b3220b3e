/*
 * Exposes permission and auto-start helpers to uni-app JavaScript. checkPermission tests the
 * permissions array and either replies at once or requests the missing ones under code 121, after
 * which onRequestPermissionsResult turns the grant results into a fastjson array of {code, type,
 * message} objects. All replies go through the shared checkPermissionCallback field.
 * goPageForAutobootSetActivity tries a manufacturer-specific auto-start screen, then an alternate
 * one, then the app details page. Codes used: 101 success, 201 and 202 denial, 301 error, 401
 * cancelled.
 */
package com.cynotro.hudongya_autoboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class PermissionsSetUtil extends UniModule {
    // 6.0+权限被拒绝后不再提示的解决方案，引导用户授权
    // 需要用到的权限
    private static String[] permissions = {
            "android.permission.RECEIVE_BOOT_COMPLETED"
    };
    /**
     * Must match the code handled in onRequestPermissionsResult; results arriving under any other
     * code are passed to the superclass without a JS reply.
     */
    final int PERMISSIONS_RESULT_CODE = 121;
    /**
     * Shared by every reply path; it stays null until a JS method passes a callback, and until
     * then checkPermissionCallbackFun sends nothing.
     */
    public UniJSCallback checkPermissionCallback;
    // 启动APP系统设置页面
    private void goPageApplicationDetailsSettings() {
        // Fallback for goPageForAutobootSetActivity; the cast assumes the module's context is an
        // Activity, and the package: URI opens this app's own settings entry.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    // 创建json对象
    private JSONObject createJSONObject(String code, String type, String Message){
        // Every reply element has this shape, with all three values as strings, e.g. code "101"
        // with type "success".
        JSONObject result_json = new JSONObject();
        result_json.put("code", code);
        result_json.put("type", type);
        result_json.put("message", Message);
        return result_json;
    }


    /**
     * 提示用户授权，弹窗引导去授权。
     */

    @UniJSMethod(uiThread = true)
    public void alertDialogBuilder(UniJSCallback checkPermissionCallback) {

        // A null argument keeps the callback stored by an earlier call rather than clearing it.
        if(checkPermissionCallback!=null){
            this.checkPermissionCallback = checkPermissionCallback;
        }
        if(mUniSDKInstance.getContext()==null){
            checkPermissionCallbackFun("301", "error", "系统异常，mUniSDKInstance.getContext未找到");
            return;
        }

        // Captured by the confirm listener below, which opens the app details settings just as
        // goPageApplicationDetailsSettings does.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("有必须权限未被授权，这将影响APP的使用，请手动授权！");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the exit button replies to JS; the confirm button leaves the dialog without
                // invoking the callback.
                checkPermissionCallbackFun("401", "error", "取消");
            }
        });
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * 检查权限，如果未同意，则申请权限
     */
    @UniJSMethod(uiThread = true)
    public void checkPermission(UniJSCallback checkPermissionCallback) {

        if(checkPermissionCallback!=null){
            this.checkPermissionCallback = checkPermissionCallback;
        }
        // Below API 23 (Android 6.0) permissions are granted at install time, so there is nothing
        // to request and the reply is code 301.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkPermissionCallbackFun("301","error", "当前Android版本为："+Build.VERSION.SDK_INT+"，小于23版本，配置权限即可。");
            return;
        }
        if(mUniSDKInstance.getContext()==null){
            checkPermissionCallbackFun("301","error", "系统异常，mUniSDKInstance.getContext未找到");
            return;
        }
        List<String> mPermissionList = new ArrayList<>();
        for (String permission: permissions) {
            if(ContextCompat.checkSelfPermission((Activity) mUniSDKInstance.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);  // 添加还未授予的权限
            } else {
                Log.i("已被授权：", permission); // 权限已授予过了
            }
        }


        //申请权限
        if(mPermissionList.size()>0){
            // The result is expected back in onRequestPermissionsResult under
            // PERMISSIONS_RESULT_CODE; no reply is sent from here.
            PermissionControler.requestPermissions((Activity) mUniSDKInstance.getContext(), mPermissionList.toArray(new String[0]), PERMISSIONS_RESULT_CODE); // 申请权限
        }else{
            // Reached when the missing list is empty, i.e. every listed permission is already
            // granted.
            checkPermissionCallbackFun("101", "success", "权限已通过允许");
        }
    }


    public void checkPermissionCallbackFun(JSONArray cbJSON) {
        if(checkPermissionCallback!=null){
            checkPermissionCallback.invoke(cbJSON);
        }

    }
    /**
     * Wraps one result object in a single-element array so JS receives an array on this path too,
     * like the per-permission results.
     */
    public void checkPermissionCallbackFun(String code,String type,String Message) {
        if(checkPermissionCallback!=null){

            JSONArray mPermissionJSON= new JSONArray();
            JSONObject result_json = createJSONObject(code, type, Message);
            mPermissionJSON.add(result_json);
            checkPermissionCallback.invoke(mPermissionJSON);
        }

    }

    // 按厂商返回自启动设置页面，newC 为 true 时使用新版本界面
    public Intent getAutostartSettingIntent(Context context, Boolean newC) {
        // Build.MANUFACTURER is lowercased before matching, so the case labels are lower-case
        // brand strings.
        String mBrand = Build.MANUFACTURER;
        ComponentName componentName = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Cases with two screens pick one by newC; single-screen cases, the action-only case and
        // the default ignore newC, so the second attempt in goPageForAutobootSetActivity builds
        // the same intent for them.
        switch (mBrand.toLowerCase()) {
            case "huawei":
                if (newC) {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                } else {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                }
                break;
            case "vivo":
                if (newC) {
                    componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.safaguard.PurviewTabActivity");
                } else {
                    componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                }
                break;

            case "xiaomi":
                if (newC) {
                    componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                } else {
                    componentName = new ComponentName("com.android.settings", "com.android.settings.BackgroundApplicationsManager");
                }

                break;
            case "oppo":
                if (newC) {
                    componentName = new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                } else {
                    componentName = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                }
                break;

            case "yulong":
            case "360":
                componentName = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
                break;

            case "meizu":
                componentName = new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
                break;

            case "oneplus":
                componentName = new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
                break;
            case "samsung":
                componentName = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                break;
            case "letv":
                intent.setAction("com.letv.android.permissionautoboot");
                break;
            // Unknown manufacturers go straight to this app's details page, built from the package
            // name as the URI's scheme-specific part.
            default:
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
        }
        // componentName is still null for the action-based branches, and a null component leaves
        // resolution to the action and data.
        intent.setComponent(componentName);
        return intent;
    }


    // 自启动页面配置
    @UniJSMethod(uiThread = false)
    public void goPageForAutobootSetActivity() {
        // Three-step fallback: a missing activity makes startActivity throw
        // ActivityNotFoundException, which the catch turns into the next attempt.
        Intent intent = null;
        try {
            // 低版本界面
            intent=getAutostartSettingIntent(mUniSDKInstance.getContext(), false);
            ((Activity) mUniSDKInstance.getContext()).startActivity(intent);
        } catch (Exception e) {
            // Reached when the first screen cannot be opened; if this one fails too, the app
            // details page is shown, and that last call has no catch of its own.
            try {
                // 新版本界面
                intent=getAutostartSettingIntent(mUniSDKInstance.getContext(), true);
                ((Activity) mUniSDKInstance.getContext()).startActivity(intent);
            }catch (Exception ex){
                // 未知机型跳转系统应用设置
                goPageApplicationDetailsSettings();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults under our code, such as an interrupted request, is reported as 301
        // instead of a per-permission list.
        if (requestCode == PERMISSIONS_RESULT_CODE && grantResults.length > 0) {
            JSONArray mPermissionJSON= new JSONArray();
            for (int i = 0; i < grantResults.length; i++) {
                JSONObject permission_json;
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A denial where the rationale call returns false is treated as permanent;
                    // e.g. grantResults[0] = PERMISSION_DENIED with rationale false gives code
                    // 201, with rationale true gives 202.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mUniSDKInstance.getContext(), permissions[i])) {
                        Log.i("201", permissions[i]+" 未授权且不再询问");
                        permission_json = createJSONObject("201","error", "权限已被拒绝且不再询问");
                    } else {
                        Log.i("202", permissions[i]+" 未授权");
                        permission_json =createJSONObject("202","error", "权限已被拒绝");
                    }
                } else {
                    // 已授权
                    Log.i("101", permissions[i]+" 已授权");
                    permission_json =createJSONObject("101","success", "权限已通过允许");
                }
                mPermissionJSON.add(permission_json);
            }
            checkPermissionCallbackFun(mPermissionJSON);
        }else if(requestCode==PERMISSIONS_RESULT_CODE){
            checkPermissionCallbackFun("301","error", "权限列表为空！");
        }
        // Always forwarded, whatever the request code, after any JS reply has been sent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
