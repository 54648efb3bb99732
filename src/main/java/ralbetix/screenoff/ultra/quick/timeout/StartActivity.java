/*
 * Launcher entry that starts LongService when "aod" is on, then opens BlackScreen once Settings
 * has stored "ever", or Settings on first run, and finishes itself.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i("NoScreen", "start");
        super.onCreate(bundle);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int anim = android.R.anim.fade_in;
        if (prefs.getBoolean("aod", false))
            startService(new Intent(getApplicationContext(), LongService.class));
        // A stored 0 means no animation; without a stored value the default is fade_in.
        anim = prefs.getInt("transition", anim);
        startActivity(new Intent(StartActivity.this,
                prefs.contains("ever") ? BlackScreen.class : Settings.class)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        // FLAG_ACTIVITY_NO_ANIMATION drops the system transition, so only the chosen animation
        // plays, fading this activity out.
        if (anim != 0) overridePendingTransition(anim, android.R.anim.fade_out);
        finish();
    }
}
