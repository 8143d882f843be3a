package com.prinorel.core.utils

import android.content.Context
import android.os.Process

/**
 * Decides which media clients may browse the app: the app itself, the system, and the car client
 * named in CarHelper when it really is the calling uid's package.
 */
class PackageValidator(context: Context) {
    private val packageManager = context.packageManager

    fun isCallerAllowed(context: Context, callingPackage: String, callingUid: Int): Boolean {
        // The app's own uid and the system uid pass without any package check.
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) return true
        val packagesOfCaller = packageManager.getPackagesForUid(callingUid) ?: return false
        // The name alone can be claimed by any caller. It must also appear among the packages the
        // system reports for the calling uid.
        return callingPackage == CarHelper.AUTO_APP_PACKAGE_NAME && callingPackage in packagesOfCaller
    }
}
