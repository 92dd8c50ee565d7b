package br.com.brisatia.ubookapp.utils

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/**
 * Reads Parcelables from bundles with the typed call where the platform has it (API 33+).
 */
object ParcelableUtil {
    fun <T : Parcelable> getParcelable(bundle: Bundle?, key: String, cls: Class<T>): T? {
        bundle ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, cls)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }
    }
}
