package deviceadmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.admin.XDeviceAdminReceiver;

import logging.Logger;

/**
 * Enables the admin receiver before requesting activation and disables it after removal.
 */
public final class DeviceAdminManager {
  public static final String LOG_TAG = DeviceAdminManager.class.getSimpleName() + ": ";

  public Context context;
  public DevicePolicyManager devicePolicyManager;
  public ComponentName adminComponent;

  public DeviceAdminManager(Context context) {
    this.context = context;
    devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    adminComponent = new ComponentName(this.context, XDeviceAdminReceiver.class);
  }

  public final void setReceiverEnabled(Context context, boolean enable) {
    PackageManager pm = context.getPackageManager();
    int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    // DONT_KILL_APP keeps the app process alive while the component state changes.
    pm.setComponentEnabledSetting(adminComponent, newState, PackageManager.DONT_KILL_APP);
  }

  public final void requestActivateAdmin(Activity activity) {
    // The receiver is enabled first, because the add-admin screen is given this component.
    setReceiverEnabled(context, true);
    try {
      Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);

      Resources res = context.getResources();
      intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, res.getString(R.string.device_admin_description));
      // NO_HISTORY keeps the system screen off the back stack once the user leaves it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

      // The result comes back to the activity's onActivityResult with this code.
      int requestCode = 103;
      activity.startActivityForResult(intent, requestCode);
      Logger.log(LOG_TAG + "requestActivateAdmin: requestCode=" + requestCode);
    } catch (Exception e) {
      Logger.log(LOG_TAG + "requestActivateAdmin: " + e);
    }
  }

  public final void deactivateAdmin() {
    try {
      devicePolicyManager.removeActiveAdmin(adminComponent);
      Logger.log(LOG_TAG + "deactivateAdmin: ok");
    } catch (Exception e) {
      Logger.log(LOG_TAG + "deactivateAdmin: " + e);
    }
    // Runs even if removal failed, since it comes after the catch.
    setReceiverEnabled(context, false);
  }
}
