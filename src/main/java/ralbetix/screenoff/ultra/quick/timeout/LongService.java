/*
 * Posts an ongoing notification while the screen is off and removes it when the screen comes back
 * on. The receiver is registered in onCreate and unregistered in onDestroy. The post and both
 * cancels use notification id 1, so each SCREEN_OFF replaces the earlier notification instead of
 * adding another. Tapping it opens DoNothing, which closes right away. BlackScreen starts this
 * service when "aod" is on, and BootService starts it too.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import lib.common.util.errors.report.internal.logging.ThrowableUtil;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LongService extends Service
{
		  @Override
		  public IBinder onBind(Intent intent) {
		    // Binding is not supported; clients can only start the service.
		    return null;
		  }

		  private BroadcastReceiver screenStateReceiver = new BroadcastReceiver()
		  {
		    @Override
		    public void onReceive(Context context, Intent intent)
		    {
		      if (intent.getAction().equals("android.intent.action.SCREEN_OFF"))
		      {
		        Log.i("LongService", "screen off");
		        // The title comes from the service's own resources, not from the broadcast
		        // context.
		        NotificationCompat.Builder builder =
		            new NotificationCompat.Builder(context)
		            .setSmallIcon(R.drawable.ic_screen_off)
		            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
		            .setContentTitle(LongService.this.getString(R.string.screen_on))
		            .setOngoing(true)
		            .setContentIntent(PendingIntent.getActivity(context, 0,
		                new Intent(context, DoNothing.class),
		                PendingIntent.FLAG_UPDATE_CURRENT));
		        ((NotificationManager)LongService.this.getSystemService(Context.NOTIFICATION_SERVICE))
		        	.notify(1, builder.build());
		        // Ends here so the SCREEN_ON check is skipped for a screen-off broadcast.
		        return;
		      }
		      if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
		          ((NotificationManager)LongService.this.getSystemService(Context.NOTIFICATION_SERVICE))
		          	.cancel(1);
		      }
		    }
		  };

		  @Override
		  public void onCreate()
		  {
		    Log.i("LongService", "long create");
		    IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("android.intent.action.SCREEN_ON");
		    intentFilter.addAction("android.intent.action.SCREEN_OFF");
		    // Screen on and off broadcasts reach only receivers registered at runtime, so this
		    // receiver cannot be declared in the manifest.
		    registerReceiver(this.screenStateReceiver, intentFilter);
		    super.onCreate();
		  }
		  
		  @Override
		  public void onDestroy() {
		    try {
		      // Exceptions go to ThrowableUtil.log, so onDestroy still reaches super.
		      unregisterReceiver(this.screenStateReceiver);
		      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
			      .cancel(1);
		    } catch (Exception ex) {
		      ThrowableUtil.log(ex);
		    }
		    super.onDestroy();
		  }

		  @Override
		  public int onStartCommand(Intent intent, int flags, int startId) {
		    // The system recreates the service after killing it.
		    return START_STICKY;
		  }
}
