/*
 * Runs the settings screen, storing each choice in the default SharedPreferences that
 * StartActivity reads later to pick the transition and the next screen. onCreate first fills prefs
 * and seeds defaults, then binds the views to the stored values. The public View handlers and the
 * listeners write changes back at once. cbIcon depends on the packageManager field that onCreate
 * sets. onPause applies the "aod" choice to LongService and BootService, then finishes the
 * activity, so each visit starts fresh.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import lib.common.util.errors.report.internal.logging.ThrowableUtil;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends AppCompatActivity {
    Context appContext;
    SharedPreferences prefs;
    private PackageManager packageManager;
    private Switch aodSwitch;

    /**
     * Opens the store page for the package id held in the clicked view's tag; if the store intent
     * throws, it shows a toast and opens the web page for the same id instead.
     */
    public void apps(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + v.getTag())).
                    setPackage("com.android.vending"));
        } catch (Exception e) {
            Toast.makeText(this, "No Play Store?", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + v.getTag())));
            ThrowableUtil.log(e);
        }
    }

    /**
     * Previews the chosen icon at once, then shows a 7-second snackbar. Only pressing its action
     * saves "icon" and enables one start component while disabling the other. For example, a
     * checked box stores icon=1, disables StartActivity and enables Start1Activity.
     */
    public void cbIcon(final View b) {
        final boolean checked = ((CheckBox) b).isChecked();
        findViewById(R.id.icon0).setVisibility(checked ? View.GONE : View.VISIBLE);
        findViewById(R.id.icon1).setVisibility(!checked ? View.GONE : View.VISIBLE);
        Snackbar snackbar = Snackbar.make(b, R.string.icon_hint, 7000).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // A dismissal caused by the action keeps the preview; a timeout, swipe or other
                // dismissal restores the previous icons and unchecks or rechecks the box.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    findViewById(R.id.icon0).setVisibility(!checked ? View.GONE : View.VISIBLE);
                    findViewById(R.id.icon1).setVisibility(checked ? View.GONE : View.VISIBLE);
                    ((CheckBox) b).setChecked(!checked);
                }
                super.onDismissed(snackbar, event);
            }
        }).setAction(R.string.yes, view -> {
            prefs.edit().putInt("icon", checked ? 1 : 0).apply();
            // DONT_KILL_APP keeps this process running while the launcher components switch.
            packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".StartActivity"),
                    checked ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".Start1Activity"),
                    checked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        });
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
        snackbar.show();
    }

    /**
     * Finds the clicked checkbox's index in toggleIds and saves its state under the key at that
     * index.
     */
    public void cbToggle(View view) {
        for (int i = 0; i < ToggleOptions.toggleIds.length; i++) {
            if (ToggleOptions.toggleIds[i] == view.getId()) {
                prefs.edit().putBoolean(ToggleOptions.toggleKeys[i], ((CheckBox) view).isChecked()).apply();
            }
        }
        // infoGroup follows key 0 ("info") whichever box was clicked, so toggling any option also
        // refreshes it.
        findViewById(R.id.infoGroup).setVisibility(prefs.
                getBoolean(ToggleOptions.toggleKeys[0], ToggleOptions.toggleDefaults[0])
                ? View.VISIBLE : View.GONE);
        // False only when "recent" is on and moving the task threw; by then moveToFrontIfEnabled
        // has already cleared that box and pref, so the dialog offers the testing page instead.
        if (!moveToFrontIfEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.recent)
                    .setMessage(R.string.beta)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("https://play.google.com/apps/testing/ralbetix.screenoff.ultra.quick.timeout");
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                // Closes settings only if the browser intent started.
                                finish();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    })
                    .setIcon(R.drawable.recent)
                    .show();
        }
    }

    /**
     * Stores the animation resource id itself in "transition", with 0 for no animation;
     * StartActivity passes this value straight to overridePendingTransition and skips the call for
     * 0.
     */
    public void click(View v) {
        int effect;
        switch (v.getId()) {
            case R.id.fade:
                effect = android.R.anim.fade_in;
                break;
            case R.id.slide:
                effect = android.R.anim.slide_in_left;
                break;
            default:
                effect = 0;
        }
        prefs.edit().putInt("transition", effect).apply();
    }

    /**
     * Index 7 is the "recent" option. Returns true when that option is off or the task moved; on
     * any exception it turns the option off in both the checkbox and prefs and returns false.
     */
    boolean moveToFrontIfEnabled() {
        if (prefs.getBoolean(ToggleOptions.toggleKeys[7], ToggleOptions.toggleDefaults[7]))
            try {
                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), 0);
                return true;
            } catch (Exception e) {
                ((CheckBox) findViewById(R.id.recent)).setChecked(false);
                prefs.edit().putBoolean(ToggleOptions.toggleKeys[7], false).apply();
                return false;
            }
        return true;
    }

    @Override
    protected void onCreate(final Bundle state) {
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Sets "info" to true only when "info" was never stored and "time" is already on; an
        // existing "info" value is never overwritten.
        if (!prefs.contains("info") && prefs.getBoolean("time", false)) {
            prefs.edit().putBoolean("info", true).apply();
        }
        super.onCreate(state);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Test action launches whichever start activity matches the saved "icon"
                // value, so it follows the confirmed launcher choice.
                Snackbar.make(view, R.string.test, 8000).setAction("Test", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(appContext,
                                prefs.getInt("icon", 0) == 0 ? StartActivity.class : Start1Activity.class));
                    }
                }).show();
            }
        });
        final boolean SAMSUNG = "samsung".equals(Build.MANUFACTURER.toLowerCase());
        final boolean MOTOROLA = Build.MANUFACTURER.toLowerCase().contains("moto");
        // Seeds "delay" only on first run: 1500 on Samsung, 8500 on Motorola, otherwise 7300.
        if (!prefs.contains("delay"))
            prefs.edit().putInt("delay", SAMSUNG ? 1500 : MOTOROLA ? 8500 : 7300).apply();
        final TextView value = findViewById(R.id.value);
        SeekBar delay = findViewById(R.id.delay);
        delay.setProgress(prefs.getInt("delay", 0));
        // Shown in thousandths, e.g. 7300 / 1e3f formats as "7.3"; the 0 default is never used
        // because the key was seeded above.
        value.setText(String.format("%3.1f", prefs.getInt("delay", 0) / 1e3f));
        delay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Saves on every progress change, including during a drag.
                prefs.edit().putInt("delay", i).apply();
                value.setText(String.format("%3.1f", i / 1e3f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Must be set before cbIcon's snackbar action runs, since that action uses this field.
        packageManager = getPackageManager();
        // Shows the app label plus " v" and versionName; if the package lookup fails, the error is
        // only logged and the layout's text stays.
        try {
            ((TextView) findViewById(R.id.version)).setText(getApplicationInfo().loadLabel(packageManager)
                    + " v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableUtil.log(e);
        }
        boolean icon = prefs.getInt("icon", 0) == 1;
        ((CheckBox) findViewById(R.id.icon)).setChecked(icon);
        findViewById(R.id.icon0).setVisibility(icon ? View.GONE : View.VISIBLE);
        findViewById(R.id.icon1).setVisibility(icon ? View.VISIBLE : View.GONE);
        // The tile row appears only on API 24 (N) and above.
        findViewById(R.id.tile).setVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        // Any stored value other than the two known animations selects "none".
        int effect = prefs.getInt("transition", 0);
        ((RadioButton) findViewById(effect == android.R.anim.fade_in ? R.id.fade :
                effect == android.R.anim.slide_in_left ? R.id.slide : R.id.none)).setChecked(true);
        if (!SAMSUNG) findViewById(R.id.smartstay).setVisibility(View.GONE);
        // Once "ever" exists, StartActivity goes to BlackScreen instead of opening this screen.
        prefs.edit().putBoolean("ever", true).apply();
        // Runs before the checkboxes are bound, so if it clears "recent" on failure, the loop
        // below shows that cleared state.
        moveToFrontIfEnabled();
        for (int i = 0; i < ToggleOptions.toggleIds.length; i++)
            ((CheckBox) findViewById(ToggleOptions.toggleIds[i])).
                    setChecked(prefs.getBoolean(ToggleOptions.toggleKeys[i], ToggleOptions.toggleDefaults[i]));
        findViewById(R.id.infoGroup).setVisibility(prefs.
                getBoolean(ToggleOptions.toggleKeys[0], ToggleOptions.toggleDefaults[0])
                ? View.VISIBLE : View.GONE);
        aodSwitch = findViewById(R.id.aod);
        // Shown only on Samsung with API 24+; changes are saved at once, but the service is
        // started or stopped only in onPause.
        aodSwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SAMSUNG ? View.VISIBLE : View.GONE);
        aodSwitch.setChecked(prefs.getBoolean("aod", false));
        aodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean("aod", checked).apply();
            }
        });
    }

    @Override
    protected void onPause() {
        // Starts or stops LongService to match "aod" and sets BootService's enabled state to match
        // it. Any failure is logged so that finish still runs.
        try {
            Intent intent = new Intent(getApplicationContext(), LongService.class);
            int enabled;
            if (prefs.getBoolean("aod", false)) {
                startService(intent);
                enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } else {
                stopService(intent);
                enabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
            ComponentName receiver = new ComponentName(this, BootService.class);
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(receiver, enabled, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            ThrowableUtil.log(e);
        }
        // Leaving the screen always closes it, so onCreate rebinds every view from prefs on the
        // next visit.
        finish();
        super.onPause();
    }
}
