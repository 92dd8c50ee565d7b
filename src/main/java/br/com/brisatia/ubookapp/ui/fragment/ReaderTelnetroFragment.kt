/*
 * Shows a downloaded book in the reading system's view and keeps the reader's controls in step
 * with where the reader is. createAll builds the view, loads the stored bookmarks off the main
 * thread and then hands the file to loadPublication. onPublicationLoaded then fills the bookmark
 * map from those bookmarks. Every later move goes through goToPageFromLocator, which updates the
 * reading position, the chapter index, the consumption span and the bookmark buttons. The locator
 * map, readerView.readingPosition and bookmarkList are the state that the add, remove, select and
 * delete paths share. Each pause records the consumption span and the reader settings, and
 * destroying the fragment destroys the view.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.BundleCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import com.cioccarellia.kite.Kite
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.telnetro.core.io.FileRandomAccessDataSource
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.TelnetroException
import errors.LicenseKeyMissingException
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader over the reading system (TelnetroReadingSystemView): EPUBs of its engine and PDFs. The
 * book is loaded into the engine from its file (LoadPublication.kt); bookmarks keep the locator of
 * the reading position (AddBookmark.kt, SelectBookmark.kt), chapters theirs (SelectChapter.kt).
 * When the view or the book cannot be had, the reader says so and closes.
 */
