/*
 * Shows the detail screen for one episode (chapter) of a product: title, date, duration, synopsis,
 * cover and credits, plus controls to play, subscribe, share and download. newInstance packs the
 * product, chapter, references, list id and position into the arguments, and onGetArguments reads
 * them back. onViewCreated then binds views through chapterHolder and handleText, which end by
 * calling setPlay, setFavorite and setDownload in that order. The download switch mirrors the
 * queue item that DownloadQueueSystemService returns for this product, chapter and list, and a
 * user toggle either starts a download or asks to remove files. Progress arrives as EventBus
 * events on the main thread and rewrites the switch label; most methods force product and
 * productChapter with !!, so the arguments must carry both.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Episode detail fragment built on ImageAnimationFragment. Views are looked up once in handleText
 * and kept in nullable fields, so every later access goes through ?. or !!.
 */
class ProductDetailsUplayEpisodeFragment : ImageAnimationFragment() {

    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * List id passed to the download, open and queue lookups; it is 0 when the argument is absent,
     * since Bundle.getLong defaults to 0.
     */
    private var myProductListId: Long = 0
    /**
     * Position passed unchanged to AppUtil.openProduct when play is tapped.
     */
    private var position: Int = 0
    private var tvSubTitle: TextView? = null
    private var imPoint: ImageView? = null
    private var imBorder: ImageView? = null
    private var clContainer: ConstraintLayout? = null
    private var clContainerBackground: ConstraintLayout? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var ivChapterCover: ImageView? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterDate: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var tvReadLess: TextView? = null
    private var vReadMore: View? = null
    private var tvDuration: TextView? = null
    private var tvProductAvailability: TextView? = null
    private var btPlay: ConstraintLayout? = null
    private var btFavorite: ConstraintLayout? = null
    private var imFavorite: ImageView? = null
    private var btSubscribe: Button? = null
    private var blurLayout: RealtimeBlurView? = null
    /**
     * Assigned in handleText as the screen height in dp times constPercent.
     */
    private var heightScreen: Double = 0.0
    private var btShare: ImageButton? = null
    private var rlContentDownload: RelativeLayout? = null
    private var sDownload: SwitchMaterial? = null
    private var txPlay: TextView? = null

    /**
     * Icon that imageFavorite shows when the product's catalog id is already stored under
     * myProductListId; the unchecked icon below is shown otherwise.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new

    /**
     * Starting value in pixels. It is replaced once the toolbar has been laid out, with the screen
     * height minus twice the toolbar height, converted from dp.
     */
    private var constStartBlur: Int = 1300

    /**
     * Set only by newInstance on the instance itself and not stored in the arguments, so it stays
     * null on a fragment the system recreates.
     */
    private var productDetailsTab: ProductDetailsTabEnum? = null

    companion object {

        /**
         * The product, chapter and references go in the fragment arguments, so a fragment that the
         * system recreates reads them again in onGetArguments.
         */
        fun newInstance(
            product: Product,
            productChapter: ProductChapter,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            myProductListId: Long,
            position: Int
        ): ProductDetailsUplayEpisodeFragment {

            return ProductDetailsUplayEpisodeFragment().apply {
                productDetailsTab = ProductDetailsTabEnum.MORE_INFO
                arguments = Bundle().apply {
                    putParcelable("product", product)
                    putParcelable("productChapter", productChapter)
                    putParcelable("refScreen", refScreen)
                    putParcelable("refSearch", refSearch)
                    putLong("myProductListId", myProductListId)
                    putInt("position", position)
                }
            }
        }
    }

    /**
     * Reads back the keys written by newInstance, so the key strings must stay identical in both
     * places. A missing parcelable comes back null, and a missing long or int comes back 0.
     */
    override fun onGetArguments(arguments: Bundle) {
        product = BundleCompat.getParcelable(arguments, "product", Product::class.java)
        productChapter = BundleCompat.getParcelable(arguments, "productChapter", ProductChapter::class.java)
        refScreen = BundleCompat.getParcelable(arguments, "refScreen", ReferenceScreen::class.java)
        refSearch = BundleCompat.getParcelable(arguments, "refSearch", ReferenceSearch::class.java)
        myProductListId = arguments.getLong("myProductListId")
        position = arguments.getInt("position")
    }

    override fun getFragmentLayout(): Int = R.layout.list_item_product_more_uplay_details

    /**
     * With no product the name reads "Produto (null)". The same string also feeds the CTA
     * ReferenceScreen in the download, play and subscribe calls.
     */
    override fun getScreenNameForAnalytics(): String = "Produto (${product?.title})"

