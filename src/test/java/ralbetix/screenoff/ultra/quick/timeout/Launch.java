/*
 * Runs in four steps. It restores the preferences file, resolves and creates the launcher
 * activity, and sets up the activity that one asked to start. Last, it flushes the preferences and
 * saves them.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the launcher activity that the manifest names,
 * as Android's launcher does, follows the activity that it opens, and prints that screen and the
 * text on it. The preferences stay in target/launch between runs, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File("target/launch/preferences.xml");
        // This is the default SharedPreferences file, data
        // dir/shared_prefs/package_preferences.xml. A copy placed there before preferences are
        // first read is what the app loads.
        File prefs = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        prefs.getParentFile().mkdirs();
        if (saved.exists()) Files.copy(saved.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first match is used. If several launcher entries are enabled, whichever the package
        // manager lists first is taken.
        String entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // Only create is run. The launcher activity is expected to start its next activity from
        // there, which the next line reads back.
        Activity start = Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), launcher)
                .create().get();
        // Null if the launcher activity started nothing, in which case the next line throws.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());

        // An empty commit writes the preferences to disk synchronously before the file is copied
        // out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().commit();
        saved.getParentFile().mkdirs();
        Files.copy(prefs.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void print(View view) {
        // A hidden or fully transparent view is skipped along with its whole subtree, so only what
        // would be seen gets printed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
