/*
 * Tests PermissionsSetUtil against a resumed entry activity. The module's checkPermissionCallback
 * is replaced by a list, so each JSON array the module reports can be read back as its entry
 * codes. The codes seen are 101 for granted, 201 for denied without rationale, 202 for denied with
 * rationale, 301 for no context or an empty result, and 401 for the dialog's exit button. Other
 * tests follow the autoboot settings page through its fallbacks for one brand, and the intent
 * built for a known and an unknown manufacturer.
 */
package com.cynotro.hudongya_autoboot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionsSetUtilTest {
    /**
     * The permission that checkPermission checks and requests under request code 121.
     */
    private static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh module and an empty
     * list.
     */
    private final PermissionsSetUtil module = new PermissionsSetUtil();
    private final List<Object> got = new ArrayList<>();
    private Activity activity;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // Every report the module makes lands here, including the dialog's 401 and the 301 from a
        // missing context.
        module.checkPermissionCallback = got::add;
    }

    /** The codes of each callback so far, e.g. "[101, 201]" for one callback with two entries. */
    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Object each : got) {
            List<String> entries = new ArrayList<>();
            // Each callback payload is read as a JSONArray of objects, each carrying a code
            // string.
            for (Object entry : (JSONArray) each) {
                entries.add(((JSONObject) entry).getString("code"));
            }
            codes.add(entries.toString());
        }
        return codes;
    }

    private Intent nextStarted() {
        // Each call removes one started activity, so successive calls see successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void checkPermissionReportsGrantedOrRequests() {
        // While the permission is not held, the module asks the activity for it and reports
        // nothing.
        module.checkPermission(null);
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {BOOT}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, got.size());

        // Once the permission is granted, the same call reports a single 101 entry instead of
        // requesting.
        shadowOf(activity.getApplication()).grantPermissions(BOOT);
        module.checkPermission(null);
        assertEquals("[[101]]", codes().toString());
    }

    @Test
    public void noContextReports301() {
        // A null context makes both calls report 301 instead of working with an activity.
        module.mUniSDKInstance = new UniSDKInstance(null);
        module.checkPermission(null);
        module.alertDialogBuilder(null);
        assertEquals("[[301], [301]]", codes().toString());
    }

    @Test
    public void permissionResultsMapToCodes() {
        // The per-name rationale flags decide between 201 and 202: "b" has none and "c" has one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("b", false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("c", true);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        module.onRequestPermissionsResult(121, new String[] {"a", "b", "c"}, new int[] {granted, denied, denied});
        // An empty result under the right code gives a 301 callback.
        module.onRequestPermissionsResult(121, new String[0], new int[0]);
        // A different request code is ignored, so only two callbacks are recorded.
        module.onRequestPermissionsResult(7, new String[] {"a"}, new int[] {granted});
        assertEquals("[[101, 201, 202], [301]]", codes().toString());
    }

    @Test
    public void dialogCannotBeCancelledAndItsButtonsAct() {
        module.alertDialogBuilder(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Not cancelable, so the dialog can only be closed through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("[[401]]", codes().toString());
        // The exit button reports 401 and starts nothing.
        assertNull(nextStarted());

        module.alertDialogBuilder(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The positive button opens the app details screen for this package and adds no callback,
        // so the count stays at 1.
        assertEquals("package:com.cynotro.hudongya_autoboot", started.getDataString());
        assertEquals(1, got.size());
    }

    @Test
    public void autobootPageTriesOlderThenNewerScreenThenDetails() {
        // The manufacturer string selects the brand branch, here Xiaomi's.
        ShadowBuild.setManufacturer("Xiaomi");
        // With activity checking on, starting an intent that nothing resolves throws, which pushes
        // the module on to its next choice.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        // The details screen is registered along with a filter matching the details action with a
        // package Uri, so the final fallback resolves.
        pm.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        pm.addIntentFilterForActivity(details, filter);

        // Neither Xiaomi screen exists yet, so the details page is opened.
        module.goPageForAutobootSetActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        ComponentName newer = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        pm.addActivityIfNotPresent(newer);
        module.goPageForAutobootSetActivity();
        // Once the newer autostart screen exists, it is chosen over the details page.
        assertEquals(newer, nextStarted().getComponent());

        ComponentName older = new ComponentName("com.android.settings", "com.android.settings.BackgroundApplicationsManager");
        pm.addActivityIfNotPresent(older);
        module.goPageForAutobootSetActivity();
        // With both screens present, the older one wins, so it is tried first.
        assertEquals(older, nextStarted().getComponent());
    }

    @Test
    public void autostartIntentPerBrand() {
        ShadowBuild.setManufacturer("Letv");
        // For Letv the intent carries only an action and no component.
        Intent letv = module.getAutostartSettingIntent(activity, false);
        assertEquals("com.letv.android.permissionautoboot", letv.getAction());
        assertNull(letv.getComponent());

        ShadowBuild.setManufacturer("Nokia");
        // An unlisted manufacturer falls back to the details settings for this package.
        Intent unknown = module.getAutostartSettingIntent(activity, true);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, unknown.getAction());
        assertEquals("package:com.cynotro.hudongya_autoboot", unknown.getDataString());
    }
}
