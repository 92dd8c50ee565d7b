/*
 * Open base for reader fragments that holds the product, download, list id, chapter list,
 * bookmarks and consumption positions, and supplies empty hooks that subclasses override.
 * showReaderOptions slides the top and bottom option panels of the host ReaderActivity by setting
 * their y, and calls the clearCurrentPage or updateCurrentPage hook on the way. The chapter and
 * settings dialogs are shown in the child fragment manager. Reader settings are saved in a
 * coroutine on the IO dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.repository.BookmarkRepository

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ReaderBaseFragment : BaseFragment() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var product: Product

    protected var download: Download? = null

    protected var listId: Long = 0

    internal var chapterList: ArrayList<EbookChapter> = ArrayList()

    /**
     * showReaderOptions sets this to the requested state, but only when the host activity has a
     * top or bottom options fragment.
     */
    protected var readerOptionsVisible: Boolean = false

    /**
     * To hide the top panel, its y is set to minus this value; for example, a height of 56 gives y
     * = -56.
     */
    protected open val readerOptionsTopHeight: Float
        get() = Kite.dimension.get(R.dimen.reader_options_top_fragment_height)

    /**
     * To hide the bottom panel, its y is set to this value, with a positive sign.
     */
    protected open val readerOptionsBottomHeight: Float
        get() = Kite.dimension.get(R.dimen.reader_options_bottom_fragment_height)

    internal var previewMode: Boolean = false

    internal var bookmarkList = ArrayList<LocalBookmark>()

    internal var consumptionTotalSize: Int = 100
    internal var consumptionStartPosition: Int = 0
    internal var consumptionEndPosition = 0

    override fun getScreenNameForAnalytics(): String =
        "Reader"

    override fun getScreenTypeForAnalytics(): String? =
        "reader"

    /**
     * Empty by default; showReaderOptions calls it after hiding the bottom panel, so a subclass
     * override runs at that point.
     */
    protected open fun updateCurrentPage() {
    }

    internal open fun updateBookmarkOnCurrentPage() {
    }

    protected open fun savePause() {
    }

    protected open fun stopServer() {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    protected open fun getReaderCurrentPageColor(readerThemeEnum: ReaderThemeEnum?): Int {
        return 0
    }

    /**
     * Passes chapterList to the dialog as it is and shows the dialog with a null tag.
     */
    fun showChapterListDialog(readerChapterListDialogListener: ReaderChapterListDialog.ReaderChapterListDialogListener?) {
        ReaderChapterListDialog.newInstance(chapterList)
                .also { chapterListDialog ->
                    chapterListDialog.setListener(readerChapterListDialogListener)

                    chapterListDialog.show(childFragmentManager, null)
                }
    }

    /**
     * Does nothing unless the context is a ReaderActivity. Showing moves each panel's view to y =
     * 0, either animated or set at once.
     */
    fun showReaderOptions(context: Context?, show: Boolean, animated: Boolean) {
        (context as? ReaderActivity)?.apply {
            // With no top fragment, this block leaves readerOptionsVisible unchanged.
            if (this.readerTopOptionsFragment != null) {
                if (show) {
                    this.readerTopOptionsFragment!!.view?.also {
                        if (animated) {
                            it.animate().y(0f)
                        } else {
                            it.y = 0f
                        }
                    }
                } else {
                    this.readerTopOptionsFragment!!.view?.also {
                        if (animated) {
                            it.animate().y(-this@ReaderBaseFragment.readerOptionsTopHeight)
                        } else {
                            it.y = -this@ReaderBaseFragment.readerOptionsTopHeight
                        }
                    }
                }

                readerOptionsVisible = show
            }

            this.readerBottomOptionsFragment?.apply {
                // Turned on whether the panels are being shown or hidden.
                this.showChapterListButton(true)

                if (show) {
                    this.view?.also {
                        if (animated) {
                            it.animate().y(0f)
                        } else {
                            it.y = 0f
                        }

                        // This runs only when the bottom fragment has a view.
                        clearCurrentPage()
                    }
                } else {
                    this.view?.also {
                        if (animated) {
                            it.animate().y(this@ReaderBaseFragment.readerOptionsBottomHeight)
                        } else {
                            it.y = this@ReaderBaseFragment.readerOptionsBottomHeight
                        }

                        updateCurrentPage()
                    }
                }

                // Repeats the assignment, so the flag follows the request if either fragment
                // exists.
                readerOptionsVisible = show
            }
        }
    }

    /**
     * Back on the reader screen; true when the fragment handled it.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * Finishes the host activity; when the fragment is detached, activity is null and nothing
     * happens.
     */
    protected open fun close() {
        activity?.finish()
    }

    protected open fun showSettingDialog(readerSettingsDialogListener: ReaderSettingsDialog.ReaderSettingsDialogListener?, productEngineEnum: String?) {
        ReaderSettingsDialog.newInstance(productEngineEnum)
                .also { readerSettingsDialog ->
                    readerSettingsDialog.setListener(readerSettingsDialogListener)
                    // Shown in the child fragment manager with an empty tag.
                    readerSettingsDialog.show(childFragmentManager, "")
                }
    }

    protected open fun hideSeekBar() {
    }

    protected open fun showSeekBarToChangeBrightness() {
    }

    internal open fun showBookmarkSticker(show: Boolean) {
    }

    protected open fun clearCurrentPage() {
    }

    /**
     * Fire and forget: the launch is not awaited, so the caller continues before the settings are
     * written.
     */
    protected fun saveReaderSettings() {
        this.launch(Dispatchers.IO) {
            saveReaderSettignsTask()
        }
    }

    /**
     * Uses the product passed in instead of the product field, so it can run before that field is
     * assigned.
     */
    protected open fun loadBookmarkList(product: Product): ArrayList<LocalBookmark> {
        return BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product.catalogId)
    }
}
