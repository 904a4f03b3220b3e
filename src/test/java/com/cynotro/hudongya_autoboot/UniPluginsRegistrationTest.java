/*
 * Builds modules through HostExample.loadModules, just as the host does, and checks that the asset
 * lists exactly TestModule and PermissionsSetUtil in that order. It also checks that each name
 * under which a module is listed matches its class's simple name.
 */
package com.cynotro.hudongya_autoboot;

import static org.junit.Assert.assertEquals;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The runtime, played by HostExample, creates each module that the plugin's asset lists. */
@RunWith(RobolectricTestRunner.class)
public class UniPluginsRegistrationTest {
    @Test
    public void everyListedModuleIsCreatedByName() throws Exception {
        Map<String, UniModule> modules = HostExample.loadModules(Robolectric.buildActivity(PandoraEntry.class).setup().get());
        // The key order follows the asset, because loadModules fills a LinkedHashMap.
        assertEquals("[TestModule, PermissionsSetUtil]", modules.keySet().toString());
        for (Map.Entry<String, UniModule> each : modules.entrySet()) {
            // Each listed name must equal the simple name of the class that was created for it.
            assertEquals(each.getKey(), each.getValue().getClass().getSimpleName());
        }
    }
}
