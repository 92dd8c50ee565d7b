/*
 * Backs the product details screen's extra rows in a RecyclerView: each item's stored type picks a
 * more-editions button, a download switch, a chapter search box, or an empty placeholder. The
 * download row reads the product's download-queue entry when it is created and bound, and its
 * switch either starts a full download or, after a confirmation dialog, deletes the files on an IO
 * coroutine and posts a state-change event. The search row forwards typed text to the listener set
 * through setListener. The more-editions row loads the series product on IO, then opens its list
 * on the main thread.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * The constructor's listId goes into every queue lookup and download call, chapterListSize picks
 * between the half and full download labels, and the reference values are forwarded unchanged to
 * downloads, subscription screens and the series list.
 */
class ProductDetailsAdapter(
    private val context: Context?,
    private var listData: ArrayList<ProductDetailsDataItem>?,
    private val product: Product,
    private val listId: Long,
    private var chapterListSize: Int,
    private var seriesProductsListSize: Int,
    private var refAction: ReferenceAction?,
    private var refScreen: ReferenceScreen?,
    private var refSearch: ReferenceSearch?,
    private var refActionForSubscription :ReferenceAction?,
    private var refScreenForSubscription:ReferenceScreen?
) :  RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    /**
     * Being its own scope on the main dispatcher, a bare launch would run on the UI thread, so the
     * coroutines below pass Dispatchers.IO and return with withContext(Dispatchers.Main) for view
     * work.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Written only when the download row is hidden, just before it is used to convert the top
     * margin.
     */
    private var densityDpiScreen = 0f
    private var listener: ProductDetailsAdapterListener? = null
    /**
     * Holds the most recently built no-connection dialog; each offline click replaces it with a
     * new one.
     */
    private var playerNoConnectionDialog: AlertDialog? = null

    /**
     * viewType is the ProductDetailsDataTypeEnum ordinal returned by getItemViewType, so each
     * item's stored type picks the layout and holder class here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal -> {
                // The more-editions row only makes sense for a product inside a series that is not
                // the series itself; otherwise an empty holder fills the slot so positions stay
                // aligned with listData.
                if (product.serieId > 0 && !product.isSerie) {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(getLayoutForMoreEditions(), parent, false)
                    return MoreEditionsViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.empty_view_holder, parent, false)
                    return EmptyViewHolder(view)
                }
            }
            ProductDetailsDataTypeEnum.DOWNLOAD.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutForDownload(), parent, false)
                DownloadViewHolder(view)
            }
            ProductDetailsDataTypeEnum.FIND.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutForFind(), parent, false)
                SearchChapterViewHolder(view)
            }
            else -> {
                // Any type without its own row, including unknown values, gets an empty
                // placeholder.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_view_holder, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    /**
     * The casts rely on onCreateViewHolder mapping the same type to the same holder class; the
     * more-editions row needs no binding because its click is wired in the holder's init.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ProductDetailsDataTypeEnum.FIND.ordinal) {
            configureSearchChapterViewHolder(viewHolder as SearchChapterViewHolder)

        } else if (type == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal) {
            configureDownloadHolder(viewHolder as DownloadViewHolder)
        }
    }

    /**
     * Sets visibility, label and click behaviour of the download row from the product kind, access
     * rules and the current queue state; later steps can override earlier ones, and the
     * hideDownloadOption check at the end always wins.
     */
    private fun configureDownloadHolder(holder: DownloadViewHolder) {
        // Podcasts and series never offer a whole-product download.
        if (!ProductHelper.isPodcastType(product) && !product.isSerie) {
            holder.contentDownload?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))
            holder.layoutDownload?.visibility = View.VISIBLE
            // In licence-only builds the row is hidden unless the customer can access the product.
            if (EnvironmentUtil.isLicenceOnlyApp()) {
                if (CustomerSystemService.canAccessProduct(product).canAccess) {
                    holder.layoutDownload?.visibility = View.VISIBLE
                } else {
                    holder.layoutDownload?.visibility = View.GONE
                }
            }

            // Uses the same arguments as removeFiles and the DownloadViewHolder init, so all three
            // read the same queue entry.
            val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            )
            // Only DOWNLOADED, DOWNLOADED_PARTIAL, NOT_ON_QUEUE and unknown states set the checked
            // flag; the in-progress and ERROR states leave it as the holder init or an earlier
            // bind left it.
            when (downloadQueue.state) {
                DownloadStateEnum.ON_QUEUE,
                DownloadStateEnum.PROCESSING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Processing...")
                }
                DownloadStateEnum.DOWNLOADING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Downloading...")
                }
                DownloadStateEnum.DOWNLOADED -> {
                    holder.sDownload?.isChecked = true
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloaded)
                    Logger.d("ProductDetailsAdapter - Downloaded")
                }
                DownloadStateEnum.DOWNLOADED_PARTIAL,
                DownloadStateEnum.NOT_ON_QUEUE -> {
                    holder.sDownload?.isChecked = false
                    // One chapter or fewer gets the half label and more gets the full-content
                    // label, e.g. chapterListSize 1 shows download_download_half and 8 shows
                    // download_download_full_content.
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
                DownloadStateEnum.ERROR -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    Logger.d("ProductDetailsAdapter - Error")
                }
                else -> {
                    holder.sDownload?.isChecked = false
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                    Logger.d("ProductDetailsAdapter - Unknown")
                }
            }
            // A new listener replaces the old one on every bind, so it always sees the current
            // holder and product.
            holder.sDownload?.setOnClickListener {
                if (Utils.isNetworkAvailable()) {
                    // The switch has already toggled when this click listener runs, so isChecked
                    // is the state the user is asking for: true means download, false means
                    // remove.
                    if (holder.sDownload?.isChecked!!) {
                        if (CustomerSystemService.canDownloadProduct(product).canDownload) {
                            holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                            startFullProductDownload()
                        } else {
                            // The switch is turned back off when downloading is not allowed; the
                            // subscription screen opens only if the build enables it.
                            holder.sDownload?.isChecked = false
                            if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()){
                                AppUtil.goToSubscription(context = context,product = product,refActionForSubscription,refScreenForSubscription)
                            }
                        }
                    } else {
                        // Stays unchecked while the confirmation is open; the multi-chapter dialog
                        // receives the switch so its 'don't remove' button can check it again.
                        holder.sDownload?.isChecked = false
                        if (chapterListSize <= 1) {
                            holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                            showRemoveThisFileDialog()
                        } else {
                            holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                            showRemoveFilesDialog(holder.sDownload!!)
                        }
                    }
                } else {
                    // Offline, nothing is started or removed and the toggle the click just applied
                    // is undone.
                    showPlayerNoConnectionAlertDialog()
                    holder.sDownload?.isChecked = !holder.sDownload?.isChecked!!
                }
            }
            // Both branches here set the text, so the label left by the state-based when above is
            // replaced on every bind: a checked switch shows download_download_full, otherwise the
            // chapter count picks the label.
            if (holder.sDownload?.isChecked == true) {
                holder.sDownload?.text = Kite.string.get(R.string.download_download_full)
            } else {
                if (chapterListSize <= 1) {
                    holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                } else {
                    holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                }
            }
            val canAcessBook = CustomerSystemService.canAccessProduct(product)
            // The switch is removed only when the build hides downloads for inaccessible products
            // and this customer lacks access.
            if(!EnvironmentUtil.showDownloadWhenCannotAccess() && !canAcessBook.canAccess) {
                holder.sDownload?.visibility =View.GONE
            }
        } else {
            // For podcasts and series the row is hidden and its top margin is set from a 0 dp
            // value; the cast expects contentDownload's layout params to be
            // RecyclerView.LayoutParams, which holds only when it is the row's root view.
            holder.layoutDownload?.visibility = View.GONE
            densityDpiScreen = UIUtil.getScreenDensityDpi(context)
            val params =
                holder.contentDownload?.layoutParams as RecyclerView.LayoutParams
            params.topMargin = UtilKotlin.convertDpToPixel(densityDpiScreen, 0f).toInt()
            holder.contentDownload?.layoutParams = params
        }
        // Runs after every branch above, so this check can hide the row even when it was just made
        // visible.
        if (AppUtil.hideDownloadOption(product)) {
            holder.layoutDownload?.visibility = View.GONE
        }
    }

    /**
     * Only podcasts get a chapter search box; every other product hides it.
     */
    private fun configureSearchChapterViewHolder(holder: SearchChapterViewHolder) {
        if (ProductHelper.isPodcastType(product)) {
            // The close icon empties the field, hides itself and sends an empty query so the
            // listener resets the search.
            holder.ivCloseFind?.setOnClickListener {
                holder.edSearchChapter?.text?.clear()
                holder.ivCloseFind?.visibility = View.INVISIBLE
                listener?.onSearch("")
            }
            holder.clContainer?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))
            holder.layoutSearchChapter?.visibility = View.VISIBLE
            // The watcher sends every text change to the listener and toggles the close icon;
            // INVISIBLE keeps the icon's space, so the field does not shift.
            holder.edSearchChapter?.addTextChangedListener (object : TextWatcher{
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    listener?.onSearch(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        if(s.isNotEmpty()){
                            // Show Button
                            holder.ivCloseFind?.visibility = View.VISIBLE
                        }else{
                            holder.ivCloseFind?.visibility = View.INVISIBLE
                        }
                    }
                }

            })

            holder.edSearchChapter?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    // Only the Done action in an Activity context is consumed, closing the
                    // keyboard and dropping focus; any other action returns false so the default
                    // handling still runs.
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        (context as? Activity)?.let {
                            UIUtil.hideKeyboard(it)
                            textView?.clearFocus()
                            return true
                        }
                    }
                    return false
                }
            })

        } else {
            holder.layoutSearchChapter?.visibility = View.GONE
        }
    }

    /**
     * Checks the network again and builds the dialog only when offline; it cannot be cancelled, so
     * the user has to press OK.
     */
    private fun showPlayerNoConnectionAlertDialog() {
        if (!Utils.isNetworkAvailable()) {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(context)
            builder.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            builder.setCancelable(false)
            builder.setPositiveButton(
                Kite.string.get(R.string.dialog_ok_button)
            ) { dialog, _ -> dialog.dismiss() }
            playerNoConnectionDialog = builder.create()
            UIUtil.showPlayerNoConnectionAlertDialog(playerNoConnectionDialog)
        }
    }

    /**
     * Remove deletes the product's files; 'don't remove' checks the switch again, undoing the
     * uncheck from the click. Without a context no dialog opens and the switch stays unchecked.
     */
    private fun showRemoveFilesDialog(sDownload: SwitchMaterial) {
        if (context != null) {
            UIUtil.showDoubleChoiceAlertMessage(context,Kite.string.get(R.string.download_offline_access),
                Kite.string.get(R.string.download_remove_all_downloads),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove),
                {removeFiles(product)},
                { sDownload.isChecked = true })
        }
    }

    /**
     * The single-file confirmation for products with at most one chapter; only the remove button
     * gets an action.
     */
    private fun showRemoveThisFileDialog() {
        if (context != null) {
            UIUtil.showDoubleChoiceAlertMessage(context,Kite.string.get(R.string.remove_this_download),
                Kite.string.get(R.string.confirm_remove),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove), {removeFiles(product)})
        }
    }

    /**
     * A null list counts as zero rows, so RecyclerView never asks getItemViewType for a position.
     */
    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * The stored type is an enum ordinal; the non-null assertion holds because positions are only
     * requested when getItemCount is above zero.
     */
    override fun getItemViewType(position: Int): Int {
        val old = listData!![position]
        return old.type
    }

    /**
     * Starts the whole-product download through the download service, tagged with the "Details"
     * origin and every reference value; nothing happens without a context.
     */
    private fun startFullProductDownload() {
        if (context == null) {
            return
        }
        DownloadSystemService.download(context, product, 0, "Details", listId,refAction,refScreen,refSearch,refActionForSubscription,refScreenForSubscription)
    }

    /**
     * The background download for this queue item is stopped on the calling thread before the IO
     * work, so no transfer writes files while they are deleted. Playback of this product then
     * stops, the files go, and a NOT_ON_QUEUE event carrying the queue item is posted before the
     * blocking progress dialog is hidden on the main thread.
     */
    private fun removeFiles(product: Product) {
        val downloadItem = DownloadQueueSystemService.getByCatalogItem( product.catalogId,
            product.catalogType,
            0,
            listId,
            product.engine)

        // The final false keeps the progress dialog from being cancelled until hideProgressDialog
        // runs.
        UIUtil.showProgressDialog(context,Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),false)

        DownloadBackgroundService.actionStop(Application.instance,downloadItem.id)
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListen(product.catalogType,product.catalogId)
            MyProductSystemService.removeFilesByProduct(product)
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE, downloadItem
                )
            )
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * Only stores the value; rows already bound keep their label until they are bound again.
     */
    fun setChapterListSize(newSize: Int){
        chapterListSize = newSize
    }

    fun setSeriesProductsListSize(newSize: Int) {
        seriesProductsListSize = newSize
    }

    private fun getLayoutForDownload(): Int {
        return R.layout.list_item_product_details_download
    }

    private fun getLayoutForFind(): Int {
        return R.layout.list_item_product_details_search_chapter
    }

    private fun getLayoutForMoreEditions(): Int {
        return R.layout.list_item_product_details_more_editions
    }

    /**
     * Has no bind step; its click handler is attached once when the holder is created.
     */
    inner class MoreEditionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val moreEditionsButton = itemView.findViewById<ConstraintLayout>(R.id.moreEditionsButton)
        private val moreEditionsLayout = itemView.findViewById<ConstraintLayout>(R.id.moreEditionsLayout)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.icon)
        private val tvButtonText = itemView.findViewById<TextView>(R.id.buttonText)

        init {
            // The series product is fetched by serieId with the customer token on IO; on success a
            // SERIE list in LIST style is added to the fragment manager. The context must be a
            // BaseActivity here, otherwise the cast fails.
            moreEditionsButton?.setOnClickListener {
                launch(Dispatchers.IO) {
                    val data = ProductSystemService.get(
                        product.serieId,
                        false,
                        CustomerHelper.getToken()
                    )
                    withContext(Dispatchers.Main) {
                        if (data.response.success) {
                            val productListFragment = ProductListFragment.newInstance(
                                product = data.product,
                                productListType = ProductListTypeEnum.SERIE,
                                productListStyle = ProductListStyleEnum.LIST,
                                refAction,
                                refScreen,
                                refSearch,
                                null
                            )
                            UtilKotlin.addFragment(
                                productListFragment,
                                (context as BaseActivity).currentFragmentManager
                            )
                        } else {
                            // A failed fetch only logs, so the tap has no visible effect.
                            Logger.d("[ProductDetailsAdapter : moreEditionsOnClickListener] Failed to open Product List")
                        }
                    }
                }
            }
        }
    }

    /**
     * The switch's initial checked state is read from the queue once, when the holder is created;
     * binding later updates it only for the states that set isChecked.
     */
    inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sDownload: SwitchMaterial? = itemView.findViewById(R.id.sDownload)
        val layoutDownload: ConstraintLayout? = itemView.findViewById(R.id.layoutDownload)
        val contentDownload: RelativeLayout? = itemView.findViewById(R.id.contentDownload)
        init {
            val isDownloaded = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            ).state == DownloadStateEnum.DOWNLOADED
            sDownload?.isChecked = isDownloaded
        }
    }

    /**
     * Each view may be absent from the layout, which is why every use above goes through a safe
     * call.
     */
    inner class SearchChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val edSearchChapter: EditText? = itemView.findViewById(R.id.edSearchChapter)
        val layoutSearchChapter: ConstraintLayout? = itemView.findViewById(R.id.layoutSearchChapter)
        val ivCloseFind : ImageView? = itemView.findViewById(R.id.ivClose)
        val clContainer : RelativeLayout? = itemView.findViewById(R.id.rlContainer)
    }
}
