/*
 * Finishes reader setup after a half-second pause. It paints the resource pager white, applies the
 * saved reader theme when there is one, and then refreshes the bookmark marker, page information
 * and pager listener.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color

import br.com.brisatia.ubookapp.app.Application

import kotlinx.coroutines.delay

suspend fun ReaderReadium2Fragment.finishPublicationLoad() {
    delay(500)

    val colors = mutableListOf(
        "#ffffff", // White
        "#faf4e8", // Sepia
        "#000000", // Dark
    )

    navigatorFragment.resourcePager.setBackgroundColor(Color.parseColor(colors[0]))

    with(Application.getInstance().appData.readerSettings) {
        // The theme is applied only when both readerSettings and its theme are non-null; otherwise
        // the white background stays.
        this?.theme?.let {
            updateTheme(it)
        }
    }

    updateBookmarkOnCurrentPage()

    updateReaderOptionsPageInformation()
    addChangePagerListener()
}
