/*
 * Checks that a Download keeps every field after going into a Bundle, being flattened to a Parcel
 * and read back, by comparing the toString output of the original and the restored object.
 */
package com.brisatia.domain

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The reader hands the downloaded file's record to the next screen in a Bundle. */
@RunWith(RobolectricTestRunner::class)
class ParcelRecordTest {
    @Test
    fun downloadThroughAParceledBundleKeepsEveryField() {
        val download = Download(7, "catalog", 42, "ebook", 3, 0, "internal", hashMapOf("file-url" to "https://h/b.epub"), 2, true, Date(1_700_000_000_000))
        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("download", download) }.writeToParcel(parcel, 0)
        // Reading has to start from position 0, where the Bundle was written.
        parcel.setDataPosition(0)
        // The class loader lets the restored Bundle find the Download class when it unparcels the
        // entry.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = Download::class.java.classLoader }
        @Suppress("DEPRECATION")
        assertEquals(download.toString(), bundle.getParcelable<Download>("download").toString())
        parcel.recycle()
    }
}
