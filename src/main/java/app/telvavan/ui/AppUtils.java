/*
 * Static helpers for date formatting, turning a Drawable into JPEG bytes, Android version checks,
 * and a Play services availability check that can warn the user. Failures in the bytes and Play
 * services helpers are logged through DebugLog and come back as null or false instead of being
 * thrown.
 */
package app.telvavan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import debug.DebugLog;

import dev.soldavo.android.telvavan.R;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;
import playservices.AvailabilityChecker;
import playservices.ConnectionErrors;
import playservices.PlayServicesState;

public final class AppUtils {
    public static final String TAG = DebugLog.tag(AppUtils.class, new StringBuilder(), ":");

    /**
     * Formats with the device's default locale and time zone, so the same time can give different
     * strings on different devices.
     */
    public static String formatDate(long time, String format) {
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * A BitmapDrawable is compressed as it is. Any other drawable is first drawn onto a new bitmap
     * of its intrinsic size over a dark grey fill, since JPEG keeps no transparency. A drawable
     * with no intrinsic size (width or height -1) makes createBitmap throw, and the catch turns
     * that into a null return.
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.rgb(37, 37, 37));
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            return outStream.toByteArray();

        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "drawable2Bytes: ", e);
        }
        return null;
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** From Android R on, files are reached through java.io and not through the granted SD card tree. */
    public static boolean sdCardAccessDisabled() {
        return isAndroidROrLater();
    }

    /**
     * Returns true only when AvailabilityChecker.check returns 0. Any other code is logged with
     * its error string and, when isShowError is set, shown in a short toast. An exception also
     * gives false.
     */
    public static boolean checkPlayServices(Context context, boolean isShowError) {
        try {
            AvailabilityChecker apiAvailability = AvailabilityChecker.instance;
            int resultCode = AvailabilityChecker.versionCode;
            apiAvailability.getClass();
            resultCode = AvailabilityChecker.check(context, resultCode);
            if (resultCode != 0) {
                AtomicBoolean state = PlayServicesState.flag;
                String error = ConnectionErrors.getErrorString(resultCode);
                Logger.log(TAG + "checkGooglePlayServicesAvailable: error: " + resultCode + ": " + error);
                if (isShowError) {
                    // The error text goes into the format string in square brackets, or as an
                    // empty string when there is no error text.
                    AppToast.makeText(context, String.format(context.getString(R.string.google_play_services_are_not_available), !TextUtils.isEmpty(error) ? (" [" + error + "]") : ""), Toast.LENGTH_SHORT)
                    .show2();
                }
                return false;
            }
            return true;

        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "checkGooglePlayServicesAvailable: ", e);
        }
        return false;
    }
}
