/*
 * Permission helpers on Context. The check treats every permission as granted before Android 6.0,
 * where permissions are granted at install time. The request and rationale helpers cast the
 * receiver to Activity, so calling them on another Context throws ClassCastException.
 */
package com.renladex.brokart.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

fun Context.checkPermission(permission: String): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.requestPermission(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this as Activity, permissions, requestCode)
}

fun Context.rationalePermission(permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(this as Activity, permission)
}
