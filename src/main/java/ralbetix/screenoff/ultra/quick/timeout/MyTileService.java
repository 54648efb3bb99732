/*
 * Quick Settings tile that opens BlackScreen when tapped and opens this package's Settings
 * activity when the tile is added.
 */
package ralbetix.screenoff.ultra.quick.timeout;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

/**
 * TileService exists only from API 24.
 */
@TargetApi(Build.VERSION_CODES.N)
public class MyTileService extends TileService {
  @Override
  public void onClick() {
    super.onClick();
    // A service needs NEW_TASK to start activities.
    startActivityAndCollapse(new Intent(this, BlackScreen.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
  }

  @Override
  public void onTileAdded() {
    super.onTileAdded();
    // Settings is the class in this package, not the platform settings provider, because that
    // provider is not imported.
    startActivity(new Intent(this, Settings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }
}