class ReaderTelnetroFragment : ReaderBaseFragment(),
    ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener,
    ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener,
    ReaderChapterListDialog.ReaderChapterListDialogListener,
    ReaderSettingsDialog.ReaderSettingsDialogListener {

    /** The reading position of the view: where the reader went last (null before the book shows). */
    internal class ReaderViewState {
        /**
         * Set only by goToPageFromLocator. The bookmark check, the remove button and the
         * consumption's chapter-file all read it, and while it is null they do nothing or fall
         * back to empty.
         */
        var readingPosition: SimpleLocatorData? = null
    }

    /**
     * Null until createAll builds it, and it stays null if the constructor threw; onDestroy allows
     * for that.
     */
    private var readingSystemView: TelnetroReadingSystemView? = null

    /**
     * Use this only after createAll has built the view: before then, or after the view's
     * construction failed, the !! throws.
     */
    internal val readingSystemEngine: ReadingSystemEngine
        get() = readingSystemView!!.readingSystemEngine

    internal val readerView = ReaderViewState()

    /**
     * Set in onPublicationLoaded. savePlayInfo records nothing while it is null, so a book that
     * never opened leaves no consumption event.
     */
    internal var publication: ReaderPublication? = null

    /**
     * An index into chapterList, not a page of the book: goToPageFromLocator sets it to the
     * chapter whose document holds the reading position.
     */
    internal var currentPageIndex: Int = 0
    internal var currentChapterName: String = ""
    /**
     * Mirrors whether readingPosition is a key of the bookmark map; updateBookmarkOnCurrentPage
     * keeps it current.
     */
    internal var isBookmarked: Boolean = false

    /** The next position change starts a new consumption span. */
    internal var resetConsumption: Boolean = false

    /** The bookmark annotations over the book: the bookmark id by its locator. */
    private val bookmarkAnnotations = HashMap<SimpleLocatorData, String>()

    private var tvCurrentPage: TextView? = null
    private var sbBrightness: SeekBar? = null

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityAsFullScreen(activity)
        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)
        sbBrightness = view.findViewById(R.id.sbBrightness)
        // The page number starts blank and the add button shows until the first position arrives.
        clearCurrentPage()
        showBookmarkSticker(false)

        // The view starts the reading system, which checks its licence first
        readingSystemView = try {
            TelnetroReadingSystemView(requireContext())
        } catch (e: LicenseKeyMissingException) {
            // Either failure stops here: the error path closes the activity, and createAll skips
            // the container, the file and the bookmark load.
            onPublicationLoadFailed(e)
            return
        } catch (e: TelnetroException) {
            onPublicationLoadFailed(e)
            return
        }
        // The view goes into the layout's container only after it was built successfully.
        view.findViewById<ViewGroup>(R.id.fragment_reader_container).addView(readingSystemView)

        // previewMode is part of the lookup of the downloaded file's path.
        val file = File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode))
        // Bookmarks are read on IO and assigned before the book is loaded, so onPublicationLoaded
        // always sees this load's list. loadPublication itself runs back on the main thread.
        launch(Dispatchers.IO) {
            bookmarkList = loadBookmarkList(product)
            withContext(Dispatchers.Main) {
                // The file format is taken from the product, and the file is handed over as a
                // random-access source rather than read into memory here.
                loadPublication(ReaderFileFormat.of(product), this@ReaderTelnetroFragment, FileRandomAccessDataSource(file))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options start hidden; isAdded skips this when the fragment was detached before the
        // coroutine ran.
        launch(Dispatchers.Main) {
            if (isAdded) showReaderOptions(context, false, false)
        }
    }

    /** The engine opened the book: its bookmarks go on the annotation layer. */
    internal fun onPublicationLoaded(publication: ReaderPublication) {
        Logger.i("[ReaderTelnetroFragment : onPublicationLoaded] Publicação ${publication.publicationId} carregada")
        this.publication = publication
        for (bookmark in bookmarkList) {
            // A bookmark without this key yields "", so it gets no annotation.
            val locator = TypeUtil.getStringFromObject(bookmark.data["epub-telnetro-page"], "")
            if (locator.isNotEmpty()) {
                // The stored JSON is parsed into a locator and keyed to the bookmark id as a
                // string; a malformed string makes readValue throw here.
                addBookmarkToAnnotationLayer(jacksonObjectMapper().readValue(locator, LocatorTypeReference()), bookmark.id.toString())
            }
        }
        // No move has happened yet when this first runs, so readingPosition is null and the add
        // button shows.
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
    }

    /** The view or the book could not be opened: the reader says so and closes. */
    internal fun onPublicationLoadFailed(error: Exception) {
        Logger.e("[ReaderTelnetroFragment : onPublicationLoadFailed] Não foi possível abrir o livro ${product.catalogId}: $error")
        (activity as? ReaderActivity)?.showErrorAndFinish(Kite.string[R.string.reader_error_load])
    }

    /** Goes to the locator: the reading position, its chapter and its bookmark. */
    internal suspend fun goToPageFromLocator(locator: SimpleLocatorData) = withContext(Dispatchers.Main) {
        readerView.readingPosition = locator
        // Example: chapters whose locators have hrefs a, b, b and a position in b give 1, the
        // first match. A position whose href matches no chapter gives -1, which is lifted to 0.
        // Chapters with an empty chapterPos never match.
        currentPageIndex = chapterList.indexOfFirst { chapterLocator(it)?.href == locator.href }.coerceAtLeast(0)
        // After a reset the span starts over at this chapter. Otherwise only its end moves, so
        // reading from chapter 2 to 5 records start 2 and end 5.
        if (resetConsumption) {
            consumptionStartPosition = currentPageIndex
            resetConsumption = false
        }
        consumptionEndPosition = currentPageIndex
        // Cleared first so that, when no table-of-contents item points into this document, the
        // name stays empty rather than keeping the previous chapter's.
        currentChapterName = ""
        // The updater receives only the TOC items whose locator shares the position's href; an
        // empty chapter list skips it.
        if (chapterList.isNotEmpty()) TocChapterNameUpdater(this@ReaderTelnetroFragment).invoke(navigationItemsAt(locator))
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
        updateCurrentPage()
    }

    /** The table of contents' items whose chapter starts in the locator's document. */
    private fun navigationItemsAt(locator: SimpleLocatorData) = FetchNavigationItemReferencesResultData(
        chapterList.filter { chapterLocator(it)?.href == locator.href }
            .map { FetchNavigationItemReferencesResultData.NavigationItemReference(NavigationCollectionType.TOC, it.chapterIndex) })

    /**
     * chapterPos holds a locator as JSON and is parsed again on every call, once per chapter for
     * each filter in goToPageFromLocator and navigationItemsAt.
     */
    private fun chapterLocator(chapter: EbookChapter): SimpleLocatorData? =
        if (chapter.chapterPos.isEmpty()) null else jacksonObjectMapper().readValue(chapter.chapterPos, LocatorTypeReference())

    internal fun addBookmarkToAnnotationLayer(locator: SimpleLocatorData, bookmarkId: String) {
        // One id per locator: a second bookmark at the same locator replaces the first one's id.
        bookmarkAnnotations[locator] = bookmarkId
    }

    internal fun removeBookmarkFromAnnotationLayer(locator: SimpleLocatorData) {
        // Removes whatever id is keyed to that locator; an absent locator changes nothing.
        bookmarkAnnotations.remove(locator)
    }

    override fun updateBookmarkOnCurrentPage() {
        // Always false while there is no reading position.
        isBookmarked = readerView.readingPosition?.let { bookmarkAnnotations.containsKey(it) } ?: false
        showBookmarkSticker(isBookmarked)
    }

    /**
     * Made public; the base behaviour is kept unchanged.
     */
    public override fun loadBookmarkList(product: Product) = super.loadBookmarkList(product)

    /** The consumption of the span read since the last save, as the Readium reader records it. */
    internal fun savePlayInfo() {
        // Preview reading never records consumption, and neither does a reader whose book never
        // opened.
        if (previewMode || publication == null) return
        val attributes = hashMapOf(
            "token" to CustomerHelper.getToken(),
            "active-subscription-id" to CustomerHelper.getSubscriptionId().toString(),
            "content-consumption-source-id" to contentConsumptionSourceId().toInt().toString(),
            "source-id" to product.catalogId.toString(),
            "source-chapter-id" to "0",
            "unique-id" to UUID.randomUUID().toString(),
            "event-at" to DateTime.getCurrentTimestampInMillisecondsAsString(),
            "start-position" to consumptionStartPosition.toString(),
            "end-position" to consumptionEndPosition.toString(),
            "total-size" to consumptionTotalSize.toString(),
            "chapter-file" to (readerView.readingPosition?.href ?: ""),
            "chapter-revision" to "0",
            "is-preview" to "no",
        )
        // The map is built on the calling thread, so it holds the values at the moment of the
        // pause; only the insert runs on IO.
        launch(Dispatchers.IO) {
            EventRepository.insert(Event(0L, "consumption", attributes, false, DateTime.getCurrentDateTime()))
        }
    }

    /**
     * Does nothing when the activity is not a ReaderActivity or has no bottom fragment.
     */
    private fun updateReaderOptionsPageInformation() {
        (activity as? ReaderActivity)?.readerBottomOptionsFragment?.let { bottomOptionsFragment ->
            bottomOptionsFragment.setCurrentPageIndex(currentPageIndex)
            // The chapter seek bar is always hidden here. The chapter list button shows only when
            // there are chapters, and it is disabled in preview.
            bottomOptionsFragment.hideSeekBarToChangeChapter()
            bottomOptionsFragment.updatePageInformation()
            bottomOptionsFragment.showChapterListButton(chapterList.isNotEmpty())
            if (previewMode) bottomOptionsFragment.disableChapterListButton()
        }
    }

    override fun updateCurrentPage() {
        // Blank while the options cover the page and on the first chapter; otherwise one-based, so
        // index 4 shows 5.
        tvCurrentPage?.text = if (readerOptionsVisible || currentPageIndex == 0) "" else (currentPageIndex + 1).toString()
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    override fun showBookmarkSticker(show: Boolean) {
        (activity as? ReaderActivity)?.readerTopOptionsFragment?.let {
            // Exactly one of the two buttons shows: show = true gives the remove button.
            it.showBtAddBookmark(!show)
            it.showBtRemoveBookmark(show)
        }
    }

    override fun showSeekBarToChangeBrightness() {
        sbBrightness?.let { seekBar ->
            seekBar.visibility = View.VISIBLE
            val readerSettings = Application.getInstance().appData.readerSettings
            // The stored brightness is a fraction scaled to the bar, so 0.35 gives 35; with no
            // stored value the bar starts at 100.
            seekBar.progress = if (readerSettings?.hasSetBrightness() == true) (readerSettings.brightness * 100).toInt() else 100
            // The listener is set again each time the bar opens.
            seekBar.setOnSeekBarChangeListener(brightnessChangeListener(this))
        }
    }

    override fun hideSeekBar() {
        // Only hides the bar; its listener stays attached.
        sbBrightness?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Every pause records the span so far and the settings, including the pause that comes
        // when the reader closes.
        savePlayInfo()
        saveReaderSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe, because the view is missing when its construction failed.
        readingSystemView?.destroy()
    }

    override fun onBackPressed(): Boolean {
        // The back press is always consumed, and close decides what happens next.
        close()
        return true
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // The fragment needs the arguments set by newInstance; a missing product throws here.
        product = BundleCompat.getParcelable(arguments, EXTRA_PARAM_PRODUCT, Product::class.java)!!
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_reader_epub

    override fun getScreenNameForAnalytics(): String = "Reader - Telnetro"

    // ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener

    override fun onReaderTopOptionsBtCloseClick() = close()

    override fun onReaderTopOptionsBtShowEbookSettingsClick() = showSettingDialog(this, product.engine)

    override fun onReaderTopOptionsBtShareClick() = Utils.share(context, product)

    override fun onReaderTopOptionsBtAddBookmarkClick() {
        // Choosing No does nothing. Choosing Yes opens a blocking progress dialog over the IO work
        // of addBookmark, and the dialog is closed back on the main thread.
        UIUtil.showDoubleChoiceAlert(context, Kite.string[R.string.dialog_message_add_bookmark], Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_yes_button], Kite.string[R.string.dialog_no_button]) {
            UIUtil.showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_processing], false)
            launch(Dispatchers.IO) {
                addBookmark(this@ReaderTelnetroFragment)
                withContext(Dispatchers.Main) { UIUtil.hideProgressDialog() }
            }
        }
    }

    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        // With no reading position there is nothing to compare, so no dialog opens.
        val position = readerView.readingPosition ?: return
        UIUtil.showDoubleChoiceAlert(context, Kite.string[R.string.dialog_message_remove_bookmark_from_page], Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_yes_button], Kite.string[R.string.dialog_no_button]) {
            // Every stored bookmark whose locator equals the position is deleted through the same
            // server-first path as the bookmark list, so duplicates at one place all go.
            bookmarkList.filter { bookmarkLocator(it) == position }.forEach { onReaderBookmarkListDeleteBookmark(it) }
        }
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(transitionView: View) = showSeekBarToChangeBrightness()

    // ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener

    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        ReaderBookmarkListDialog.newInstance(product.catalogId, product.engine).also {
            // The dialog reports back through this fragment's listener methods below.
            it.setListener(this)
            it.show(parentFragmentManager, "")
        }
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() = showChapterListDialog(this)

    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
    }

    // ReaderBookmarkListDialog.ReaderBookmarkListDialogListener

    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        // Selection runs on the main thread because it drives the view.
        launch(Dispatchers.Main) { selectBookmark(this@ReaderTelnetroFragment, bookmark) }
    }

    /** Removed on the server, then here and from the annotation layer. */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        // The dialog blocks input until the server answers, and it is closed on the main thread
        // whether or not the removal succeeded.
        UIUtil.showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_processing], false)
        launch(Dispatchers.IO) {
            // The local row and the annotation are removed only after the server confirms; a
            // refusal leaves both in place.
            if (BookmarkSystemService.remove(bookmark).response.success) {
                BookmarkRepository.removeById(bookmark.id)
                bookmarkLocator(bookmark)?.let { removeBookmarkFromAnnotationLayer(it) }
            } else {
                Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
            }
            // The list is reloaded in both cases so that it matches the repository.
            bookmarkList = loadBookmarkList(product)
            withContext(Dispatchers.Main) {
                // Recomputed because the removed bookmark may have been the one on the current
                // page.
                updateBookmarkOnCurrentPage()
                UIUtil.hideProgressDialog()
            }
        }
    }

    private fun bookmarkLocator(bookmark: LocalBookmark): SimpleLocatorData? {
        val locator = TypeUtil.getStringFromObject(bookmark.data["epub-telnetro-page"], "")
        // Null for a bookmark with no stored locator, so such a bookmark never matches a position.
        return if (locator.isEmpty()) null else jacksonObjectMapper().readValue(locator, DeleteBookmarkLocatorTypeReference())
    }

    // ReaderChapterListDialog.ReaderChapterListDialogListener

    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        // As with bookmarks, the chapter is selected on the main thread.
        launch(Dispatchers.Main) { selectChapter(this@ReaderTelnetroFragment, chapter) }
    }

    // ReaderSettingsDialog.ReaderSettingsDialogListener: kept with the reader settings when the reader pauses

    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
    }

    companion object {
        private const val EXTRA_PARAM_PRODUCT = "product"
        private const val EXTRA_PARAM_DOWNLOAD = "download"
        private const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"

        /**
         * The product and the preview flag are read back in onGetArguments.
         */
        fun newInstance(product: Product, download: Download, previewMode: Boolean) = ReaderTelnetroFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_PARAM_PRODUCT, product)
                putParcelable(EXTRA_PARAM_DOWNLOAD, download)
                putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            }
        }
    }
}
