/*
 * Thin entry points that ReaderReadium2Fragment's callers use. Most pass their arguments straight
 * to a fragment method. A few add work of their own: hiding the progress dialog, removing the
 * current page's bookmarks on the server before removing them locally, and reloading at a restored
 * pause. The brightness listener and the settings store work on ReaderBaseFragment and the shared
 * reader settings. Suspend functions do their work on the caller's dispatcher and switch to the
 * main dispatcher only for UI calls.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.widget.SeekBar
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.fragment.savePlayInfo as savePlayInfoEvents
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The requests ReaderReadium2Fragment makes of its helpers, in the (arguments, fragment) form it
 * calls them; the work is in the helper files (GoToHrefAndPageNumber, OpenSelectedBookmark,
 * AddBookmarkAtCurrentPage, RestorePauseState, FinishPublicationLoad, the SavePlayInfo, ApplyFontSize
 * and ApplyTheme extensions).
 */

/** The content consumption source of the e-book reader in consumption events. */
private const val READER_CONTENT_CONSUMPTION_SOURCE_ID = 2

/**
 * The arguments come in the caller's order, href, fragment, page; the fragment method takes href
 * and page.
 */
internal suspend fun goToPage(href: String, fragment: ReaderReadium2Fragment, pageNumber: Int) =
    fragment.goToHrefAndPageNumber(href, pageNumber)

internal suspend fun selectBookmark(bookmark: LocalBookmark, fragment: ReaderReadium2Fragment) =
    fragment.openSelectedBookmark(bookmark)

/** Adds the bookmark, then takes away the progress dialog shown while it is added. */
internal suspend fun addBookmarkRequest(fragment: ReaderReadium2Fragment) {
    // The dialog is hidden only after the suspend add has returned.
    fragment.addBookmarkAtCurrentPage()
    // Hiding the dialog is UI work, so it runs on the main dispatcher.
    withContext(Dispatchers.Main) {
        UIUtil.hideProgressDialog()
    }
}

/**
 * Removes the bookmarks of the page shown (same "epub-href" and "epub-page" as the sticker finds
 * them): on the server, and locally once the server removed it; then the list and sticker are
 * refreshed.
 */
internal suspend fun removeBookmarkRequest(fragment: ReaderReadium2Fragment) {
    // As stored now: a bookmark added in this session has its server id only there
    for (localBookmark in BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(fragment.product.catalogId)) {
        // Both sides are compared as strings, with "" for a missing key. Example: a stored
        // "epub-page" of "12" matches currentPageIndex 12.
        val data = localBookmark.data
        if (TypeUtil.getStringFromObject(data["epub-href"], "") == fragment.currentHREF &&
            TypeUtil.getStringFromObject(data["epub-page"], "") == fragment.currentPageIndex.toString()) {
            // Every bookmark that matches is removed, not only the first. One that the server
            // failed to remove stays in the local store.
            if (BookmarkSystemService.remove(localBookmark).response.success) {
                BookmarkRepository.removeById(localBookmark.id)
                Logger.d("[ReaderReadium2Fragment : removeBookmarkRequest] Bookmark deletado com sucesso")
            } else {
                Logger.d("[ReaderReadium2Fragment : removeBookmarkRequest] Falha ao deletar o Bookmark remoto")
            }
        }
    }
    // The list is read again after the loop, so it shows only what was actually removed.
    fragment.bookmarkList = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(fragment.product.catalogId)
    // The sticker and dialog are updated on the main dispatcher.
    withContext(Dispatchers.Main) {
        refreshBookmarksOnMain(fragment)
    }
}

/** After the bookmark list changed: the sticker of the page shown, and the progress dialog away. */
internal fun refreshBookmarksOnMain(fragment: ReaderReadium2Fragment) {
    // Called from removeBookmarkRequest inside the main context.
    fragment.updateBookmarkOnCurrentPage()
    UIUtil.hideProgressDialog()
}

/**
 * Restores the stored pause. The book has opened at its first page meanwhile, so a pause further on
 * reloads it at the paused page, as a selected bookmark does.
 */
internal suspend fun loadPauseOnMain(pause: LocalPause?, fragment: ReaderReadium2Fragment) {
    fragment.restorePauseState(pause)
    // Example: a recordedPage of 1 keeps the book as opened, while 5 reloads it at the paused
    // page.
    if (fragment.recordedPage > 1) {
        // initialized is set first, so it is already true when loadPublication runs.
        fragment.initialized = true
        fragment.loadPublication()
    }
}

@Suppress("UnusedReceiverParameter")
internal suspend fun ReaderReadium2Fragment.navigatorStarted(fragment: ReaderReadium2Fragment) =
    fragment.finishPublicationLoad()

/**
 * The alias makes this call go to the imported savePlayInfo extension under a name that no member
 * can shadow.
 */
internal fun savePlayInfoRequest(fragment: ReaderReadium2Fragment) =
    fragment.savePlayInfoEvents()

internal fun applyFontSize(fontSize: Int, fragment: ReaderReadium2Fragment) =
    fragment.applyFontSize(fontSize)

internal fun applyTheme(theme: ReaderThemeEnum, fragment: ReaderReadium2Fragment) =
    fragment.applyTheme(theme)

/**
 * The same value is returned for every ReaderBaseFragment.
 */
internal fun ReaderBaseFragment.contentConsumptionSourceId(): Number = READER_CONTENT_CONSUMPTION_SOURCE_ID

/**
 * The brightness bar (0..100) sets the window's brightness (0..1) and keeps it in the reader
 * settings, which the reader stores when it pauses.
 */
internal fun brightnessChangeListener(fragment: ReaderBaseFragment) = object : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Changes made by code, not by the user, are ignored, so setting the bar's position does
        // not write the window or the settings.
        if (!fromUser) return
        // Example: progress 0 gives 0.01 and 50 gives 0.5; the lowest value is raised to 1 so that
        // the window never reaches zero brightness.
        val brightness = progress.coerceAtLeast(1) / 100f
        // The attributes are assigned back because changes to the copy take effect only through
        // setAttributes. Without an activity, only the setting is kept.
        fragment.activity?.window?.let { window ->
            window.attributes = window.attributes.apply { screenBrightness = brightness }
        }
        // When readerSettings is null, the value is not kept.
        Application.getInstance().appData.readerSettings?.brightness = brightness
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}

/** Stores the reader settings (font size, theme, brightness) with the app's settings. */
internal fun saveReaderSettignsTask() = ReaderSettingsUtil.storeToLocal()
