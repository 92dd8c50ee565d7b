/*
 * Reopens the publication at a stored bookmark. When its data holds both a page and an href, the
 * stored page becomes recordedPage, the progress is saved and the publication is reloaded.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.util.Logger

suspend fun ReaderReadium2Fragment.openSelectedBookmark(bookmark: LocalBookmark) {
    // Atualizando posição de progresso
    bookmark.data?.let {
        if (it.containsKey("epub-page") && it.containsKey(
                "epub-href"
            )
        ) {
            // Adding 1 reverses the zero-based save in addBookmarkAtCurrentPage: "4" becomes page
            // 5.
            recordedPage = (TypeUtil.getStringFromObject(
                it["epub-page"], ""
            )).toInt() + 1

            savePlayInfo()

            initialized = true

            loadPublication()
        }
    }
    Logger.i("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
}
