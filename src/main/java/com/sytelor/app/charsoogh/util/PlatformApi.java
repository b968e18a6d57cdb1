/*
 * Static pass-throughs that forward permission checks, permission requests, rationale queries,
 * receiver registration and notification-channel construction to the given activity or to the
 * framework constructor, adding no logic of their own; the overloads differ only in which activity
 * type they accept.
 */
package com.sytelor.app.charsoogh.util;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.activity.ActivityMapPickerWeb;
import com.sytelor.app.charsoogh.activity.ActivityVerifySms;

public final class PlatformApi {
    /**
     * Returns the activity's own answer, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED,
     * for the named permission.
     */
    public static int checkPermission(ActivityFullWidthMapWeb activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkPermission(ActivityMapPickerWeb activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns whatever the activity's registerReceiver returns, the first matching sticky
     * broadcast or null; a null permission lets any sender deliver to the receiver.
     */
    public static Intent registerReceiver(ActivityVerifySms activity, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        return activity.registerReceiver(receiver, filter, permission, handler, flags);
    }

    /**
     * The user's answer arrives later through the activity's onRequestPermissionsResult with the
     * same requestCode, not from this call.
     */
    public static void requestPermissions(ActivityFullWidthMapWeb activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(ActivityMapPickerWeb activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(ActivityFullWidthMapWeb activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(ActivityMapPickerWeb activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
