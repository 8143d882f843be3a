package com.prinorel.core.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Only checks the current grant and never prompts the user. arePermissionsGranted returns true for
 * an empty list.
 */
fun isPermissionGranted(activity: Activity, permission: String): Boolean =
    ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

/** True only when every one of the permissions is granted. */
fun arePermissionsGranted(activity: Activity, permissions: List<String>): Boolean =
    permissions.all { isPermissionGranted(activity, it) }
