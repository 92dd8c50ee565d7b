/*
 * Creates a bookmark at the reader's current position and shows it on the page. The position is
 * serialized to JSON once and stored in the bookmark data map with the page index and chapter
 * name. The bookmark is inserted and read back, registered with the system service, and the
 * fragment's bookmark list and flag are refreshed. syncNewBookmark then parses the same JSON on
 * the main dispatcher to draw the annotation.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  Create a new user bookmark;
 *  Save bookmark reader position and data to database;
 *  Create an overlay annotation of type user on current reader page position.
 */
internal suspend fun addBookmark(fragment: ReaderTelnetroFragment) {
    // A null position or one with no selectors adds nothing and leaves the list and flag
    // unchanged.
    fragment.readerView.readingPosition?.let { currentPosition ->
        if (currentPosition.selectors.isNotEmpty()) {

            val bookmarkDataMap = HashMap<String, String>()

            val objMapper = jacksonObjectMapper()
            // The same string is stored and passed to syncNewBookmark, so the saved bookmark and
            // its annotation point at one position.
            val currentPositionTojson = objMapper.writeValueAsString(currentPosition)
            // "epub-telnetro-page" is the key selectBookmark reads back to navigate.
            bookmarkDataMap["epub-page"] = fragment.currentPageIndex.toString()
            bookmarkDataMap["epub-telnetro-page"] = currentPositionTojson
            bookmarkDataMap["epub-chapter-name"] = fragment.currentChapterName

            val newBookmark = LocalBookmark(
                    0,
                    0,
                    fragment.product.catalogId,
                    fragment.product.catalogType,
                    0,
                    0,
                    DateTime.getCurrentDateTime(),
                    CustomerHelper.getToken(),
                    "",
                    0,
                    false,
                    false,
                    "ebook",
                    bookmarkDataMap,
                    DateTime.getCurrentDateTime(),
                    DateTime.getCurrentDateTime()
            )
            val newID = BookmarkRepository.insert(newBookmark)
            // Reading back by the returned id gives the stored bookmark with its id, which the
            // annotation uses as its identifier.
            val insertedBookmark = BookmarkRepository.findById(newID)
            // Register the bookmark with the system service
            BookmarkSystemService.add(insertedBookmark)
            // Reload bookmark list
            fragment.bookmarkList = fragment.loadBookmarkList(fragment.product)
            fragment.isBookmarked = true

            // Annotation changes and hiding the progress dialog run on the main thread, after the
            // database work above.
            withContext(Dispatchers.Main) {
                syncNewBookmark(objMapper, currentPositionTojson, fragment, insertedBookmark)
            }
            Logger.i("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
        }
    }
}
