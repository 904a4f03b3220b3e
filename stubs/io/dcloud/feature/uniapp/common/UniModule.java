// Stand-in for the uni-app runtime (not served by any registry): the base class of a module
// that JS calls. The host sets mUniSDKInstance and forwards permission results.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
