package ralbetix.screenoff.ultra.quick.timeout;

import android.annotation.TargetApi;
import android.content.Intent;
import android.service.quicksettings.TileService;

@TargetApi(value=24)
public class MyTileService extends TileService {
  @Override
  public void onClick() {
    super.onClick();
    // Flags are FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_NO_ANIMATION; a service needs NEW_TASK
    // to start activities.
    startActivityAndCollapse(new Intent(this, BlackScreen.class).addFlags(0x10010000));
  }

  @Override
  public void onTileAdded() {
    super.onTileAdded();
    startActivity(new Intent(this, Settings.class).addFlags(0x10000000));
  }
}
