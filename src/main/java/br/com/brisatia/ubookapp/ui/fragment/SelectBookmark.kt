package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brisatia.domain.LocalBookmark
import com.brisatia.util.Logger

/**
 * When selected bookmark is clicked in list,
 * load locator from bookmark data and update page.
 */
internal suspend fun selectBookmark(fragment: ReaderTelnetroFragment, bookmark: LocalBookmark) {
    // Bookmarks with no data map, or no "epub-telnetro-page" entry, are ignored without
    // navigating.
    bookmark.data?.let { data ->
        val bookmarkLocatorString = TypeUtil.getStringFromObject(data["epub-telnetro-page"], "")

        if (bookmarkLocatorString.isNotEmpty()) {
            // The stored string is the JSON written by addBookmark; malformed JSON makes readValue
            // throw.
            val bookmarkLocator: SimpleLocatorData =
                jacksonObjectMapper().readValue(
                    bookmarkLocatorString,
                    SelectedBookmarkLocatorTypeReference()
                )
            // Play info is saved before the jump, so consumption is recorded against the position
            // being left.
            fragment.savePlayInfo()
            fragment.resetConsumption = true
            fragment.goToPageFromLocator(bookmarkLocator)
            Logger.i("[ReaderTelnetroFragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
        }
    }
}
