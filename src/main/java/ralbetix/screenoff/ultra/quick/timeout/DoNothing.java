/*
 * Closes as soon as it is created; LongService's notification opens it on tap.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import android.app.Activity;
import android.os.Bundle;

public class DoNothing
  extends Activity
{
  @Override
  protected void onCreate(Bundle bundle)
  {
    finish();
    super.onCreate(bundle);
  }
}
