/*
 * Base for the "my list" fragments: it shows MyProduct items in a grid, reads them from the local
 * repository, and can sync the remote list first when the shared sync state allows it. Subclasses
 * adjust it through open properties such as tabName, myProductListId, layoutForAdapter,
 * searchTerms and the empty loading hooks. onViewCreated builds the adapter before the
 * RecyclerView so the list can attach it. onLoadNewData, refreshLocalOnly and the filter dialog
 * all end in loadDataFromLocalDatabase, which replaces listData off the main thread and then
 * updates the adapter and views on the main thread. Two load states are tracked:
 * remoteDataLoadState guards this fragment's reloads, while the state kept in appData gates the
 * remote sync across fragments.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.dialog.FilterMyProductDialogFragment
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.domain.MyProductSearchOptions
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.MyProductSystemServiceRemoveData

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base com as informações em comum dos fragmentos "Minha lista".
 */
open class MyProductListBaseFragment : BaseFragment(),
    MyProductListAdapter.MyProductListListener {
    companion object {
        /**
         * Tag passed to every LoggerUtil call in this class, so log lines from subclasses are also
         * reported under this base name.
         */
        private const val CLASS_NAME = "MyProductListBaseFragment"
    }

    /**
     * The adapter receives this list when it is created. Each local search then replaces it with
     * the result, and the previous list is kept when the repository returns null.
     */
    var listData: ArrayList<MyProduct>? = null
    /**
     * Stays null until createAdapter runs from onViewCreated. Callbacks that can arrive earlier
     * check it for null before use.
     */
    var adapter: MyProductListAdapter? = null
    /**
     * Stays null when the inflated layout has no rvMyProductList, and createList then configures
     * nothing.
     */
    var list: RecyclerView? = null

    // Parâmetros de pesquisa
    protected var filterDownloaded: Boolean = false
    /**
     * Catalog types filter. Before each search, a null or empty value is replaced by a new empty
     * list, so the search options never receive null.
     */
    protected var filterCatalogType: ArrayList<String>? = ArrayList<String>()
    /**
     * Stored by the filter dialog's filterSort callback together with the sort field and
     * direction.
     */
    protected var filterSortIndex: Int = 0
    /**
     * Sort field used by the search and given to the filter dialog as its initial value. The list
     * therefore starts sorted by "latest", descending.
     */
    protected var filterSortField: String = "latest"
    protected var filterSortFieldAscending: SearchParamOrderAscendingTypeEnum =
        SearchParamOrderAscendingTypeEnum.DESCENDING

    // Flags de carregamento
    internal var isFirstTimeLoadRemoteData: Boolean = true

    // Nome da aba usado na mensagem de lista vazia
    open val tabName: String?
        get() = ""

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // An empty list rather than null makes onLoadNewData treat the first load as empty and
        // show the full loading view.
        this.listData = ArrayList<MyProduct>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setupToolbar("")
        // The adapter must exist before createList, because createList attaches this.adapter to
        // the RecyclerView. Swapping these two calls would attach null.
        this.createAdapter()
        this.createList(view)
        // The loading view stays up until loadDataFromLocalDatabase chooses between the content
        // view and the empty view.
        this.showLoadingView()
    }

    protected open fun createList(view: View) {
        LoggerUtil.debugFromClass(CLASS_NAME, "createList")

        this.list = view.findViewById<RecyclerView>(R.id.rvMyProductList)

        if (this.list != null) {
            // The layoutManager getter builds a new manager on every read, so it is read only once
            // here for this RecyclerView.
            this.list!!.layoutManager = this.layoutManager
            this.list!!.itemAnimator = DefaultItemAnimator()
            this.list!!.adapter = this.adapter
        }
    }

    protected open fun createAdapter() {
        LoggerUtil.debugFromClass(CLASS_NAME, "createAdapter")

        // The adapter is given the same listData reference, the row layout and the list id, all of
        // which subclasses can override.
        adapter =
            MyProductListAdapter(this.requireContext(), this.listData, this.layoutForAdapter, this.myProductListId)

        adapter!!.setListener(this@MyProductListBaseFragment)
        // Stable ids let RecyclerView match rows across updateItems calls. This requires the
        // adapter to return a fixed id for each item.
        adapter!!.setHasStableIds(true)
    }

    protected open val layoutManager: RecyclerView.LayoutManager?
        get() {
            // Returns null when the fragment has no context, and createList then leaves the
            // RecyclerView without a layout manager.
            var layoutManager: RecyclerView.LayoutManager? = null
            if (this.context != null) {
                // Uses four columns on tablets and two otherwise, based on the flag kept in
                // appData.
                val spanCount: Int = if (Application.instance!!.appData!!.isTablet) 4 else 2
                layoutManager = GridLayoutManager(this.context, spanCount)
            }

            return layoutManager
        }

    protected open val layoutForAdapter: Int
        get() {
            // Default row layout passed to the adapter. Subclasses can return a different layout.
            return R.layout.list_item_my_product
        }

    /**
     * Both analytics names are also placed in the ReferenceScreen objects sent with item clicks,
     * downloads and option actions below.
     */
    override fun getScreenTypeForAnalytics(): String {
        return "my-list"
    }

    override fun getScreenNameForAnalytics(): String {
        return "Minha Lista"
    }

    /**
     * Access source passed when opening or downloading a product. It is "Favorite" unless a
     * subclass overrides it.
     */
    protected open val myProductAccessSource: String
        get() {
            return "Favorite"
        }

    /**
     * Empty hook. Loads call it with true when they start, and with false when a load run with
     * updateState finishes.
     */
    protected open fun lockControls(lock: Boolean) {

    }

    /**
     * Returns -1 unless overridden. The value goes to the adapter, the local search, the remote
     * update and remove calls, and every download queue lookup.
     */
    protected open val myProductListId: Long
        get() {
            return -1
        }

    /**
     * The state lives in appData rather than in the fragment. Every instance that keeps this
     * default therefore shares one sync state, and the value outlives the fragment.
     */
    protected open val syncRemoteDataLoadState: LoadStateEnum
        get() {
            return Application.instance!!.appData!!.myProductListRemoteDataLoadState
        }

    /**
     * Writes the same appData field the getter above reads. Subclasses that override one should
     * override both.
     */
    protected open fun setSyncRemoteDataLoadState(loadState: LoadStateEnum) {
        Application.instance!!.appData!!.myProductListRemoteDataLoadState = loadState
    }

    protected open val searchTerms: String?
        get() {
            // The default is empty. It goes into the search options as the text filter.
            return ""
        }

    protected fun refreshLocalOnly() {
        LoggerUtil.debugFromClass(CLASS_NAME, "refreshLocalOnly")

        // A call while remoteDataLoadState is LOADING does nothing, so filter changes and
        // visibility events cannot stack overlapping reloads. The state returns to LOADED, and
        // controls unlock, in the main-thread step of loadDataFromLocalDatabase(true).
        if (this.remoteDataLoadState != LoadStateEnum.LOADING) {
            this.remoteDataLoadState = LoadStateEnum.LOADING
            this.lockControls(true)

            launch(Dispatchers.IO) {
                loadDataFromLocalDatabase(true)
            }
        }
    }

    protected fun refresh() {
        LoggerUtil.debugFromClass(CLASS_NAME, "refresh")

        if (this.remoteDataLoadState != LoadStateEnum.LOADING) {
            LoggerUtil.debugFromClass(CLASS_NAME, "refresh", "Forced to loading remote products")

            // validateLoadData reads and clears this flag, then resets both load states to
            // NOT_LOADED, so the next load also syncs the remote list.
            Application.instance!!.appData!!.isForceRefreshMyProducts = true

            this.validateLoadData()
        } else {
            // A load is already running, so only the subclass's extra loading controls are hidden,
            // and no second load starts.
            this.hideExtraLoadingControls()
        }
    }

    /**
     * Runs the search on the calling thread, and callers reach it from IO contexts. Only the view
     * work is posted to Main. updateState true ends a load cycle: the state is set to LOADED and
     * controls unlock. False leaves both unchanged for an intermediate read.
     */
    internal fun loadDataFromLocalDatabase(updateState: Boolean) {
        LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase")

        if (filterCatalogType == null || filterCatalogType!!.size == 0) {
            filterCatalogType = ArrayList<String>()
        }

        // For example, with filterDownloaded true only DOWNLOADED items are requested. Otherwise
        // the downloaded state is ignored.
        val downloadedTypeEnum: SearchParamDownloadedTypeEnum = if (filterDownloaded) {
            SearchParamDownloadedTypeEnum.DOWNLOADED
        } else {
            SearchParamDownloadedTypeEnum.IGNORE
        }

        val myProductSearchOptions = MyProductSearchOptions(
            filterCatalogType,
            filterSortField,
            filterSortFieldAscending,
            "",
            downloadedTypeEnum,
            this.searchTerms,
            this.myProductListId
        )

        val newData = MyProductRepository.search(myProductSearchOptions)

        // A null result keeps the previously shown items instead of clearing the list.
        if (newData != null) {
            listData = newData
        }

        // The adapter and the views may only be touched on the main thread, so the update is
        // posted there after the background search.
        launch(Dispatchers.Main) {
            LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase", "Atualizando a lista local...")

            // A local copy lets the null check hold even if another load replaces listData before
            // this block runs.
            val currentData = listData
            if (adapter != null && currentData != null) {
                adapter!!.updateItems(currentData)

                if (currentData.size > 0) {
                    showContentView()
                } else {
                    // The fragment may have lost its context by the time this posted block runs,
                    // and the empty view needs that context for its strings and colours.
                    if (context != null) {
                        showEmptyMyProductListView()
                    }
                }

                // Runs whenever the adapter and the data exist, whether or not updateState is set.
                showRemoteLoadingView(false)

                // Only a final read ends the cycle. onLoadNewData's first read passes false, so
                // controls stay locked while the remote sync runs.
                if (updateState) {
                    remoteDataLoadState = LoadStateEnum.LOADED
                    lockControls(false)

                    hideExtraLoadingControls()
                }
            }

            LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase", "Lista local atualizada")
        }
    }

    protected open fun hideExtraLoadingControls() {

    }

    protected open fun showRemoteLoadingView(show: Boolean) {
        LoggerUtil.debugFromClass(CLASS_NAME, "showRemoteLoadingView")
    }

    /**
     * Flow with the defaults: on Main, controls lock and an empty list shows the loading view. On
     * IO, the local read runs with updateState false and the remote indicator turns on. If the
     * shared sync state is NOT_LOADED, it goes to LOADING, then updateList runs, then it goes to
     * LOADED. Finally loadDataFromLocalDatabase(true) shows the result, sets LOADED and unlocks
     * the controls.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData")

        launch(Dispatchers.Main) {
            lockControls(true)

            var needShowLoadView = false
            // Only an empty, non-null list shows the full loading view. Items already on screen
            // stay visible during the reload.
            if (listData != null && listData!!.size == 0) {
                needShowLoadView = true
            }

            if (needShowLoadView) {
                showLoadingView()
            }

            withContext(Dispatchers.IO) {
                LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados locais...")

                Utils.sleep(1000)

                var needLoadRemoteData = false

                if (loadRemoteDataOnStart()) {
                    // Shows the stored items right away, before the slower remote request.
                    loadDataFromLocalDatabase(false)

                    // The indicator is a view change, so the IO block switches to Main for it and
                    // then continues on IO.
                    withContext(Dispatchers.Main) {
                        loadNewDataOnMain(this@MyProductListBaseFragment)
                    }

                    needLoadRemoteData = true
                } else {
                    if (isFirstTimeLoadRemoteData) {
                        isFirstTimeLoadRemoteData = false

                        loadDataFromLocalDatabase(true)
                    } else {
                        needLoadRemoteData = true
                    }
                }

                //  Hora de carregar dados remotos?
                if (needLoadRemoteData && syncRemoteDataLoadState == LoadStateEnum.NOT_LOADED) {
                    LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados remotos...")

                    // Marked LOADING before the request, so other fragments that share this state
                    // skip the sync while it runs.
                    setSyncRemoteDataLoadState(LoadStateEnum.LOADING)

                    val myProductSystemServiceUpdateListResponse = MyProductSystemService.updateList(
                        myProductListId,
                        CustomerHelper.getToken()
                    )

                    // A failed request is only logged. The state still becomes LOADED, so nothing
                    // retries until a forced refresh, and the final read shows whatever is stored
                    // locally.
                    if (!myProductSystemServiceUpdateListResponse.response.success) {
                        LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Error while get list from remote")
                    }

                    setSyncRemoteDataLoadState(LoadStateEnum.LOADED)
                }

                // This final read closes every path through this block, including the local-only
                // first-time path, which runs a second read here.
                loadDataFromLocalDatabase(true)
            }
        }
    }

    /**
     * Marca se deve carregar dados locais e/ou remotos
     */
    internal fun loadRemoteDataOnStart(): Boolean {
        return true
    }

    /**
     * Loads are requested only while the fragment is resumed.
     */
    override fun needLoadNewData(): Boolean {
        return isResumed
    }

    override fun validateLoadData() {
        //  Force o carregamento novamente?
        if (Application.instance!!.appData!!.isForceRefreshMyProducts) {
            Application.instance!!.appData!!.isForceRefreshMyProducts = false

            // A state that is LOADING is left alone, so a request still in flight is not marked
            // NOT_LOADED behind its back.
            if (syncRemoteDataLoadState != LoadStateEnum.LOADING) {
                setSyncRemoteDataLoadState(LoadStateEnum.NOT_LOADED)
            }

            if (remoteDataLoadState != LoadStateEnum.LOADING) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
        }

        // The states are reset before calling the base implementation, so the base sees NOT_LOADED
        // when it decides whether to load again.
        super.validateLoadData()
    }


    //    Tratamento dos eventos de download
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        // ThreadMode.MAIN delivers on the main thread even when the event is posted from IO, as
        // removeFiles does. The handler passes only the queue item's itemId, and the adapter
        // refreshes the matching row.
        LoggerUtil.debugFromClass(CLASS_NAME, "onEventDownloadQueueItemStateChangedByCatalogId")

        if (adapter != null && event != null) {
            adapter!!.notifyDownloadStateChange(event.queueItem.itemId)
        }
    }

    override fun onItemClick(view: View, myProduct: MyProduct) {
        // Whether to use the preview is decided from the product and passed through to the opening
        // call.
        val needUsePreview: Boolean = CustomerHelper.needUsePreview(myProduct.product)

        AppUtil.openProductFromMyProduct(
            this.requireContext(),
            myProduct.product,
            -1,
            needUsePreview,
            this.myProductListId,
            true,
            this.myProductAccessSource,
            ReferenceAction("my-list", "minha lista"),
            ReferenceScreen(this.screenTypeForAnalytics, this.screenNameForAnalytics),
            screenBeforeClickForAnalytics = null,
            screenCatalog = null,
            pricingPageAction = ReferenceAction("my-list", "pricing-page"),
            pricingPagePricingPageScreen = ReferenceScreen(this.screenTypeForAnalytics, this.screenNameForAnalytics),
            pricingPageActionOrigin = null
        )
    }

    /**
     * Returns false, so long clicks are left unhandled unless a subclass overrides this.
     */
    open fun onItemLongClick(view: View, position: Int): Boolean {
        return false
    }

    override fun onOptionsClick(view: View, myProduct: MyProduct) {
        val context = this.context
        if (context != null) {
            // The popup is anchored to the clicked options view. Its listener is set before the
            // menu is inflated and shown.
            val popup = PopupMenu(context, view)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_details -> AppUtil.processProductAction(
                        view.context,
                        myProduct.product,
                        ReferenceAction("my-list", "minha lista"),
                        ReferenceScreen(this.screenTypeForAnalytics, this.screenNameForAnalytics),
                        screenBeforeClickForAnalytics = null,
                        screenCatalog = null
                    )
                    R.id.action_bookmarks -> AppUtil.goToPlayerBookmarkListActivity(view.context, myProduct.product)
                    else -> {
                    }
                }
                // Returns false for every item, so clicks are reported as not consumed. Ids other
                // than details and bookmarks do nothing.
                false
            }

            val inflater = popup.menuInflater

            inflater.inflate(R.menu.my_product_options, popup.menu)

            popup.show()
        }
    }

    override fun onShareClick(view: View, myProduct: MyProduct) {
        Utils.share(this.context, myProduct.product, false)
    }

    override fun onDeleteClick(view: View, myProduct: MyProduct) {

        // deleteMyProduct is passed as the dialog callback, so nothing is removed or sent to the
        // server unless that choice is made.
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            this.context,
            Kite.string.get(R.string.remove_this_product),
            Kite.string.get(R.string.remove_form_my_list),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { deleteMyProduct(myProduct) }
        )
    }

    override fun onDownloadClick(view: View, myProduct: MyProduct) {
        // Uses the same list id, access source and analytics references as opening an item, so
        // downloads are attributed to this list.
        DownloadSystemService.download(
            this.requireContext(),
            myProduct.product,
            0L,
            this.myProductAccessSource,
            this.myProductListId,
            ReferenceAction("my-list", "minha lista"),
            ReferenceScreen(this.screenTypeForAnalytics, this.screenNameForAnalytics),
            referenceSearch = null,
            ReferenceAction("my-list", "pricing-page"),
            ReferenceScreen(this.screenTypeForAnalytics, this.screenNameForAnalytics),
            analyticsTrackingContext = null
        )
    }

    override fun onCancelClick(view: View, myProduct: MyProduct) {
        // The queue lookup and the stop call run on IO. Only the event and the toast are posted
        // back to Main.
        launch(Dispatchers.IO) {
            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0L,
                this@MyProductListBaseFragment.myProductListId,
                myProduct.product.engine
            )

            DownloadBackgroundService.actionStop(Application.instance!!, downloadQueue!!.id)

            withContext(Dispatchers.Main) {
                // The event state depends on progress. For example, currentSubItemId 3 posts
                // DOWNLOADED_PARTIAL and 0 posts NOT_ON_QUEUE. Either way the download handler
                // above refreshes the row.
                if (downloadQueue.currentSubItemId > 0) {
                    EventBus.getDefault().post(
                        EventDownloadQueueItemStateChangedByCatalogId(
                            DownloadStateEnum.DOWNLOADED_PARTIAL,
                            downloadQueue
                        )
                    )
                } else {
                    EventBus.getDefault().post(
                        EventDownloadQueueItemStateChangedByCatalogId(
                            DownloadStateEnum.NOT_ON_QUEUE,
                            downloadQueue
                        )
                    )
                }

                // Uses the Application context, so the toast does not depend on the fragment still
                // being attached.
                Toast.makeText(
                    Application.instance,
                    Kite.string.get(R.string.favorite_download_cancelled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onRemoveClick(view: View, myProduct: MyProduct) {
        // removeFiles runs only through the dialog callback. Unlike delete, it keeps the item in
        // the list and clears only its downloaded files.
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
            this.context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { removeFiles(myProduct) }
        )
    }

    protected fun showFilterDialog() {
        LoggerUtil.debugFromClass(CLASS_NAME, "showFilterDialog")

        // The dialog starts from the current downloaded flag and sort field, so reopening it shows
        // the active filter.
        val filterMyProductDialogFragment = FilterMyProductDialogFragment.newInstance(
            filterDownloaded,
            filterSortField
        )

        filterMyProductDialogFragment.setListener(object : FilterMyProductDialogFragment.DialogListener {
            // Each callback stores its new values before calling refreshLocalOnly, because the
            // search reads these fields when it builds its options.
            override fun onDownload(filterDownloadedValue: Boolean) {
                filterDownloaded = filterDownloadedValue

                refreshLocalOnly()
            }

            override fun filterSort(sortField: String, sortFieldAscending: SearchParamOrderAscendingTypeEnum, sortIndex: Int) {
                filterSortField = sortField
                filterSortFieldAscending = sortFieldAscending
                filterSortIndex = sortIndex

                refreshLocalOnly()
            }
        })

        filterMyProductDialogFragment.show(this.childFragmentManager, "filter")
    }

    private fun removeFiles(myProduct: MyProduct?) {
        if (myProduct != null) {
            // The queue entry is looked up on the calling thread, before the background work, and
            // the removal event carries it.
            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0L,
                this.myProductListId,
                myProduct.product.engine
            )

            UIUtil.showProgressDialog(
                this.context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_progress_processing),
                false
            )

            launch(Dispatchers.IO) {

                //  Interrompa a reprodução se estiver sendo utilizado
                PlayerSystemService.stopIfListen(myProduct.product.catalogType, myProduct.catalogId)

                //  Remova os arquivos baixados físicos
                MyProductSystemService.removeFilesByProduct(myProduct.product)

                // Posted from the IO thread. The MAIN-mode subscriber still updates the row on the
                // main thread.
                EventBus.getDefault().post(
                    EventDownloadQueueItemStateChangedByCatalogId(
                        DownloadStateEnum.NOT_ON_QUEUE,
                        downloadQueue
                    )
                )

                withContext(Dispatchers.Main) {
                    // Returns to Main only to hide the remote loading indicator.
                    removeFilesOnMain(this@MyProductListBaseFragment)
                }
            }
        }
    }

    private fun deleteMyProduct(myProduct: MyProduct) {
        LoggerUtil.debugFromClass(CLASS_NAME, "deleteMyProduct")

        // A short "processing" toast is the only feedback until the list reloads after the remote
        // removal.
        Toast.makeText(
            Application.instance,
            Kite.string.get(R.string.dialog_progress_processing),
            Toast.LENGTH_SHORT
        ).show()

        launch(Dispatchers.IO) {
            // Product details for the removal event sent through AppEvents.onRemoveFromList.
            val referenceProduct = ReferenceProduct(
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                myProduct.product.title,
                myProduct.product.analyticsCategoryName,
                myProduct.product.analyticsSubcategoryName
            )

            AppEvents.onRemoveFromList(referenceProduct)

            //  Interrompa a reprodução se estiver sendo utilizado
            PlayerSystemService.stopIfListen(myProduct.product.catalogType, myProduct.catalogId)

            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0L,
                this@MyProductListBaseFragment.myProductListId,
                myProduct.product.engine
            )

            //  Remova da lista de downloads se estiver lá.
            DownloadBackgroundService.actionStop(this@MyProductListBaseFragment.requireContext(), downloadQueue!!.id)

            //  Remova os arquivos baixados físicos
            if (myProduct.downloaded) {
                MyProductSystemService.removeFilesByProduct(myProduct.product)
            }

            //  Hora de remover no webservice
            val myProductSystemServiceRemoveData = MyProductSystemService.remove(
                myProduct.catalogId,
                this@MyProductListBaseFragment.myProductListId,
                CustomerHelper.getToken()
            )

            withContext(Dispatchers.Main) {
                deleteMyProductOnMain(myProductSystemServiceRemoveData, this@MyProductListBaseFragment, myProduct)
            }
        }
    }

    /**
     * Adds the empty-state view, which only this class configures, to the views hidden by the base
     * class. Showing content or loading therefore also clears the empty message.
     */
    override fun hideAllViews() {
        super.hideAllViews()

        val emptyMyProductListViewInBase: View? =
            this.view?.findViewById<View>(R.id.emptyMyProductListView)
        if (emptyMyProductListViewInBase != null) {
            emptyMyProductListViewInBase.visibility = View.GONE
        }
    }

    /**
     * Hides the other views, maps tabName to a label, an analytics name and a navigation item,
     * then fills and shows the empty view. For example, "ebook" gives the tab_label_book_view
     * label and "ebooks", and leaves the navigation item null.
     */
    private fun showEmptyMyProductListView() {
        if (this.context == null) {
            return
        }

        this.hideAllViews()

        var itemForBrisatiaNavigation: ItemNavigationEnum? = null
        var nameToScreenAnalytics: String? = null

        var fragmentName: String? = null

        // A tabName not listed here leaves all three values null.
        when (this.tabName) {
            "podcast" -> {
                fragmentName = Kite.string.get(R.string.tab_label_podcasts_view)
                nameToScreenAnalytics = "podcasts"

                if (EnvironmentHelper.isBrisatiaNews()) {
                    itemForBrisatiaNavigation = ItemNavigationEnum.PODCAST
                }
            }

            "audiobook" -> {
                fragmentName = Kite.string.get(R.string.tab_label_audiobook_view)
                nameToScreenAnalytics = "audiobooks"
            }

            "ebook" -> {
                fragmentName = Kite.string.get(R.string.tab_label_book_view)
                nameToScreenAnalytics = "ebooks"
            }

            "abridgment" -> {
                fragmentName = Kite.string.get(R.string.tab_label_abridgments_view)
                nameToScreenAnalytics = "abridgments"
            }

            "uplay" -> {
                fragmentName = Kite.string.get(R.string.tab_label_uplay_view)
                nameToScreenAnalytics = "uplay"
            }

            "newsstand" -> {
                // The newsstand tab uses the newspapers label in one environment and the newsstand
                // label otherwise.
                fragmentName = if (EnvironmentHelper.isBrisatiaJornais()) Kite
                    .string
                    .get(R.string.tab_label_newspapers_view)
                else Kite.string.get(R.string.tab_label_newsstand_view)
                nameToScreenAnalytics = "newsstand"

                if (EnvironmentHelper.isBrisatiaNews()) {
                    itemForBrisatiaNavigation = ItemNavigationEnum.NEWSSTAND
                } else if (EnvironmentHelper.isBrisatiaJornais()) {
                    itemForBrisatiaNavigation = ItemNavigationEnum.NEWSPAPER
                }
            }
        }

        if (view != null) {
            view?.findViewById<View>(R.id.emptyMyProductListView)
                ?.let { emptyMyProductListView ->
                    emptyMyProductListView.setBackgroundColor(
                        Kite.color.get(this.viewBackgroundColor)
                    )
                    val tvMessageTitle = emptyMyProductListView.findViewById<TextView>(
                        R.id.tvMessageTitle
                    )
                    tvMessageTitle.setTextColor(
                        Kite.color.get(Application.instance!!.appData!!.currentTheme!!.viewTextColor)
                    )
                    // The label is lowercased with Locale.ROOT so the result does not depend on
                    // the device language's case rules.
                    tvMessageTitle.text = String
                        .format(
                            Kite.string.get(R.string.my_products_empty_result_title),
                            fragmentName!!.lowercase(Locale.ROOT)
                        )

                    val tvMessageBody = emptyMyProductListView.findViewById<TextView>(
                        R.id.tvMessageBody
                    )
                    tvMessageBody
                        .setTextColor(
                            Kite.color.get(Application.instance!!.appData!!.currentTheme!!.viewTextColor)
                        )
                    tvMessageBody
                        .text = Kite.string.get(R.string.my_products_empty_result_body)

                    val button = emptyMyProductListView.findViewById<Button>(R.id.btGoToAnotherTab)
                    button.setTextColor(
                        Kite.color.get(Application.instance!!.appData!!.currentTheme!!.viewTextColor)
                    )
                    // The button text uses the label unchanged, while the title above uses its
                    // lowercase form.
                    button.text = String.format(
                        Kite.string.get(R.string.bt_go_to_featured_tab),
                        fragmentName
                    )
                    // In the default environment the button opens home and posts a sticky event,
                    // so the featured tab still receives it after it is created. In the news
                    // environments it switches the navigation item instead, which needs
                    // itemForBrisatiaNavigation set above.
                    if (!EnvironmentHelper.isBrisatiaNews() && !EnvironmentHelper.isBrisatiaJornais()) {
                        button
                            .setOnClickListener {
                                AppUtil.goToHomeNavigationItem()

                                EventBus.getDefault()
                                    .postSticky(EventChangeFeaturedTab(nameToScreenAnalytics!!))
                            }
                    } else {
                        button
                            .setOnClickListener {
                                EventBus
                                    .getDefault()
                                    .post(
                                        EventChangeItemNavigation(
                                            itemForBrisatiaNavigation!!
                                        )
                                    )
                            }
                    }
                    // The view becomes visible only after its texts, colours and click listener
                    // are set.
                    emptyMyProductListView.visibility = View.VISIBLE
                }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // Each time the fragment becomes visible, the list is reread locally so changes made
        // elsewhere appear. refreshLocalOnly skips the reread if a load is running.
        this.refreshLocalOnly()
    }

    private fun loadNewDataOnMain(fragment: MyProductListBaseFragment) {
        // Shows the remote loading indicator while the load continues in the background.
        fragment.showRemoteLoadingView(true)
    }

    private fun removeFilesOnMain(fragment: MyProductListBaseFragment) {
        // Hides the remote loading indicator after the files are removed and the row event has
        // been posted.
        fragment.showRemoteLoadingView(false)
    }

    /**
     * The loading indicator is cleared and the list read again without the removed item. The remove
     * result and product are passed in but not read.
     */
    private fun deleteMyProductOnMain(
        myProductSystemServiceRemoveData: MyProductSystemServiceRemoveData,
        fragment: MyProductListBaseFragment,
        myProduct: MyProduct
    ) {
        fragment.showRemoteLoadingView(false)
        // The reread drops the removed item. Its state guard skips the reread while another load
        // is running.
        fragment.refreshLocalOnly()
    }
}
