/*
 * Checks the app's services and their entry points under Robolectric. The cases are LongService's
 * notification, which follows screen on and off broadcasts, BootService answering the boot
 * broadcast, and the quick-settings tile. Broadcasts are sent through broadcast, which idles the
 * main looper so receivers have run before anything is asserted.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longServiceShowsNotificationOneWhileTheScreenIsOff() {
        // Only create is run; LongService must already react to screen broadcasts at that point.
        ServiceController<LongService> service = Robolectric.buildService(LongService.class).create();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService("notification"));
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Id 1 is the notification id that the service is expected to post under.
        Notification notification = notifications.getNotification(1);
        assertEquals(R.drawable.ic_screen_off, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.screen_on), shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DoNothing.class.getName(), tap.getComponent().getClassName());
        // The tap intent opens DoNothing, which is finishing as soon as it is created.
        Activity doNothing = Robolectric.buildActivity(DoNothing.class, tap).create().get();
        assertTrue(doNothing.isFinishing());

        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on removes the notification again.
        assertNull(notifications.getNotification(1));
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Destroying the service while the screen is off and the notification is shown must cancel
        // the notification too.
        service.destroy();
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void bootStartsLongService() {
        // Enabled first, as Settings does when aod is on; a disabled component would not receive
        // the broadcast.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tileOpensBlackScreenAndAddingItOpensSettings() {
        MyTileService tile = Robolectric.buildService(MyTileService.class).create().get();
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BlackScreen.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required because the tile starts an activity from a service context, not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Adding the tile opens Settings instead of the black screen.
        tile.onTileAdded();
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
