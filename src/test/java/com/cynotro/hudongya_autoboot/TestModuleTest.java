/*
 * Tests TestModule's JS methods with the entry activity as its context. Broadcasts are read from
 * the application shadow, which records them in the order they were sent. The broadcast tests
 * check actions and boolean extras; the other tests check the synchronous return value and a
 * callback that is called once.
 */
package com.cynotro.hudongya_autoboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    private final TestModule module = new TestModule();

    @Before
    public void attach() {
        // The module sends broadcasts through this instance's context, and the application shadow
        // records them.
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(PandoraEntry.class).setup().get());
    }

    private List<Intent> broadcasts() {
        // The list only grows within a test because Robolectric gives each test a fresh
        // application.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void sendBroadcastSendsRebootAction() {
        module.sendBroadcast();
        assertEquals(1, broadcasts().size());
        assertEquals("android.intent.action.ACTION_TO_REBOOT", broadcasts().get(0).getAction());
    }

    @Test
    public void sendBroadcastInitSendsFourActionsWithExtras() {
        module.sendBroadcastInit();
        List<Intent> sent = broadcasts();
        assertEquals(4, sent.size());
        assertEquals("com.xbh.action.HIDE_STATUS_BAR", sent.get(0).getAction());
        // The default of true proves that the extra was set to false, not merely left missing.
        assertFalse(sent.get(0).getBooleanExtra("hide", true));
        assertEquals("com.xbh.action.HIDE_NAV_BAR", sent.get(1).getAction());
        assertFalse(sent.get(1).getBooleanExtra("hide", true));
        assertEquals("com.xbh.action.KEYCODE_HOME_EN", sent.get(2).getAction());
        // The default of false proves that the extra was set to true.
        assertTrue(sent.get(2).getBooleanExtra("flag", false));
        assertEquals("com.xbh.action.KEYCODE_APP_SWITCH_EN", sent.get(3).getAction());
        assertTrue(sent.get(3).getBooleanExtra("flag", false));
    }

    @Test
    public void testAsyncFuncInvokesCallbackOnceAndToleratesNull() {
        List<Object> got = new ArrayList<>();
        module.testAsyncFunc(new JSONObject(), got::add);
        // A null callback must not throw, and it adds nothing, so the count stays at 1.
        module.testAsyncFunc(new JSONObject(), null);
        assertEquals(1, got.size());
        assertEquals("success", ((JSONObject) got.get(0)).getString("code"));
    }

    @Test
    public void testSyncFuncReturnsSuccess() {
        // Comparing the serialized text means the result must hold exactly the one code key.
        assertEquals("{\"code\":\"success\"}", module.testSyncFunc(new JSONObject()).toJSONString());
    }
}
