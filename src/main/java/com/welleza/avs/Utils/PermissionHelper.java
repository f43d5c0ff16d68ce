/*
 * Reports, for the wrapped activity, whether read or write external storage access is still
 * missing.
 */
package com.welleza.avs.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells whether the storage permissions still have to be asked for.
 */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    // Below M the permissions are granted at install time.
    public boolean needsStoragePermission() {
        // True when either permission is missing. With read granted and write denied on M or
        // later, the answer is still true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }
}
