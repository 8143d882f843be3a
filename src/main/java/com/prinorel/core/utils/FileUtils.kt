package com.prinorel.core.utils

import com.prinorel.core.SyteTorSkinsApp
import java.io.File

/**
 * The folder sits in the app's own area, so it is removed when the app is uninstalled.
 */
object FileUtils {
    /**
     * The app's own folder on external storage, or null when that storage is not available.
     */
    fun getExternalFolderForStorage(): File? = SyteTorSkinsApp.applicationContext().getExternalFilesDir(null)
}
