/*
 * Shows a product's chapters for the player, loading them on an IO coroutine from the local
 * repository and falling back to the remote service when none are stored locally. Each completed
 * load rebuilds the adapter and switches between the content and error views. Tapping a row posts
 * a sticky chapter-changed event and closes the activity. A long press leads through a menu and a
 * confirmation to file removal, which posts a download-state event that this fragment's own
 * subscriber turns into a row refresh. Arguments come from newInstance under the keys "product"
 * and "list-id".
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ChapterListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerChapterListFragment : BaseFragment() {
    /**
     * Read from the "product" argument; createAdapter dereferences it with !!, so it must be set
     * before createAll runs.
     */
    protected var product: Product? = null
    /**
     * Read from "list-id"; Bundle.getLong yields 0 when the key is absent. It is passed to the
     * adapter and to the download queue lookup.
     */
    protected var listId: Long = 0
    protected var rvChapterList: RecyclerView? = null
    protected var adapter: ChapterListAdapter? = null
    /**
     * Null until onLoadNewData assigns it. Each load replaces the list instead of appending to the
     * old one.
     */
    protected var listData: ArrayList<ProductChapter>? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * If product is null, the template inserts the text "null" into the screen name.
     */
    override fun getScreenNameForAnalytics(): String = "Capítulos (${product?.title})"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = ParcelableUtil.getParcelable(arguments, "product", Product::class.java)
        listId = arguments.getLong("list-id")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_activity_player_chapter_list))
        showToolbarBackButton(true)
        validateLoadData()
        showLoadingView()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_chapter_list
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because AndroidX requires registration before the
        // fragment is started. On RESULT_OK it reloads unless a load is already LOADING, which
        // prevents two overlapping loads.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (remoteDataLoadState !== LoadStateEnum.LOADING) {
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    loadData()
                }
            }
        }
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Recupera a lista de capítulos do produto, da base local ou do serviço.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        showLoadingView()
        // If product is null the block is skipped, checkForEmptyListData never runs and the
        // loading view stays on screen.
        launch(Dispatchers.IO) {
            // The repository sorts ascending only when chapterSequenceOrder is exactly "asc"; any
            // other value passes false.
            product?.let { product ->
                listData = ProductChapterRepository.findAllByCatalogIdOrderBySequence(
                    product.catalogId,
                    product.chapterSequenceOrder == "asc"
                )
                // The remote service is queried with the customer token only when the local query
                // returns zero chapters. Its results are added to the list returned by the
                // repository.
                if (listData!!.size == 0) {
                    val response = ProductSystemService.getChapters(
                        product.catalogId,
                        CustomerHelper.getToken()
                    )
                    listData!!.addAll(response.list)
                }

                // The view and adapter updates must run on the main thread.
                launch(Dispatchers.Main) {
                    checkForEmptyListData()
                }
            }
        }
    }

    /**
     * Verifica se a lista de capítulos está vazia, caso esteja, exibe uma mensagem de aviso
     * Se não, exibe a lista com os capítulos
     */
    fun checkForEmptyListData(){
        // The adapter is recreated so it takes the newly assigned listData. The error view is
        // shown only when the list is empty after both sources were tried.
        createAdapter()
        if (listData!!.size > 0) {
            showContentView()
        } else {
            showErrorView(Kite.string.get(R.string.error_no_chapter_found_to_play))
        }
    }

    /**
     * The RecyclerView must exist before createAdapter attaches an adapter to it. At this point
     * listData may still be null, so the first adapter receives a null list.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        createList(view)
        createAdapter()
    }

    /**
     * Cria a lista de capítulos (RecyclerView)
     */
    private fun createList(view: View?) {
        if (view != null) {
            rvChapterList = view.findViewById(R.id.rvChapterList)
            // The list is a single vertical column, and the divider color comes from the current
            // theme.
            rvChapterList?.layoutManager = LinearLayoutManager(context)
            rvChapterList?.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .colorResId(
                        Application.instance.appData.currentTheme.listDividerColor
                    )
                    .build()
            )
        }
    }

    /**
     * Cria o adapter que renderiza os itens da lista de capítulos
     */
    open fun createAdapter() {
        adapter = ChapterListAdapter(
            getContext(), product!!, listData, listId,
            ReferenceAction("player", "player"),
            ReferenceScreen("player", "Player (${product!!.title})"),
            null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen("player", "Player (${product!!.title})")
        )
        // Positions received here are adapter positions, which index straight into listData.
        adapter?.setListener(object : ChapterListListener {
            override fun onClick(v: View, position: Int) {
                // The event is sticky, so EventBus retains it for subscribers that register after
                // this activity finishes.
                EventBus.getDefault().postSticky(EventPlayerChapterChanged(position))
                activity?.finish()
            }

            override fun onLongClick(v: View, position: Int) {
                listData?.let { list ->
                    if (position >= list.size) {
                        return
                    }
                    // The menu has only one entry, so any selection opens the removal
                    // confirmation.
                    val arrayMenus: Array<String> = arrayOf(
                        Kite.string.get(R.string.dialog_message_remove_chapter_file)
                    )
                    val chapter: ProductChapter = list[position]
                    openPopUpMenu(chapter, arrayMenus)
                }
            }
        })
        rvChapterList?.adapter = adapter
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it touches the adapter. The scan handles only the first
     * chapter whose id equals either subItemId or currentSubItemId of the queue item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
        event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?
    ) {
        if (adapter == null) {
            return
        }
        if (event == null) {
            return
        }
        listData?.let { list ->
            var i: Int
            i = 0
            val size: Int = list.size
            while (i < size) {
                val chapter = list[i]
                if (chapter.chapterId == event.queueItem.subItemId
                    || chapter.chapterId == event.queueItem.currentSubItemId
                ) {
                    // Example: with chapter ids [10, 20, 30] and subItemId 20, i is 1. The row is
                    // rebound in full, and the id lookup then finds index 1 again and sends the
                    // event as a payload.
                    updateItemForCatalogTypeAndCatalogId(i)
                    updateItemForCatalogIdAndChapterId(chapter.chapterId, event)
                    break
                }
                i++
            }
        }
    }

    private fun updateItemForCatalogTypeAndCatalogId(position: Int) {
        // Removing the animator avoids a change animation on the row and stays in effect for all
        // later updates.
        rvChapterList?.itemAnimator = null
        rvChapterList?.adapter?.notifyItemChanged(position)
    }

    /**
     * Localiza um [ProductChapter] na lista de capítulos, e se encontrar, força sua atualização
     * no adapter passando o [EventDownloadQueueItemStateChangedByCatalogIdAndChapterId] como payload
     * @param chapterId id do capítulo do [DownloadQueueItem] que teve seu estado
     *                  alterado pelo evento
     * @param event o evento recebido
     */
    private fun updateItemForCatalogIdAndChapterId(
        chapterId: Long,
        event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
    ) {
        // This stays -1 when no chapter has the id, and in that case nothing is notified.
        var index = -1
        listData?.let {
            for ((i, chapter1) in it.withIndex()) {
                if (chapter1.chapterId == chapterId) {
                    index = i
                    break
                }
            }
        }
        if (index < 0) {
            return
        }
        // The event is sent as a payload so the adapter can update only the changed parts of the
        // row.
        adapter?.notifyItemChanged(index, event)
    }

    protected fun openPopUpMenu(chapter: ProductChapter?, menus: Array<String>?) {
        // Null or empty input returns silently without showing a menu.
        if (chapter == null || menus == null) {
            return
        }
        if (menus.isEmpty()) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        // The clicked index is ignored because every entry leads to the same confirmation.
        builder.setItems(menus) { _, _ ->
            showRemoveFilesDialog(chapter)
        }
        builder.create().show()
    }

    private fun showRemoveFilesDialog(chapter: ProductChapter) {
        // The lambda runs removeFiles with the chapter captured when the menu was opened.
        UIUtil.showDoubleChoiceAlert(
            activity,
            Kite.string.get(R.string.dialog_question_remove_chapter_file),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            { removeFiles(chapter) }
        )
    }

    private fun removeFiles(chapter: ProductChapter?) {
        // The properties are copied into local vals so the null checks can smart-cast them and the
        // coroutine keeps stable references.
        val context = context
        val product = product
        if (context != null && product != null && chapter != null) {
            // The queue item is fetched before the coroutine starts. Its id stops the download,
            // and the item itself goes into the posted event.
            val queueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                chapter.chapterId,
                listId,
                product.engine
            )
            UIUtil.showProgressDialog(
                activity,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing),
                false
            )
            // Playback of this chapter and its download are stopped before the files are removed,
            // so the files are not in use when they are deleted.
            launch(Dispatchers.IO) {
                PlayerSystemService.stopIfListenChapter(
                    product.catalogType,
                    product.catalogId,
                    chapter.chapterId
                )
                DownloadBackgroundService.actionStop(context, queueItem.id)
                MyProductSystemService.removeFilesByProductAndChapter(product, chapter)
                // The NOT_ON_QUEUE event reaches this fragment's own subscriber, which refreshes
                // the matching row. The toast uses the application context, so it does not depend
                // on the fragment still being attached.
                withContext(Dispatchers.Main) {
                    EventBus.getDefault()
                        .post(
                            EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                                DownloadStateEnum.NOT_ON_QUEUE, queueItem
                            )
                        )
                    UIUtil.hideProgressDialog()
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.product_file_removed_with_success),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    companion object {
        /**
         * The argument keys here must match the keys read in onGetArguments.
         */
        fun newInstance(product: Product, listId: Long): PlayerChapterListFragment {
            val fragment = PlayerChapterListFragment()
            val arguments = Bundle()
            arguments.putParcelable("product", product)
            arguments.putLong("list-id", listId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
