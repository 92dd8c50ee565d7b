package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.LocalBookmark

/**
 * Must run on the main thread; addBookmark calls it inside Dispatchers.Main.
 */
internal suspend fun syncNewBookmark(
    objMapper: ObjectMapper,
    currentPositionString: String,
    fragment: ReaderTelnetroFragment,
    newBookmark: LocalBookmark
) {
    // Re-parses the JSON saved into the bookmark, so the annotation matches exactly what was
    // stored.
    val currentPosition: SimpleLocatorData = objMapper.readValue<SimpleLocatorData>(currentPositionString)
    // Remove existing bookmark annotation at the current position
    fragment.removeBookmarkFromAnnotationLayer(currentPosition)
    // Add the new bookmark to the annotation layer, identified by the bookmark id
    fragment.addBookmarkToAnnotationLayer(currentPosition, newBookmark.id.toString())
    // Refresh the bookmark state of the current page
    fragment.updateBookmarkOnCurrentPage()

    // Dismisses the progress dialog only after the annotation layer and page state are updated.
    UIUtil.hideProgressDialog()
}
