/*
 * Plays the host runtime inside Robolectric. It starts the entry activity, builds the modules that
 * the plugin asset lists, calls their @UniJSMethod methods by reflection with made-up arguments,
 * and prints each effect. The run method follows a fixed script: plain and broadcasting calls,
 * then a permission check. The host then grants whatever was requested and forwards that result to
 * every module. After that come the settings page, the dialog with its exit button pressed, and
 * finally a boot broadcast. After each step, report empties the application shadow's recorded
 * broadcasts and started activities, so each printout shows only what that step caused.
 */
package com.cynotro.hudongya_autoboot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays the uni-app runtime's part, which no registry serves, and no more. It loads the
 * modules that assets/dcloud_uniplugins.json lists, calls their JS methods by name and prints what
 * comes back. Run with `mvn -q test -Dtest=HostExample`; a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The application whose shadow records every broadcast and activity start that report prints.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Creates each listed module from its class name, over an instance of the activity, by name. */
    static Map<String, UniModule> loadModules(Activity activity) throws Exception {
        // A LinkedHashMap keeps the asset's order, which UniPluginsRegistrationTest checks as key
        // order.
        Map<String, UniModule> modules = new LinkedHashMap<>();
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject config = JSON.parseObject(in, JSONObject.class);
            for (Object group : config.getJSONArray("nativePlugins")) {
                for (Object each : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) each;
                    // Only entries whose type is module are built; every other plugin type is
                    // skipped.
                    if ("module".equals(plugin.getString("type"))) {
                        // newInstance needs a public no-argument constructor, and the cast fails
                        // for a class that is not a UniModule.
                        UniModule module = (UniModule) Class.forName(plugin.getString("class")).newInstance();
                        // The instance is set before any call because module methods reach their
                        // Context through it.
                        module.mUniSDKInstance = new UniSDKInstance(activity);
                        // If a name repeats, the later module replaces the earlier one but keeps
                        // the earlier position in the map.
                        modules.put(plugin.getString("name"), module);
                    }
                }
            }
        }
        return modules;
    }

    /** Calls a method marked @UniJSMethod as JS would, then prints what it returned and set off. */
    private void call(Map<String, UniModule> modules, String name, String method) throws Exception {
        UniModule module = modules.get(name);
        // getMethods covers only public methods, inherited ones included, and the first annotated
        // method with a matching name is used.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                // Each argument is chosen by parameter type. A UniJSCallback parameter gets a
                // printing lambda and every other parameter gets a small JSONObject, so only
                // methods whose other parameters accept a JSONObject can be called.
                Object[] args = new Object[m.getParameterTypes().length];
                for (int i = 0; i < args.length; i++) {
                    if (m.getParameterTypes()[i] == UniJSCallback.class) {
                        args[i] = (UniJSCallback) data -> System.out.println("  callback: " + data);
                    } else {
                        args[i] = JSON.parseObject("{\"from\":\"HostExample\"}");
                    }
                }
                System.out.println("JS calls " + name + "." + method);
                Object returned = m.invoke(module, args);
                // A void method's invoke returns null, so nothing is printed for it.
                if (m.getReturnType() != void.class) {
                    System.out.println("  returned: " + returned);
                }
                report();
                return;
            }
        }
        // Reached only when the module has no public annotated method with that name.
        throw new NoSuchMethodException(name + "." + method + " is not a JS method");
    }

    /** Prints the broadcasts sent and the activities started since the last report. */
    private void report() {
        // Idling first delivers queued broadcasts, so receivers run and their activity starts are
        // recorded before printing.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  broadcast sent: " + sent.getAction() + " " + sent.getExtras());
        }
        // Clearing the list keeps broadcasts from showing up again in the next report.
        shadowOf(app).clearBroadcastIntents();
        // Each getNextStartedActivity call removes one entry, so this loop empties the queue.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                started = shadowOf(app).getNextStartedActivity()) {
            System.out.println("  activity started: " + started);
        }
    }

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it can serve as a context
        // and as the target of permission requests.
        Activity activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        Map<String, UniModule> modules = loadModules(activity);
        System.out.println("Host started " + activity.getClass().getName() + " and loaded " + modules.keySet());
        call(modules, "TestModule", "testSyncFunc");
        call(modules, "TestModule", "testAsyncFunc");
        call(modules, "TestModule", "sendBroadcastInit");
        call(modules, "TestModule", "sendBroadcast");
        call(modules, "PermissionsSetUtil", "checkPermission");

        // This assumes checkPermission made a request; without one, the request would be null.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Host grants " + Arrays.toString(request.requestedPermissions) + " (request " + request.requestCode + ")");
        shadowOf(app).grantPermissions(request.requestedPermissions);
        for (UniModule module : modules.values()) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission
            // is reported as granted.
            module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }

        call(modules, "PermissionsSetUtil", "goPageForAutobootSetActivity");
        call(modules, "PermissionsSetUtil", "alertDialogBuilder");
        // The negative button of the most recent dialog is clicked, and report shows what that
        // click caused.
        System.out.println("User presses 退出");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        report();

        System.out.println("Android sends " + Intent.ACTION_BOOT_COMPLETED);
        // Sent straight to Android, so the manifest receiver runs during the following report's
        // idle.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        report();
    }
}
