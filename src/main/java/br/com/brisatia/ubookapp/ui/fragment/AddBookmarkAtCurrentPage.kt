/*
 * Saves a bookmark at the reader's current location. The page, href and chapter name go into a
 * string map, which is wrapped in a LocalBookmark for the current product and customer token and
 * inserted through BookmarkRepository. The row is then read back with the value insert returned,
 * passed to BookmarkSystemService, shown as a sticker and appended to the fragment's bookmarkList.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.readium.r2.shared.publication.Locator

suspend fun ReaderReadium2Fragment.addBookmarkAtCurrentPage() {

    // Montando informações do bookmark
    val dataBookmark: HashMap<String, String> = HashMap()
    // The page is stored zero-based, so position 5 is saved as "4"; openSelectedBookmark adds 1
    // back when it reads the bookmark.
    dataBookmark["epub-page"] =
        (((navigator.currentLocator.value as Locator).locations.position?.minus(1)).toString())
    dataBookmark["epub-href"] =
        (navigator.currentLocator.value as Locator).href
    dataBookmark["epub-chapter-name"] = getCurrentChapterName()

    // Buscando bookmark inserido
    val newBookmark =
        BookmarkRepository.findById(
            BookmarkRepository.insert(
                LocalBookmark(
                    0L,
                    0L,
                    product.catalogId,
                    product.catalogType,
                    0,
                    0L,
                    DateTime.getCurrentDateTime(),
                    CustomerHelper.getToken(),
                    "",
                    0,
                    false,
                    false,
                    "ebook",
                    dataBookmark,
                    DateTime.getCurrentDateTime(),
                    DateTime.getCurrentDateTime()
                )
            )
        )
    // The service, sticker and list all get the object read back from the repository, not the one
    // built above, so they see whatever fields insert filled in.
    BookmarkSystemService.add(newBookmark)
    showBookmarkSticker(true)

    bookmarkList.add(newBookmark)

    withContext(Dispatchers.Main) {
    }

    Logger.i("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
}
