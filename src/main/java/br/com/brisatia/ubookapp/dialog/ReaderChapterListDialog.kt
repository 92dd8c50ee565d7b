/*
 * Shows a list of chapters that the caller passes in through the arguments, in a dialog with no
 * title bar, and passes the tapped chapter to a listener before closing. newInstance puts the
 * chapter list into the arguments as parcelables. onViewCreated reads it back with the getter that
 * fits the platform version, styles the list, and gives the chapters to the adapter. Nothing is
 * loaded from storage, so the list never changes while the dialog is open.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Build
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
import br.com.brisatia.ubookapp.adapter.ReaderChapterListDialogAdapter
import com.cioccarellia.kite.Kite
import com.brisatia.domain.EbookChapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class ReaderChapterListDialog : DialogFragment(),
    ReaderChapterListDialogAdapter.OnItemClickListener {

    /**
     * Null when the dialog has no arguments or the key is missing; the adapter then gets an empty
     * list.
     */
    private var chapterArrayList: ArrayList<EbookChapter>? = null
    private var readerChapterListDialogAdapter: ReaderChapterListDialogAdapter? = null
    private var list: RecyclerView? = null
    /**
     * Set through setListener and not kept in the arguments, so it must be set again if the
     * fragment is recreated.
     */
    private var listener: ReaderChapterListDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        // The typed getter only exists from API 33 on
        chapterArrayList = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Each element is rebuilt as EbookChapter from the parcel.
                it.getParcelableArrayList(EXTRA_PARAM_CHAPTER_LIST, EbookChapter::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<EbookChapter>(EXTRA_PARAM_CHAPTER_LIST)
            }
        }

        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.apply {
            setBackgroundColor(Color.BLACK)
            layoutManager = manager
            itemAnimator = DefaultItemAnimator()
            itemAnimator?.changeDuration = 0
            // The list size does not depend on adapter content, so RecyclerView can skip a full
            // relayout when the data changes.
            setHasFixedSize(true)
            val divider = HorizontalDividerItemDecoration.Builder(this@ReaderChapterListDialog.context)
                    .color(Kite.color.get(R.color.grey_800).toInt())
                    .build()
            addItemDecoration(divider)
        }

        // requireContext throws if the fragment is not attached; by onViewCreated it is attached.
        readerChapterListDialogAdapter = ReaderChapterListDialogAdapter(requireContext(), chapterArrayList)
        readerChapterListDialogAdapter?.listener = this
        list?.adapter = readerChapterListDialogAdapter

        readerChapterListDialogAdapter?.apply {
            // The empty fallback means the adapter never receives null from this call, even when
            // the arguments had no list.
            setChapterList(chapterArrayList ?: ArrayList())
        }

        // Needed because setChapterList replaces the data after the adapter was attached to the
        // list.
        readerChapterListDialogAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reader_chapter_list, container, false)
    }

    fun setListener(listener: ReaderChapterListDialogListener?) {
        this.listener = listener
    }

    /**
     * The position indexes chapterArrayList, which is the same list given to the adapter; if
     * either the listener or the list is null, the dialog stays open.
     */
    override fun onItemClick(view: View, position: Int) {
        listener?.let {
            chapterArrayList?.let { chapters ->
                it.onReaderChooseChapterListDialogListenerClicked(chapters[position])
                dismiss()
            }
        }
    }

    interface ReaderChapterListDialogListener {
        fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter)
    }

    companion object {
        private const val EXTRA_PARAM_CHAPTER_LIST = "chapterList"

        /**
         * The arguments are kept by the fragment manager, so the chapters survive recreation of
         * the dialog.
         */
        fun newInstance(chapterArrayList: ArrayList<EbookChapter>): ReaderChapterListDialog {
            val dialog = ReaderChapterListDialog()
            val args = Bundle()
            args.putParcelableArrayList(EXTRA_PARAM_CHAPTER_LIST, chapterArrayList)
            dialog.arguments = args
            return dialog
        }
    }
}
