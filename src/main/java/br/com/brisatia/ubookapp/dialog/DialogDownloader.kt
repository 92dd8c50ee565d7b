/*
 * Lets a download started from a dialog report back whether it succeeded.
 */
package br.com.brisatia.ubookapp.dialog

/**
 * A dialog that started a download and waits for its end (NewsSettingsDialogFragment).
 */
interface DialogDownloader {
    fun notifyDownloadFinish(success: Boolean)
}
