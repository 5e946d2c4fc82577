package dev.soldavo.android.telvavan.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that DeviceAdminManager activates to prevent uninstalling. It holds no policy;
 * an active admin alone keeps the app from being uninstalled.
 */
public final class XDeviceAdminReceiver extends DeviceAdminReceiver {
}
