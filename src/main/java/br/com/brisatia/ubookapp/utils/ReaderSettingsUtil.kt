package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.ReaderSettings

import com.brisatia.helper.SharedDataHelper

/**
 * Keeps the reader's settings (appData.readerSettings) in the core's settings store, as JSON.
 */
object ReaderSettingsUtil {

    /**
     * Puts the stored settings into appData.readerSettings; with nothing (valid) stored it is left
     * as it is.
     */
    fun restoreFromLocal() {
        ReaderSettings.fromJson(SharedDataHelper.getReaderSettings())?.let {
            Application.instance.appData.readerSettings = it
        }
    }

    fun storeToLocal() {
        Application.instance.appData.readerSettings?.let {
            SharedDataHelper.setReaderSettings(it.toJson())
        }
    }
}
