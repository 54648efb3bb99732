/*
 * Shows a black full-screen activity, shortens the system screen-off timeout so the device sleeps
 * soon, then restores the saved timeout and closes. onCreate reads preferences into delay, saves
 * the original timeout, writes the short one and posts finishTask. finishTask is the teardown. The
 * handler, the SCREEN_OFF or idle receiver, or onPause can run it, and it sets itself to null so
 * later callers skip it. Touches and back presses call reschedule, which pushes the deadline and
 * the fallback further out. While keepForeground holds and the deadline has not passed, onPause
 * brings the task back to the front instead of closing.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import lib.common.util.errors.report.internal.logging.ThrowableUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class BlackScreen extends Activity
{
  private SharedPreferences prefs;

  private Handler handler;

  private BroadcastReceiver screenOffReceiver = null;

  /**
   * Null once it has run, and every caller checks for null before running or posting it.
   */
  private Runnable finishTask = null;

  /**
   * Milliseconds: 500 if the "transition" preference is above 0, plus the "delay" preference;
   * transition 1 and delay 1000 give 1500.
   */
  private int delay;

  private boolean keepForeground = false;

  /**
   * Wall-clock time in ms; onPause pulls the task back only before it.
   */
  private long deadline = 0L;

  private int originalTimeout;
  /**
   * The timeout this activity wrote. finishTask restores only while the setting still equals it,
   * and it is set to -1 after the restore.
   */
  private int currentTimeout;

  private void updateInfoViews() {
    // Entries 0 to 4 of the toggle arrays pair a view id with its preference; each view is shown
    // or gone by that preference.
    for (int i = 0; i < 5; i++) {
      findViewById(ToggleOptions.toggleIds[i]).setVisibility(
              prefs.getBoolean(ToggleOptions.toggleKeys[i], ToggleOptions.toggleDefaults[i])? View.VISIBLE : View.GONE);
    }
    Log.i("BlackScreen", "show info");
  }

  private void reschedule() {
    Log.i("BlackScreen", "reschedule");
    // Moves the deadline delay ms past now, as onCreate first set it.
    deadline = (System.currentTimeMillis() + delay);
    try {
      // Clears every pending callback before posting the fallback again, so only one finishTask
      // post is ever pending.
      this.handler.removeCallbacksAndMessages(null);
      if (null != this.finishTask) {
        // Fallback teardown delay + 5000 ms later, e.g. 6500 ms for delay 1500; skipped once
        // finishTask has run.
        handler.postDelayed(this.finishTask, delay + 5000);
      }
      updateInfoViews();
    } catch (Exception ex){
      ThrowableUtil.log(ex);
    }
  }

  @Override
  public void onBackPressed() {
    // Back does not close the screen; it only extends the deadline.
    reschedule();
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_black_screen);
    if ((!Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) && 6 < "2.31".length()) {
      Toast.makeText(this, "Test version only for SAMSUNG phones [2.31]", 1).show();
      return;
    }

    // Hides the status and navigation bars in sticky immersive mode so the whole screen stays
    // black.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    final ContentResolver resolver = getContentResolver();
    currentTimeout = android.provider.Settings.System.getInt(resolver, "screen_off_timeout", originalTimeout);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The boolean term adds 0 or 500, so delay never includes a transition above 500 ms.
    delay = (500 * (0 < prefs.getInt("transition", 1) ? 1:0)
                 + prefs.getInt("delay", 0));

    // Sets "info" to true once, only when no "info" value exists yet and "time" is true.
    if (!this.prefs.contains("info")) {
      if (this.prefs.getBoolean("time", false)) {
        this.prefs.edit().putBoolean("info", true).apply();
      }
    }
    // Toggle 3 shows the week of the year after the week label.
    if (this.prefs.getBoolean(ToggleOptions.toggleKeys[3], ToggleOptions.toggleDefaults[3]))
      try {
        ((TextView)findViewById(R.id.week)).
                setText(getText(R.string.week)+ " " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
      } catch (Exception ex) {
        ThrowableUtil.log(ex);
      }
    if (this.prefs.getBoolean(ToggleOptions.toggleKeys[4], ToggleOptions.toggleDefaults[4]))
      try {
        // A null receiver makes registerReceiver return the last sticky battery intent without
        // registering anything.
        Intent intent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = -1;
        if (null != intent) {
          level = intent.getIntExtra("level", -1);
        }
        int scale = 101;
        if (null != intent) {
          scale = intent.getIntExtra("scale", 101);
        }
        // Both checks keep defaults and bad values out and avoid dividing by zero; level 37 with
        // scale 50 gives 74%.
        if ((0 <= level) && (0 < scale)) {
          int percent = level * 100 / scale;
          ((TextView)findViewById(R.id.battery))
                  .setText(percent + "%");
        }
      } catch (Exception ex) {
        ThrowableUtil.log(ex);
      }
    // With "aod" on, LongService keeps showing its screen-off notification.
    if (prefs.getBoolean("aod", false)) {
      startService(new Intent(getApplicationContext(), LongService.class));
    }

    // Shorten the system screen timeout so the screen turns off right away; finishTask restores it.
    if (1000 + delay < currentTimeout)
      prefs.edit().putInt("timeout", currentTimeout).apply();
    this.originalTimeout = prefs.getInt("timeout", currentTimeout);
    // The original is recorded only when the current value exceeds delay + 1000. A short value
    // left by an unfinished earlier run is therefore not saved as the original; the one saved
    // before it is restored. The timeout becomes delay + 57, e.g. 1557 ms for delay 1500.
    android.provider.Settings.System.putInt(resolver, "screen_off_timeout", delay + 57);
    // Reads back what the setting actually holds, so finishTask compares against the stored value.
    this.currentTimeout = android.provider.Settings.System.getInt(resolver, "screen_off_timeout", 58 + delay);

    this.handler = new Handler();
    // Used only for the elapsed time in the finish log.
    final long startTime =  System.currentTimeMillis();
    finishTask = new Runnable() {
      @Override
      public void run() {
        // Cleared first so the receiver, onPause and reschedule treat teardown as done even while
        // it is still running.
        finishTask = null;
        Log.i("BlackScreen", "finish:" + (System.currentTimeMillis() - startTime));
        handler.removeCallbacksAndMessages(null);
        // A timeout that something else changed meanwhile no longer matches currentTimeout and is
        // left as it is.
        if (android.provider.Settings.System.getInt(resolver, "screen_off_timeout", delay + 58) == currentTimeout) {
          android.provider.Settings.System.putInt(resolver, "screen_off_timeout", originalTimeout);
          currentTimeout = -1;
        }
        if (null != screenOffReceiver)
          unregisterReceiver(screenOffReceiver);
        screenOffReceiver = null;
        keepForeground = false;
        finish();
        // The whole process exits only when "aod" is off.
        if (!prefs.getBoolean("aod", false)) {
          System.exit(0);
        }
      }
    };
    deadline = (System.currentTimeMillis() + delay);
    // First fallback at delay + 2500 ms, e.g. 4000 ms for delay 1500; a SCREEN_OFF or device-idle
    // broadcast can end things sooner.
    handler.postDelayed(this.finishTask, delay + 2500);

    updateInfoViews();

    final IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
    filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
    registerReceiver(
            screenOffReceiver = new BroadcastReceiver() {
              @Override
              public void onReceive(Context context, Intent intent) {
                Log.i("BlackScreen", "action=" + intent.getAction());
                // The broadcast can come after teardown has already run.
                if (null != finishTask) {
                  finishTask.run();
                }
              }
            }
            , filter);
    // Toggle 7 decides whether onPause pulls the task back to the front.
    keepForeground = this.prefs.getBoolean(ToggleOptions.toggleKeys[7], ToggleOptions
            .toggleDefaults[7]);
    findViewById(R.id.layout).setOnTouchListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent event) {
                // Toggle 5 fades the hint in over 500 ms, then out over 2000 ms.
                if (prefs.getBoolean(ToggleOptions.toggleKeys[5], ToggleOptions.toggleDefaults[5])) {
                  findViewById(R.id.hint)
                          .animate().alpha(1.0F).setDuration(500L).setInterpolator(new DecelerateInterpolator())
                          .withEndAction(
                                  new Runnable() {
                                    @Override
                                    public void run() {
                                      findViewById(R.id.hint)
                                              .animate().alpha(0.0F).setDuration(2000L)
                                              .setInterpolator(new AccelerateInterpolator()).start();
                                    }
                                  }
                          ).start();
                }
                // Toggle 6 fades the cancel button in over 250 ms and out over 5000 ms. Its click
                // clears keepForeground so that finish leads onPause into the teardown branch.
                if (prefs.getBoolean(ToggleOptions.toggleKeys[6], ToggleOptions.toggleDefaults[6])) {
                  findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      keepForeground = false;
                      finish();
                    }
                  });
                  findViewById(R.id.cancel)
                          .animate().alpha(1.0F).setDuration(250L).setInterpolator(new DecelerateInterpolator())
                          .withEndAction(
                                  new Runnable() {
                                    @Override
                                    public void run() {
                                      findViewById(R.id.cancel)
                                              .animate().alpha(0.0F).setDuration(5000L)
                                              .setInterpolator(new AccelerateInterpolator()).start();
                                    }
                                  }
                          ).start();
                }
                reschedule();
                // Returning false leaves the event unconsumed; every touch reschedules.
                return false;
              }
            });
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.i("BlackScreen", "pause");
    // moveTaskToFront needs the REORDER_TASKS permission; if it throws, the user gets the
    // missing-permission toast.
    if ((this.keepForeground) && (System.currentTimeMillis() < this.deadline)) {
      Log.i("BlackScreen", "foreground");
      try {
        ((ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).
                moveTaskToFront(this.getTaskId(), 0);
        reschedule();
      } catch (Exception exception) {
        Toast.makeText(this, R.string.missing_permission, Toast.LENGTH_LONG).show();
      }
    } else {
      // Any other pause, or one after the deadline, restores the timeout and closes.
      if (null != this.finishTask) {
        this.finishTask.run();
      }
      this.finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i("BlackScreen", "resume");
  }
}
