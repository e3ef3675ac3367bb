/*
 * Bridges Dexter's report callback to a two-method interface. The listener is given a
 * PermissionCallback once and keeps it, and on each report it calls onAllGranted or
 * onPermanentlyDenied as the report allows.
 */
package com.ellaren.cameraeatsfirst.utils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

/**
 * Passes a Dexter multi-permission report on to a PermissionCallback.
 */
public class PermissionListener extends BaseMultiplePermissionsListener {

    PermissionCallback callback;

    public PermissionListener(PermissionCallback callback) {
        // The callback is never null-checked, so it must be non-null before a report arrives.
        this.callback = callback;
    }

    /**
     * Each method can run once per delivered report, so a second permission check runs it again.
     */
    public interface PermissionCallback {
        void onAllGranted();
        void onPermanentlyDenied();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The two checks are independent. A report with some permissions denied, but none
        // permanently, triggers neither callback.
        super.onPermissionsChecked(report);
        // check if all permissions are granted
        if (report.areAllPermissionsGranted()) {
            callback.onAllGranted();
        }

        // check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied()) {
            callback.onPermanentlyDenied();
        }
    }
}