    override fun getScreenTypeForAnalytics(): String = "product"

    override fun registerForEventBus() = true

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    /**
     * Order matters here: densityDpiScreen must be set before chapterHolder runs, because
     * handleText posts work that converts dp to pixels with it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)


        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
        title = product?.title.orEmpty()

        // Share sends the whole product, not the chapter shown.
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btShare?.setOnClickListener {
            Utils.share(context, product)
        }

        tvTitle = view.findViewById(R.id.tvTitle)

        // chapterHolder forces product and productChapter with !!, so a missing argument makes
        // view creation throw at this call.
        chapterHolder(view)

        showContentView()
    }

    /**
     * Hides the favorite button in every case; handleText has already chosen its icon before this
     * runs.
     */
    private fun setFavorite() {
        btFavorite?.visibility = View.GONE
    }


    /**
     * Returns quietly when the fragment is detached or there is no chapter. The label switches to
     * the downloading text before the request is handed to DownloadSystemService.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        context ?: return
        chapter ?: return

        sDownload?.text = Kite.string.get(R.string.download_downloading)

        val context = requireContext()

        // The request is keyed by the chapter id with content type "Chapter" and the current list
        // id. The episode title goes into the analytics action, for example "Episódio (Pilot)" for
        // a chapter titled Pilot.
        DownloadSystemService.download(
            context = context,
            product = product!!,
            contentId = chapter.chapterId,
            contentType = "Chapter",
            listId = myProductListId,
            referenceAction = ReferenceAction("episode", "Episódio (${chapter.title})"),
            referenceScreen = refScreen,
            referenceSearch = refSearch,
            referenceActionCta = ReferenceAction("product-cta", "pricing-page"),
            referenceScreenCta = ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
            analyticsTrackingContext = null
        )
    }

    /**
     * Sets the switch from the stored queue state, then wires user toggles, then hides the
     * download row when the access rules require it.
     */
    private fun setDownload() {

        val queueItem =
            DownloadQueueSystemService.getByCatalogItem(
                product!!.catalogId,
                product!!.catalogType,
                productChapter!!.chapterId,
                myProductListId,
                product!!.engine
            )

        // isChecked ends up true only for DOWNLOADED, because a DOWNLOADED item cannot also be
        // DOWNLOADING. ON_QUEUE, DOWNLOADING and NOT_ON_QUEUE all show unchecked with the half
        // label.
        val isDownloaded = queueItem.state == DownloadStateEnum.DOWNLOADED
        val isNotDownloading = queueItem.state != DownloadStateEnum.DOWNLOADING

        // updateForState sets isChecked first, and the assignment below then overrides it using
        // the queue state alone.
        updateForState(queueItem, productChapter)

        sDownload?.apply {
            isChecked = isDownloaded && isNotDownloading

            when {
                isChecked -> text = Kite.string.get(R.string.download_download_full)
                else -> text = Kite.string.get(R.string.download_download_half)
            }
        }

        // The listener is attached after the initial state is set above, so only user changes
        // start a download or open the remove dialog.
        sDownload?.setOnCheckedChangeListener { button, isChecked ->
            when (isChecked) {
                true -> {
                    button.text = Kite.string.get(R.string.download_download_full)
                    // Turning the switch on starts the chapter download through
                    // startProductDownload.
                    startProductDownload(productChapter)
                }
                else -> {
                    button.text = Kite.string.get(R.string.download_download_half)
                    // Turning it off deletes nothing by itself; it only opens the removal dialog.
                    showRemoveThisFileDialog()
                }
            }
        }

        // Both conditions must hold before the row is hidden: the environment flag disallows
        // downloads without access, and the customer has no access. If either is false, the row
        // stays visible.
        val canAccess = CustomerSystemService.canAccessProduct(product)
        if (!EnvironmentUtil.showDownloadWhenCannotAccess() && !canAccess.canAccess) {
            sDownload?.visibility = View.GONE
            rlContentDownload?.visibility = View.GONE
        }
    }

