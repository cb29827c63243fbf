/*
 * Wraps one runtime-permission request: askPermission sends it with the request code fixed at
 * construction, and the owning Activity must pass the grant results for that code to
 * onRequestPermissionsResult, which runs exactly one of the two callbacks.
 */
package com.obrerix.feiyu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one permission and runs onGranted or onDenied with the user's answer.
 */
public class PermissionAsker {

    private final int mRequestCode;
    private final Runnable mOnGranted;
    private final Runnable mOnDenied;

    public PermissionAsker(int requestCode, Runnable onGranted, Runnable onDenied) {
        mRequestCode = requestCode;
        mOnGranted = onGranted;
        mOnDenied = onDenied;
    }

    public int selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public void askPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, mRequestCode);
    }

    /**
     * A cancelled request gives no results, which is no grant.
     */
    public void onRequestPermissionsResult(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        // A single denial clears granted, so {GRANTED, DENIED} runs onDenied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        (granted ? mOnGranted : mOnDenied).run();
    }
}
