/*
 * Checks that the broadcast receiver declared in the plugin's manifest starts the host entry
 * activity as a new task. Each test sends an intent through Android and then reads back which
 * activity, if any, the receiver started. A boot broadcast and a plain media-mounted broadcast
 * both start the entry activity. An action outside the receiver's filter starts nothing, and so
 * does a second broadcast to the same receiver object.
 */
package com.cynotro.hudongya_autoboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import io.dcloud.PandoraEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Broadcasts go through Android, which finds the receiver in the plugin's manifest. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sending only queues the delivery on the main looper, so idling it is what runs the receiver.
     * The method then returns the next started activity, or null when nothing was started.
     */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStartsEntry(Intent started) {
        // The entry activity is checked by class name taken from its component.
        assertEquals(PandoraEntry.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's context outside an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag bit must be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootStartsEntryOncePerReceiver() {
        assertStartsEntry(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // Robolectric hands the second broadcast to the same receiver object.
        assertNull(broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void mediaMountedWithFileUriStartsEntry() {
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        // Querying the package manager with the file Uri shows that the manifest filter accepts a
        // file-scheme data Uri.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(mounted, 0);
        assertEquals(BootBroadcastReceiver.class.getName(), found.get(0).activityInfo.name);
        // Robolectric registers manifest receivers by their actions alone, so it delivers only
        // the Uri-less broadcast.
        assertStartsEntry(broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED)));
    }

    @Test
    public void unlistedActionStartsNothing() {
        // SCREEN_ON is outside the receiver's filter, so nothing starts.
        assertNull(broadcast(new Intent(Intent.ACTION_SCREEN_ON)));
    }
}
