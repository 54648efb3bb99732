/*
 * Tests, under Robolectric, that a launcher entry activity finishes during create and hands off by
 * what is stored in default preferences. With no "ever" flag it opens Settings with a fade-in.
 * With "ever" set it opens BlackScreen using the stored "transition" animation and, with "aod"
 * also set, starts LongService. Each test seeds preferences, builds the activity through the
 * launch helper, then reads the results from shadows.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity reads the same default preferences when it is created, so values written here
     * before launch drive its choice; tests that write nothing get the first-launch path.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ShadowActivity launch(Class<? extends Activity> entry) {
        // Only create is run, so the finishing check below requires the activity to call finish
        // inside create itself.
        Activity activity = Robolectric.buildActivity(entry).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void firstLaunchOpensSettingsWithTheFadeDefault() {
        ShadowActivity start = launch(StartActivity.class);
        assertEquals(Settings.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.R.anim.fade_in, start.getPendingTransitionEnterAnimationResourceId());
        // The first launch must start no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void laterLaunchOpensBlackScreenWithTheStoredTransitionAndStartsLongService() {
        prefs.edit().putBoolean("ever", true).putBoolean("aod", true)
                .putInt("transition", android.R.anim.slide_in_left).apply();
        ShadowActivity start = launch(StartActivity.class);
        assertEquals(BlackScreen.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.R.anim.slide_in_left, start.getPendingTransitionEnterAnimationResourceId());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LongService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void storedZeroMeansNoTransition() {
        prefs.edit().putBoolean("ever", true).putInt("transition", 0).apply();
        ShadowActivity start = launch(StartActivity.class);
        // The shadow reports -1 when no pending transition was recorded, so a stored 0 must skip
        // the transition call rather than pass 0 through.
        assertEquals(-1, start.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void alternateLauncherEntryDoesTheSame() {
        // Only the first-launch path is checked for this second entry.
        ShadowActivity start = launch(Start1Activity.class);
        assertEquals(Settings.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.R.anim.fade_in, start.getPendingTransitionEnterAnimationResourceId());
    }
}
