// Stand-in for the uni-app runtime (not served by any registry): hands a permission request on
// to the Activity.
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