    /**
     * The lambda given after the two button labels calls removeFiles with the current product,
     * which must not be null.
     */
    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(
            requireContext(),
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { removeFiles(product!!) },
        )
    }

    /**
     * There are two branches. In a licence-only app the player opens only with access and never in
     * preview. Otherwise CustomerHelper.needUsePreview decides whether play opens a preview, and
     * subscribe is offered while no subscription is active.
     */
    private fun setPlay(chapter: ProductChapter) {
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            val canAccess = CustomerSystemService.canAccessProduct(product)
            if (canAccess.canAccess) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)
                btPlay?.setOnClickListener {
                    AppUtil.openProduct(
                        context = it.context,
                        product = product,
                        position = position,
                        needUsePreviewWhenCannotAccess = false,
                        productListIdFromProduct = myProductListId,
                        forceOpenPlayerIfLicenceOnlyApp = true,
                        analyticsTrackingContext = "Details",
                        referenceAction = ReferenceAction(
                            "episode",
                            "Episódio (${chapter.title})"
                        ),
                        referenceScreen = refScreen,
                        referenceSearch = refSearch,
                        referenceActionCta = ReferenceAction("product-cta", "pricing-page"),
                        referenceScreenCta = ReferenceScreen(
                            screenTypeForAnalytics,
                            screenNameForAnalytics
                        ),
                        listen = null,
                    )
                }

                // In the licence-only branch, subscribe is hidden whether or not the customer has
                // access.
                btSubscribe?.visibility = View.GONE


            } else {
                // Without access, play is hidden as well, so the screen offers no play action.
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
            }
        } else {
            // needUsePreview is read once here and captured by the click listener below. A change
            // in access is only picked up when the view is rebuilt.
            val needUsePreview = CustomerHelper.needUsePreview(product)
            if (needUsePreview) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
            } else {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)
                btSubscribe?.visibility = View.GONE
            }

            btPlay?.setOnClickListener {
                AppUtil.openProduct(
                    context = it.context,
                    product = product,
                    position = position,
                    needUsePreviewWhenCannotAccess = needUsePreview,
                    productListIdFromProduct = myProductListId,
                    forceOpenPlayerIfLicenceOnlyApp = true,
                    analyticsTrackingContext = "Details",
                    referenceAction = ReferenceAction("episode", "Episódio (${chapter.title})"),
                    referenceScreen = refScreen,
                    referenceSearch = refSearch,
                    referenceActionCta = ReferenceAction("product-cta", "pricing-page"),
                    referenceScreenCta = ReferenceScreen(
                        screenTypeForAnalytics,
                        screenNameForAnalytics
                    ),
                    listen = null,
                )
            }

            when {
                // Active subscribers never see subscribe. Otherwise the button takes its text and
                // tint colors from the current app theme.
                CustomerHelper.subscriptionActive() -> btSubscribe?.visibility = View.GONE
                else -> {
                    btSubscribe?.setTextColor(
                        Kite.color.get(
                            Application.getInstance().appData.currentTheme.buttonTextColor
                        )
                    )
                    btSubscribe?.let {
                        ViewCompat.setBackgroundTintList(
                            it, ColorStateList.valueOf(
                                Kite.color.get(
                                    Application.getInstance().appData.currentTheme.buttonBackgroundColor
                                )
                            )
                        )
                    }

                    btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            // Opens the subscription screen with no item id and a pricing-page CTA
                            // reference tied to this screen's analytics name.
                            AppUtil.goToSubscription(
                                context = v.context,
                                itemId = null,
                                referenceAction = ReferenceAction("product-cta", "pricing-page"),
                                referenceScreen = ReferenceScreen(
                                    screenTypeForAnalytics,
                                    screenNameForAnalytics,
                                )
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * Looks up the queue item for this chapter and list once and hands it to handleText, which
     * uses it to set the initial switch state.
     */
    private fun chapterHolder(view: View) {
        val queueItem = DownloadQueueSystemService.getByCatalogItem(
            product!!.catalogId,
            product!!.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product!!.engine
        )

        handleText(productChapter!!, view, queueItem)
    }

    /**
     * Binds every view and fills it from the product and chapter, then calls setPlay, setFavorite
     * and setDownload. Those three rely on the fields assigned here, so they must run last.
     */
    private fun handleText(chapter: ProductChapter, view: View, state: DownloadQueueItem?) {
        this.tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        this.tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        this.tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        this.tvAuthor = view.findViewById(R.id.tvAuthor)
        this.tvPublisher = view.findViewById(R.id.tvPublisher)
        this.tvNarrator = view.findViewById(R.id.tvNarrator)
        imBorder = view.findViewById(R.id.imBorder)
        tvDuration = view.findViewById(R.id.tvDuration)
        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvProductTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)
        btPlay = view.findViewById(R.id.btPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        imPoint = view.findViewById(R.id.ivPoint)
        blurLayout = view.findViewById(R.id.blurLayout)
        clContainer = view.findViewById(R.id.clContainer)
        clContainerBackground = view.findViewById(R.id.clContainerBackground)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
        appBarLayout = view.findViewById(R.id.appBarLayout)

        blurLayout?.visibility = View.INVISIBLE

        // The icon reflects whether the product's catalog id is already stored under this list id.
        if (MyProductRepository.hasByCatalogIdAndListId(
                product!!.catalogId,
                myProductListId
            )
        ) {
            imageFavorite(true)
        } else {
            imageFavorite(false)
        }

        tvProductAvailability = view.findViewById(R.id.tvProductAvailability)
        btSubscribe = view.findViewById(R.id.btSubscribe)

        tvChapterSynopsis = view.findViewById(R.id.tvSynopsis)
        tvReadLess = view.findViewById(R.id.tvReadLess)
        vReadMore = view.findViewById(R.id.vReadMore)
        rlContentDownload = view.findViewById(R.id.contentDownload)
        sDownload = view.findViewById(R.id.sDownload)

        // Credits come from the product, not the chapter.
        this.tvAuthor!!.text = product?.author
        this.tvPublisher!!.text = product?.publisher
        this.tvNarrator!!.text = product?.narrator

        // Tints the dot with the app's primary color.
        imPoint!!.setColorFilter(Kite.color.get(R.color.colorPrimary))


        tvSubTitle?.text = UtilKotlin.descriptionContextSecondType(product!!)

        // A zero or negative duration hides the field with INVISIBLE, which keeps its layout
        // space, unlike GONE.
        if (chapter.duration > 0) {
            val formattedDuration = UIUtil.getFormattedDuration(chapter.duration)
            tvDuration?.text = formattedDuration
        } else {
            tvDuration!!.visibility = View.INVISIBLE
        }


        tvProductAvailability!!.visibility = View.GONE
        btSubscribe!!.visibility = View.GONE

        tvNarrator?.visibility = View.VISIBLE

        tvChapterTitle?.text = chapter.title
        tvChapterTitle?.contentDescription = chapter.title
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

        // Only SimpleDateFormat exposes a pattern; for any other DateFormat, or a chapter without
        // a date, the date text is left unset.
        if (dateFormat is SimpleDateFormat && chapter.pubDate != null) {
            val pattern1 = dateFormat.toPattern()
            // Widens a two-digit year to four digits; for example, the pattern "M/d/yy" becomes
            // "M/d/yyyy".
            val pattern2 = pattern1.replace("yy", "yyyy")

            dateFormat.applyPattern(pattern2)

            dateFormat.format(chapter.pubDate)

            tvChapterDate?.text = dateFormat.format(chapter.pubDate)
        }

        when {
            // A null or empty synopsis hides the view. Otherwise synopsisView fills it and wires
            // the read-more and read-less views.
            chapter.synopsis != null && chapter.synopsis.isNotEmpty() -> {
                UtilKotlin.synopsisView(
                    tvChapterSynopsis!!,
                    tvReadLess!!,
                    chapter.synopsis,
                    vReadMore!!
                )
            }
            else -> tvChapterSynopsis?.visibility = View.GONE
        }


        heightScreen = resources.configuration.screenHeightDp * constPercent

        // post defers the work until after the toolbar is laid out, when bar.height is known. For
        // example, a screenHeightDp of 800 and a toolbar height of 56 give 688, which
        // convertDpToPixel scales by densityDpiScreen.
        toolbar?.let { bar ->
            bar.post {
                val heightScreen =
                    resources.configuration.screenHeightDp - (bar.height * 2)
                constStartBlur =
                    UtilKotlin.convertDpToPixel(densityDpiScreen, heightScreen.toFloat()).toInt()
            }
        }

        when {
            // A null or empty cover hides the image. Otherwise Coil loads the URL from
            // AppUtil.getProductUrl into it, and nothing is loaded while the fragment is detached.
            chapter.coverImage == null || chapter.coverImage.isEmpty() -> {
                ivChapterCover?.visibility = View.GONE
            }
            context != null -> {
                ivChapterCover?.let {
                    val productUrl = AppUtil.getProductUrl(product!!, chapter)
                    Coil.imageLoader(it.context).enqueue(
                        ImageRequest.Builder(it.context)
                            .data(productUrl)
                            .target(it)
                            .build()
                    )
                }
            }
        }

        // This runs before setDownload attaches its listener, so checking the switch here starts
        // no download.
        if (state != null && state.state == DownloadStateEnum.ON_QUEUE) {
            sDownload!!.isChecked = true
        }

        // The rounded border is wrapped and tinted with the same theme background color that the
        // container below uses, so the two match.
        imBorder?.let {
            val color = Kite.color.get(
                Application.getInstance().appData.currentTheme.productsDetailColorBackGround
            )
            val border = Kite.drawable.get(R.drawable.shape_background_rounded_home)
            DrawableCompat.setTint(DrawableCompat.wrap(border), color)
            it.background = border
        }

        clContainerBackground!!.setBackgroundColor(
            Kite.color.get(
                Application.getInstance().appData.currentTheme.productsDetailColorBackGround
            )
        )

        this.setPlay(chapter)
        this.setFavorite()
        this.setDownload()
    }

    /**
     * Chooses the checked or unchecked list icon.
     */
    private fun imageFavorite(check: Boolean) {
        if (check)
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        else
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
    }

    /**
     * Stops the background download first. Then, off the main thread, it stops the player, deletes
     * the product's files and posts NOT_ON_QUEUE, and it closes the progress dialog back on Main.
     */
    private fun removeFiles(product: Product) {
        // The lookup passes sub-item id 0 instead of this chapter's id, so it is keyed by product,
        // catalog type, list and engine.
        val queueItem =
            DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                myProductListId,
                product.engine
            )

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing), false
        )

        // actionStop runs before the coroutine starts, so the download is stopped before its files
        // are removed.
        DownloadBackgroundService.actionStop(Application.getInstance(), queueItem.id)

        launch(Dispatchers.IO) {
            // para a execução do player se estiver tocando
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            // remove os capítulos/seções do item da lista de meus produtos
            MyProductSystemService.removeFilesByProduct(product)
            // Altera o status de fila de download do item na lista de meus produtos
            EventBus.getDefault()
                .post(
                    EventDownloadQueueItemStateChangedByCatalogId(
                        DownloadStateEnum.NOT_ON_QUEUE,
                        queueItem
                    )
                )

            // The dialog is UI, so it is dismissed on Main only after every IO step has finished.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    /**
     * Returns early with no chapter. If the customer is not logged in or has no access, the switch
     * is unchecked. With access, it is checked only for DOWNLOADED, and a null item or null state
     * leaves the switch as it was.
     */
    private fun updateForState(it: DownloadQueueItem?, productChapter: ProductChapter?) {
        productChapter ?: return

        when (CustomerHelper.isLogged()) {
            true -> {
                val canAccess = CustomerSystemService.canAccessProduct(product)
                when {
                    !canAccess.canAccess -> {
                        sDownload?.isChecked = false
                    }

                    //verifica se o item tem estado de download concluido
                    else -> {
                        when {
                            it?.state != null -> {
                                val state = it.state
                                sDownload?.isChecked =
                                    (state == DownloadStateEnum.DOWNLOADED)
                            }
                        }
                    }
                }
            }
            else -> {
                sDownload?.isChecked = false
            }

        }
    }

    //atualiza o progresso de download do capitulo
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        // A null event throws here, because it is forced with !!.
        val isDownloaded = (event!!.state == DownloadStateEnum.DOWNLOADED)

        // Current queue state for this chapter, fetched before the filter below. It keeps the
        // completion text and toast from showing while the chapter is still downloading.
        val queueItem =
            DownloadQueueSystemService.getByCatalogItem(
                product!!.catalogId,
                product!!.catalogType,
                productChapter!!.chapterId,
                myProductListId,
                product!!.engine
            )

        // The item is matched by the event's own catalog and chapter: a finished item is off the
        // queue by the time the event arrives here.
        if (event.queueItem.itemId != product!!.catalogId || event.queueItem.currentSubItemId != productChapter!!.chapterId) return

        val isNotDownloading = (queueItem.state != DownloadStateEnum.DOWNLOADING)

        try {
            sDownload?.apply {
                // ": ".plus(42).plus("%") is built first and then appended to the localized
                // prefix, so the label reads like "Downloading: 42%".
                this.text =
                    Kite.string.get(R.string.download_downloading) + ": ".plus(event.queueItem.progress)
                        .plus("%")

                // On completion the progress text is replaced and a short toast is shown through
                // the application context rather than the fragment's own context.
                if (isDownloaded && isNotDownloading) {
                    this.text = Kite.string.get(R.string.download_download_full)
                    Toast.makeText(
                        Application.getInstance() as Context,
                        Kite.string.get(R.string.local_notification_all_downloads_completed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (exc: Exception) {
            // Any exception raised while updating the switch is printed and swallowed, so this
            // handler does not pass it on.
            exc.printStackTrace()
        }
    }
}
