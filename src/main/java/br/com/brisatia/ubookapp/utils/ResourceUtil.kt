package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream

object ResourceUtil {
    /**
     * Writes a bitmap to a file in the given format; a failure to write throws.
     */
    fun saveBitmapToFile(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
    }

    /**
     * Copies a file of the app's assets to a path; a missing asset throws.
     */
    fun copyAssetFile(context: Context, assetPath: String, targetPath: String) {
        context.assets.open(assetPath).use { input ->
            FileOutputStream(targetPath).use { input.copyTo(it) }
        }
    }
}
