/*
 * Covers the Settings activity under Robolectric. Each control writes to the default
 * SharedPreferences, reopening the screen reads the values back, and leaving it starts or stops
 * LongService and switches BootService on or off. Tests open Settings through open, which keeps
 * the controller for later pause calls. They then idle the main looper over a whole span so that
 * snackbar timeouts run. RefusingActivityManager is also used by BlackScreenTest to make moving a
 * task fail.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final PackageManager packageManager = app.getPackageManager();
    /**
     * Holds the activity opened last; a second call to open replaces it.
     */
    private ActivityController<Settings> controller;

    private Settings open() {
        controller = Robolectric.buildActivity(Settings.class).setup();
        return controller.get();
    }

    /**
     * The whole span is idled in one jump, unlike BlackScreenTest's frame-sized steps.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An ActivityManager that refuses to move a task, as where REORDER_TASKS is not granted. */
    @Implements(ActivityManager.class)
    public static class RefusingActivityManager {
        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            throw new SecurityException("moveTaskToFront");
        }
    }

    /**
     * DEFAULT means the manifest setting was never overridden, which is what an undone icon
     * preview leaves.
     */
    private int state(Class<?> component) {
        return packageManager.getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void delaySeekBarStoresMillisecondsAndShowsSeconds() {
        Settings settings = open();
        // With no stored delay, opening writes the device maker's default of 7300, shown as 7.3
        // seconds.
        assertEquals(7300, prefs.getInt("delay", 0));
        TextView value = settings.findViewById(R.id.value);
        assertEquals("7.3", value.getText().toString());
        ((SeekBar) settings.findViewById(R.id.delay)).setProgress(2500);
        assertEquals(2500, prefs.getInt("delay", 0));
        assertEquals("2.5", value.getText().toString());
    }

    @Test
    public void firstRunDelayFollowsTheMaker() {
        // Two different maker names give two different first-run delays, 1500 and 8500.
        ShadowBuild.setManufacturer("samsung");
        open();
        assertEquals(1500, prefs.getInt("delay", 0));
        // Cleared so that the second open counts as a first run again.
        prefs.edit().clear().apply();
        ShadowBuild.setManufacturer("motorola");
        open();
        assertEquals(8500, prefs.getInt("delay", 0));
    }

    @Test
    public void transitionIsStoredAndCheckedAgain() {
        open().findViewById(R.id.slide).performClick();
        // The stored value is the animation resource id itself, and 0 stands for no transition.
        assertEquals(android.R.anim.slide_in_left, prefs.getInt("transition", -1));
        Settings again = open();
        assertTrue(((RadioButton) again.findViewById(R.id.slide)).isChecked());
        again.findViewById(R.id.none).performClick();
        assertEquals(0, prefs.getInt("transition", -1));
    }

    @Test
    public void infoTogglesAreStoredAndInfoShowsItsGroup() {
        Settings settings = open();
        View group = settings.findViewById(R.id.infoGroup);
        // The group under info starts hidden and shows once info is checked.
        assertEquals(View.GONE, group.getVisibility());
        settings.findViewById(R.id.info).performClick();
        settings.findViewById(R.id.week).performClick();
        assertTrue(prefs.getBoolean("info", false));
        assertTrue(prefs.getBoolean("week", false));
        assertEquals(View.VISIBLE, group.getVisibility());
        settings.findViewById(R.id.time).performClick();
        // The read falls back to true, so false proves that the click stored the value.
        assertFalse(prefs.getBoolean("time", true));
    }

    @Test
    @Config(shadows = RefusingActivityManager.class)
    public void recentIsSwitchedOffWithADialogWhereMovingFails() {
        Settings settings = open();
        // Checking recent tries a task move. The shadow throws there, so both the preference and
        // the box are turned back off.
        settings.findViewById(R.id.recent).performClick();
        assertFalse(prefs.getBoolean("recent", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.recent)).isChecked());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the beta string.
        assertEquals(app.getString(R.string.beta), shadowOf(shown).getMessage().toString());
        // Shown on the activity's window, as a phone requires of a dialog.
        assertNotNull(shown.getWindow().getAttributes().token);
        assertEquals(settings.getWindow().getAttributes().token, shown.getWindow().getAttributes().token);
    }

    @Test
    public void iconOptionSwapsTheLauncherEntryWhenConfirmed() {
        Settings settings = open();
        // Clicking only previews the change: icon0 hides and icon1 shows, and nothing is stored
        // yet.
        settings.findViewById(R.id.icon).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.icon0).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.icon1).getVisibility());
        // Half a second lets the snackbar come up before its action is tapped.
        idle(500);
        settings.findViewById(R.id.snackbar_action).performClick();
        idle(500);
        // Confirming stores icon 1 and swaps which launcher entry is enabled.
        assertEquals(1, prefs.getInt("icon", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(StartActivity.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(Start1Activity.class));
        assertTrue(((CheckBox) settings.findViewById(R.id.icon)).isChecked());
    }

    @Test
    public void iconPreviewIsUndoneWhenTheSnackbarTimesOut() {
        Settings settings = open();
        settings.findViewById(R.id.icon).performClick();
        // 8000 ms outlasts the snackbar, and its timeout undoes the preview. The box and the views
        // revert, no icon is stored, and Start1Activity keeps its manifest state.
        idle(8000);
        assertFalse(((CheckBox) settings.findViewById(R.id.icon)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.icon0).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.icon1).getVisibility());
        assertFalse(prefs.contains("icon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(Start1Activity.class));
    }

    @Test
    public void testButtonOpensTheSelectedLauncherEntry() {
        // With icon 1 stored, the test button's snackbar action starts Start1Activity rather than
        // StartActivity.
        prefs.edit().putInt("icon", 1).apply();
        Settings settings = open();
        settings.findViewById(R.id.fab).performClick();
        idle(500);
        settings.findViewById(R.id.snackbar_action).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Start1Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void leavingStartsLongServiceAndEnablesBootWhileAodIsOn() {
        Settings settings = open();
        ((Switch) settings.findViewById(R.id.aod)).setChecked(true);
        // The switch writes aod at once, before any pause.
        assertTrue(prefs.getBoolean("aod", false));
        // With aod on, pausing finishes Settings, starts LongService and enables BootService.
        controller.pause();
        assertTrue(settings.isFinishing());
        assertEquals(LongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(BootService.class));

        ((Switch) open().findViewById(R.id.aod)).setChecked(false);
        // Pausing the second Settings, where aod was switched off, stops LongService and disables
        // BootService.
        controller.pause();
        assertEquals(LongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BootService.class));
    }

    @Test
    public void appLinkOpensTheStorePage() {
        Settings settings = open();
        // The app link is found by its tag, which is the package name.
        settings.getWindow().getDecorView().findViewWithTag(app.getPackageName()).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
        // The store app's package is set on the intent, so only that app can take the market link.
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void appLinkFallsBackToTheBrowserAndLogsWhereNoStoreTakesIt() {
        Settings settings = open();
        // checkActivities makes starting an intent with no matching activity fail. Only the
        // browser added below matches, through its https view filter.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(packageManager).addIntentFilterForActivity(browser, web);
        // The market intent finds no activity. Settings logs the error through ThrowableUtil,
        // shows a toast and opens the https page instead.
        settings.getWindow().getDecorView().findViewWithTag(app.getPackageName()).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), started.getDataString());
        assertEquals("No Play Store?", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("ThrowableUtil").isEmpty());
    }

    @Test
    public void versionLineShowsLabelAndVersionName() {
        // Built from the app label and the version name, with " v" between them.
        assertEquals("Screen Off v2.31", ((TextView) open().findViewById(R.id.version)).getText().toString());
    }
}
