/*
 * Shows the bookmarks saved for one catalog id as a vertical list in a dialog with no title bar,
 * or shows an error view when there are none. newInstance puts the catalog id and product engine
 * into the arguments. onViewCreated reads them, builds the list and its adapter, and then calls
 * loadBookmarkList, which queries the repository newest first and switches between the list and
 * the error view. Tapping a row passes that bookmark to the listener and closes the dialog.
 * Deleting asks for confirmation, tells the listener, and reloads the list on the main dispatcher.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ReaderBookmarkListDialogAdapter
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.repository.BookmarkRepository
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReaderBookmarkListDialog : DialogFragment(), CoroutineScope, ReaderBookmarkListDialogAdapter.OnItemClickListener {

    /**
     * The context is only Dispatchers.Main, with no Job, so work started with launch runs on the
     * main thread and has no parent that would cancel it when the dialog goes away.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Stays 0 when the arguments have no catalog id.
     */
    private var catalogId: Long = 0

    private var productEngine: String? = null

    /**
     * Null until the first load; click positions from the adapter are used as indexes into this
     * list.
     */
    private var bookmarkList: ArrayList<LocalBookmark>? = null

    private var adapter: ReaderBookmarkListDialogAdapter? = null
    private var errorView: View? = null
    private var list: RecyclerView? = null

    /**
     * Kept only in memory through setListener; while it is null, taps and deletes do nothing.
     */
    private var listener: ReaderBookmarkListDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before any content is set, and the dialog returned by
        // super has no content yet.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL

        catalogId = arguments?.getLong(EXTRA_PARAM_CATALOG_ID) ?: 0
        productEngine = arguments?.getString(EXTRA_PARAM_PRODUCT_ENGINE) ?: ""

        errorView = view.findViewById(R.id.errorView)

        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.apply {
            setBackgroundColor(Color.BLACK)
            layoutManager = manager
            itemAnimator = DefaultItemAnimator()
            // A zero change duration turns off the change animation on item updates.
            itemAnimator?.changeDuration = 0
            setHasFixedSize(true)
            val divider = HorizontalDividerItemDecoration.Builder(this@ReaderBookmarkListDialog.context)
                    .color(Kite.color.get(R.color.grey_800).toInt())
                    .build()
            addItemDecoration(divider)
        }

        // bookmarkList is normally still null here; loadBookmarkList fills the adapter right
        // after.
        adapter = ReaderBookmarkListDialogAdapter(bookmarkList)
        adapter!!.listener = this
        list?.adapter = adapter

        // Must run after list, errorView and adapter are assigned, because it changes their
        // visibility and data.
        loadBookmarkList()
    }

    /**
     * Runs the repository query on the calling thread. If the query returns null, nothing on
     * screen changes. An empty list shows errorView and hides the list. For example, 3 bookmarks
     * make the list visible, hide errorView and hand the 3 items to the adapter.
     */
    fun loadBookmarkList() {
        bookmarkList = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(catalogId)

        bookmarkList?.let {
            if (it.size != 0 ) {
                // The adapter is null only if this is called before onViewCreated, and then the
                // error view is shown even though bookmarks exist.
                if (adapter != null) {
                    list?.visibility = View.VISIBLE
                    errorView?.visibility = View.GONE
                    adapter?.setBookmarkList(it)
                    adapter?.notifyDataSetChanged()
                } else {
                    errorView?.visibility = View.VISIBLE
                    list?.visibility = View.GONE
                }
            } else {
                errorView?.visibility = View.VISIBLE
                list?.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reader_bookmark_list, container, false)
    }

    fun setListener(listener: ReaderBookmarkListDialogListener?) {
        this.listener = listener
    }

    /**
     * Dismisses only when both the listener and bookmarkList are set; otherwise the tap is
     * ignored.
     */
    override fun onItemClick(view: View, position: Int) {
        listener?.let {
            bookmarkList?.let { bookmarks ->
                it.onReaderBookmarkListSelectedBookmark(bookmarks[position])
                dismiss()
            }
        }
    }

    override fun onDeleteItemClick(view: View, position: Int) {
        listener?.let {
            // The listener call and the reload happen inside the callback passed to the alert, not
            // at the moment of the tap.
            UIUtil.showDoubleChoiceAlert(context,
                    Kite.string.get(R.string.dialog_message_remove_bookmark),
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_yes_button),
                    Kite.string.get(R.string.dialog_no_button),
                    {
                        // Reads bookmarkList when the callback runs, using the position captured
                        // when the row was tapped.
                        bookmarkList?.let { bookmarks ->
                            it.onReaderBookmarkListDeleteBookmark(bookmarks[position])
                            // The reload queries the repository again after the listener call, so
                            // the list shows the repository state at that point.
                            launch { loadBookmarkList() }
                        }
                    }
            )
        }
    }

    interface ReaderBookmarkListDialogListener {
        fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark)
        fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark)
    }

    companion object {
        const val EXTRA_PARAM_CATALOG_ID = "catalogId"
        const val EXTRA_PARAM_PRODUCT_ENGINE = "productEngine"

        /**
         * The product engine is stored with putSerializable and read back with getString under the
         * same key.
         */
        fun newInstance(catalogId: Long, productEngine: String?): ReaderBookmarkListDialog {
            val args = Bundle()
            args.putLong(EXTRA_PARAM_CATALOG_ID, catalogId)
            args.putSerializable(EXTRA_PARAM_PRODUCT_ENGINE, productEngine)
            val dialog = ReaderBookmarkListDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
