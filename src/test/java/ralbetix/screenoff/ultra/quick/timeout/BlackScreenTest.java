/*
 * Drives the BlackScreen activity under Robolectric and checks the system screen-off timeout it
 * sets and gives back, what keeps it running, what ends it, and which views it shows. Every test
 * starts from the stored setting and preferences written in setUp. It then starts the activity
 * through start and moves the main looper forward with idle. After each step the test reads the
 * timeout back from system settings.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * With "aod" on, so that the end of the black screen finishes it without ending the process.
 * Delay 1000 ms with no transition: the timeout becomes 1057 and the timer ends it after 3500 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Holds the activity that was started last, so tests can pause it. Each call to start replaces
     * it.
     */
    private ActivityController<BlackScreen> controller;

    @Before
    public void setUp() {
        // Frames follow the clock, as on a phone, instead of moving it on.
        ShadowChoreographer.setPaused(true);
        // A known long timeout before each test lets a restored value be told apart from the short
        // one the activity sets.
        android.provider.Settings.System.putInt(resolver, "screen_off_timeout", 60000);
        // Written before start so that the activity reads them when it is created.
        prefs.edit().putBoolean("aod", true).putInt("delay", 1000).putInt("transition", 0).apply();
    }

    private BlackScreen start() {
        controller = Robolectric.buildActivity(BlackScreen.class).setup();
        return controller.get();
    }

    /**
     * -1 is the fallback for an absent setting, a value no test expects.
     */
    private int timeout() {
        return android.provider.Settings.System.getInt(resolver, "screen_off_timeout", -1);
    }

    /** In frame-sized steps, so that animations advance as on a phone. */
    private static void idle(long millis) {
        // Steps are at most 16 ms; for example, 40 ms idles as 16, 16 and 8. Each step is assigned
        // inside the call and then subtracted by the loop update.
        for (long step; millis > 0; millis -= step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step = Math.min(16, millis)));
    }

    @Test
    public void shortensTheTimeoutAndRestoresItWhenTheTimerEnds() {
        BlackScreen screen = start();
        // The short value is already in place right after setup.
        assertEquals(1057, timeout());
        // 3400 ms is still before the 3500 ms end, and 3600 ms in all is past it.
        idle(3400);
        assertEquals(1057, timeout());
        idle(200);
        assertEquals(60000, timeout());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAndTouchesExtendTheTimer() {
        BlackScreen screen = start();
        idle(3000);
        // At 6000 ms in all, well past the 3500 ms an untouched run lasts, the short timeout still
        // holds. So back restarted the timer instead of ending the screen.
        screen.onBackPressed();
        idle(3000);
        assertEquals(1057, timeout());
        // After the touch the short value still holds 5900 ms later and is gone by 6100 ms, a
        // longer span than the first run's 3500 ms.
        screen.findViewById(R.id.layout).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(5900);
        assertEquals(1057, timeout());
        idle(200);
        assertEquals(60000, timeout());
    }

    @Test
    public void aShortTimeoutLeftByAnUnfinishedRunGivesBackTheOneBefore() {
        start();
        // The first run is left to end and restore 60000. Writing 1057 afterwards leaves the short
        // value behind, as a run would that never restored it.
        idle(3600);
        android.provider.Settings.System.putInt(resolver, "screen_off_timeout", 1057);
        start();
        // The second run starts from that short value, yet it must end at 60000, the timeout from
        // before the first run, not at 1057.
        idle(3600);
        assertEquals(60000, timeout());
    }

    @Test
    public void aTimeoutChangedMeanwhileIsKept() {
        start();
        // Changed from outside while the run is active. At the end the new 30000 is kept instead
        // of 60000 being written back.
        android.provider.Settings.System.putInt(resolver, "screen_off_timeout", 30000);
        idle(3600);
        assertEquals(30000, timeout());
    }

    @Test
    public void screenOffEndsItAtOnce() {
        BlackScreen screen = start();
        // 20 ms of idling delivers the broadcast but is far short of the 3500 ms timer, so the
        // restore and the finish come from the screen-off broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(20);
        assertEquals(60000, timeout());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingEndsItUnlessRecentKeepsItInFront() {
        // With recent on, pausing leaves the activity running and the short timeout in place.
        prefs.edit().putBoolean("recent", true).apply();
        BlackScreen kept = start();
        controller.pause();
        assertFalse(kept.isFinishing());
        assertEquals(1057, timeout());

        prefs.edit().putBoolean("recent", false).apply();
        // Reset because the kept activity never restored the timeout, and the second run needs
        // 60000 to start from.
        android.provider.Settings.System.putInt(resolver, "screen_off_timeout", 60000);
        BlackScreen left = start();
        controller.pause();
        assertTrue(left.isFinishing());
        assertEquals(60000, timeout());
    }

    @Test
    @Config(shadows = SettingsTest.RefusingActivityManager.class)
    public void keepingInFrontWithoutPermissionSaysSo() {
        // Pausing with recent on tries to move the task to the front. The shadow throws
        // SecurityException there, and the activity answers with the missing_permission toast.
        prefs.edit().putBoolean("recent", true).apply();
        start();
        controller.pause();
        assertEquals(app.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoViewsFollowTheirToggles() {
        prefs.edit().putBoolean("info", true).putBoolean("date", false).putBoolean("week", true).apply();
        // A level of 45 on a scale of 50 is shown as 90%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        BlackScreen screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.date).getVisibility());
        TextClock time = screen.findViewById(R.id.time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Robolectric leaves the window invisible; on a phone the window's showing starts the clock.
        time.onVisibilityAggregated(true);
        // Both sides use the 12-hour pattern and the shadow clock, so they agree whatever the time
        // is.
        assertEquals(DateFormat.format(time.getFormat12Hour(), ShadowSystem.currentTimeMillis()).toString(),
                time.getText().toString());
        assertEquals("Week " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR),
                ((TextView) screen.findViewById(R.id.week)).getText().toString());
        assertEquals("90%", ((TextView) screen.findViewById(R.id.battery)).getText().toString());
    }

    @Test
    public void touchShowsTheHintAndACancelWhoseTapEndsIt() {
        // recent is on so that the pause at the end does not end the run by itself; the finish
        // checked below comes from the cancel tap alone.
        prefs.edit().putBoolean("show", true).putBoolean("cancel", true).putBoolean("recent", true).apply();
        BlackScreen screen = start();
        View hint = screen.findViewById(R.id.hint);
        View cancel = screen.findViewById(R.id.cancel);
        screen.findViewById(R.id.layout).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Cancel is fully shown by 400 ms and the hint by 700 ms, and the hint has faded out again
        // by 2800 ms.
        idle(400);
        assertEquals(1f, cancel.getAlpha(), 0.01f);
        idle(300);
        assertEquals(1f, hint.getAlpha(), 0.01f);
        idle(2100);
        assertEquals(0f, hint.getAlpha(), 0.01f);
        cancel.performClick();
        assertTrue(screen.isFinishing());
        // The pause after finishing is where the 60000 timeout is expected to be back.
        controller.pause();
        assertEquals(60000, timeout());
    }
}
