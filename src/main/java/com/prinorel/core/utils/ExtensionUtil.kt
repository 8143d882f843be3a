/*
 * Bitmap extensions for saving images: saveFile writes the bitmap as JPEG to a file path, and
 * addToMediaStore inserts a MediaStore image row and streams the compressed bitmap into it,
 * returning the new Uri or null.
 */
package com.prinorel.core.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Type extensions go here
 */

fun Bitmap.saveFile(path: String) {
    val localFile = File(path)
    if (!localFile.exists()) localFile.createNewFile()
    val out = FileOutputStream(localFile)
    // Always JPEG at quality 80, whatever extension the path has; an existing file's contents are
    // replaced.
    this.compress(Bitmap.CompressFormat.JPEG, 80, out)
    out.flush()
    out.close()
}

fun Bitmap.addToMediaStore(context: Context, format: Bitmap.CompressFormat,
                           mimeType : String, displayName: String?): Uri? {
    val relativePath = Environment.DIRECTORY_PICTURES
    val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val contentValues = ContentValues().apply {
        displayName?.let { put(MediaStore.Images.Media.DISPLAY_NAME, it) }
        put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // RELATIVE_PATH is only set on Android Q and later, placing the image under the Pictures
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
    }
    val resolver = context.contentResolver
    var uri: Uri? = resolver.insert(imageCollection, contentValues)
    if (uri != null) {
        val stream = resolver.openOutputStream(uri)
        val success = stream?.apply {
            // A failed compress closes the stream, removes the inserted MediaStore row and returns
            // null.
            if (!this@addToMediaStore.compress(format, 95, this)) {
                close()
                resolver.delete(uri, null, null)
                return null
            }
            close()
        } != null
        // success is false only when openOutputStream returned null, and in that case null is
        // returned.
        if (!success) return null
    }
    return uri
}
