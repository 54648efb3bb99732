/*
 * Starts LongService for any broadcast it receives, whatever the action.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootService
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, LongService.class));
  }
}
