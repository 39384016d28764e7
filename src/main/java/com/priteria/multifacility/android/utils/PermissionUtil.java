/*
 * checkPermission() decides synchronously and calls exactly one listener method; it never asks the
 * system for the permission, so any request is the listener's to make. "Never asked" and "don't
 * ask again" both give no rationale, so a per-permission flag in LocalModel tells them apart.
 */
package com.priteria.multifacility.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

/**
 * Tells a runtime permission's state through one of four answers: never asked, denied before
 * (show why), denied with "don't ask again" (only the app settings can grant it), granted.
 */
public class PermissionUtil {

    public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {
        // Granted is checked first, so a granted permission never reads or changes the LocalModel
        // flag.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.onPermissionPreviouslyDenied();
        } else {
            // Without a rationale to show, the permission was either never asked or refused for
            // good; the first ask is remembered.
            LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
            // The flag is cleared on this first call. Example: the first call gives
            // onNeedPermission; if the user then refuses with "don't ask again", every later call
            // finds no rationale and a cleared flag and gives onPermissionDisabled.
            if (localModel.isFirstTimeAskingPermission(permission)) {
                localModel.firstTimeAskingPermission(permission, false);
                listener.onNeedPermission();
            } else {
                listener.onPermissionDisabled();
            }
        }
    }

    public interface PermissionAskListener {
        void onNeedPermission();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();

        void onPermissionGranted();
    }
}
