// Stand-in for the uni-app runtime (not served by any registry): the page instance that the
// host hands each module, holding the Context (an Activity) that the module works in.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
