package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.google.gson.Gson
import com.brisatia.domain.LocalPause

import kotlinx.coroutines.delay

import org.readium.r2.shared.publication.Locator

suspend fun ReaderReadium2Fragment.restorePauseState(pause: LocalPause?) {
    pause?.data?.let {
        // Both page and href must be present, yet only page and locator are read.
        if (it.containsKey("epub-page") && it.containsKey(
                "epub-href"
            )
        ) {
            // Throws NumberFormatException when the stored page is absent or not numeric, since
            // the fallback is an empty string. Stored pages are zero-based, so 1 is added back, as
            // openSelectedBookmark does.
            recordedPage = (TypeUtil.getStringFromObject(
                it["epub-page"], ""
            )).toInt() + 1

            pauseLocator = Gson().fromJson(
                TypeUtil.getStringFromObject(
                    it["locator"],
                    ""
                ), Locator::class.java
            )

            // Start and end positions are both set to the current progress, so no span is counted.
            consumptionStartPosition = currentProgress.toInt()
            consumptionEndPosition = currentProgress.toInt()
        }
    }

    updateBookmarkOnCurrentPage()

    // Waits 600 ms before reapplying the saved theme.
    delay(600L)

    with(Application.getInstance().appData.readerSettings) {
        this?.theme?.let {
            updateTheme(it)
        }
    }
}
