/*
 * Shows the details screen of one podcast episode: cover, title, date, synopsis, credits, a play
 * or preview action, a subscription or checkout offer, a favorite mark and a download switch.
 * newInstance stores the product, chapter and analytics references in the arguments, and
 * onGetArguments reads them back. onViewCreated then starts loadMoreInfoData and runs
 * chapterHolder. chapterHolder binds the views in handleText and finishes with setPlay,
 * setFavorite and setDownload, in that order, because each of those works on views bound there.
 * The download switch is driven from three places that share the ignoreDownloadSwitchChange flag:
 * the state read from the download queue, the user's taps, and EventBus progress events filtered
 * to this catalog id and chapter id. Removing a download stops the background job, deletes the
 * product's files on Dispatchers.IO and posts a NOT_ON_QUEUE event.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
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
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CurrencyUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each view field stays null until onViewCreated (btShare) or handleText (the rest) binds it, so
 * the ?. calls on them do nothing if reached earlier.
 */
class ProductDetailsPodcastEpisodeFragment : BackStackFragment() {
    // region Bind Views
    private var btShare: ImageButton? = null
    private var clContainer: ConstraintLayout? = null
    private var clAccess: ConstraintLayout? = null
    private var clSubscribe: ConstraintLayout? = null
    private var btSubscribe: Button? = null
    private var ivChapterCover: ImageView? = null
    private var imBorder: ImageView? = null
    private var btPlay: ConstraintLayout? = null
    private var txPlay: TextView? = null
    private var rlContentDownload: RelativeLayout? = null
    private var sDownload: SwitchMaterial? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvDuration: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvExclusiveProductPrice: TextView? = null
    private var tvChapterDate: TextView? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var vReadMore: View? = null
    private var tvReadLess: TextView? = null
    private var tvProductAvailability: TextView? = null
    private var btFavorite: ConstraintLayout? = null
    private var imFavorite: ImageView? = null
    // endregion

    // region Bundle
    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    /**
     * Scopes the download queue lookups, the download request, openProduct and the favorite check
     * to one list; it is 0 when the argument is absent, because Bundle.getLong defaults to 0.
     */
    private var myProductListId: Long = 0
    private var productDetailsTab: ProductDetailsTabEnum? = null
    /**
     * Passed to openProduct in the licence-only and default branches of setPlay; the exclusive
     * branch passes -1 instead.
     */
    private var position = 0
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    // endregion

    // region Environment
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    /**
     * imageFavorite picks between this icon and the checked one, depending on whether
     * MyProductRepository has the catalog id in myProductListId.
     */
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new
    // endregion

    override fun onGetArguments(arguments: Bundle) {
        // Reads the same keys that newInstance writes; getLong and getInt return 0 for a missing
        // key, while the parcelables stay null.
        product = BundleCompat.getParcelable(arguments, "product", Product::class.java)
        productChapter = BundleCompat.getParcelable(arguments, "productChapter", ProductChapter::class.java)
        refScreen = BundleCompat.getParcelable(arguments, "refScreen", ReferenceScreen::class.java)
        refSearch = BundleCompat.getParcelable(arguments, "refSearch", ReferenceSearch::class.java)
        myProductListId = arguments.getLong("myProductListId")
        position = arguments.getInt("position")
    }

    override fun getFragmentLayout(): Int = R.layout.list_item_product_more_podcast_details

    /**
     * With a product titled "Tech Talk" this gives "Produto (Tech Talk)"; the same name goes into
     * every ReferenceScreen built for analytics below.
     */
    override fun getScreenNameForAnalytics(): String = if (product == null) "Produto" else "Produto (${product?.title})"

    override fun getScreenTypeForAnalytics(): String = "product"

    override fun registerForEventBus(): Boolean {
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar("")

        setHasOptionsMenu(true)

        showToolbarBackButton(true)

        btShare = view.findViewById<View>(R.id.btShare) as ImageButton


        // Shares the current product and chapter together, using the context from the moment of
        // the click.
        btShare?.setOnClickListener {
            Utils.shareChapter(context, product, productChapter)
        }

        // Runs concurrently with chapterHolder; its network result reaches the views later, on the
        // main thread.
        loadMoreInfoData(view)

        chapterHolder(view)

        // Called only after chapterHolder has filled every view synchronously.
        showContentView()

    }

    /**
     * Fetches the podcast info on Dispatchers.IO through the fragment's CoroutineScope, and does
     * nothing if product is null. Only when response.success is true does it switch to Main to
     * bind btMoreInfo, show it and attach a listener that shows the fetched info. On failure the
     * button keeps its layout visibility.
     */
    private fun loadMoreInfoData(view : View){
        (this as CoroutineScope).launch(Dispatchers.IO){
            product?.let { product ->
                val podcastInfo = ProductSystemService.getPodcastInfoByCatalogId(product.catalogId)

                if (podcastInfo.response.success) {
                    withContext(Dispatchers.Main){
                        // btMoreInfo is bound here and nowhere else, so handleText's own
                        // btMoreInfo calls only take effect if this block has already run.
                        btMoreInfo = view.findViewById(R.id.btMoreInfo)
                        btMoreInfo?.visibility = View.VISIBLE
                        btMoreInfo?.setOnClickListener {
                            val context = it.context
                            UIUtil.showMoreInfoMessage(context, podcastInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound asynchronously by loadMoreInfoData rather than in handleText like the other views.
     */
    private var btMoreInfo: ConstraintLayout? = null

    /**
     * While true, the download switch listener returns at once. It is raised around every
     * isChecked change made by code after the listener is attached, so those changes neither start
     * a download nor open the remove dialog.
     */
    private var ignoreDownloadSwitchChange = false

    /**
     * The favorite button is always hidden here, although handleText still sets its icon through
     * imageFavorite.
     */
    private fun setFavorite() {
        btFavorite?.visibility = View.GONE

    }

    private fun startProductDownload(chapter: ProductChapter?) {
        // Returns without doing anything when the fragment is detached, because requireContext
        // below would throw.
        context ?: return

        chapter ?: return

        // The label shows the downloading text before the request is made;
        // onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId later replaces it with
        // percentages.
        sDownload?.text = Kite.string[R.string.download_downloading]

        // Requires product to be non-null. Only the given chapter is downloaded, under the
        // "Chapter" scope and the current list id, and the analytics references describe this
        // screen.
        DownloadSystemService.download(
            requireContext(),
            product!!,
            chapter.chapterId,
            "Chapter",
            myProductListId,
            ReferenceAction("product", "Produto (${product?.title ?: ""})"),
            refScreen,
            null,
            ReferenceAction("product-download", "pricing-page"),
            ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
            null
        )
    }


    /**
     * Reads the queue item for this exact catalog item, chapter, list and engine, and syncs the
     * switch to it through updateForState before the listener exists. It then attaches the
     * listener, and finally sets the switch and its label from whether the item is DOWNLOADED,
     * with the flag raised. The result here is used without a null check, so getByCatalogItem must
     * return an item even when nothing is queued.
     */
    private fun setDownload() {
        val queueItem = DownloadQueueSystemService.getByCatalogItem(
            product!!.catalogId,
            product!!.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product!!.engine
        )
        val isDownloaded = queueItem.state === DownloadStateEnum.DOWNLOADED

        // Runs before setOnCheckedChangeListener, so the isChecked changes it makes trigger no
        // listener at all.
        updateForState(queueItem, productChapter)

        sDownload?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (ignoreDownloadSwitchChange) return@setOnCheckedChangeListener
            if (isChecked) {
                // The download permission is checked at tap time, not when the screen opens, so it
                // reflects the customer's current state.
                val checkProductDownloadResult = CustomerSystemService.canDownloadProduct(product)

                if (checkProductDownloadResult.canDownload) {
                    buttonView.text = Kite.string[R.string.download_download_full]
                    startProductDownload(productChapter)
                } else {
                    // Setting isChecked to false from inside the listener calls it again with
                    // isChecked false; the flag makes that call return without showing the
                    // remove dialog.
                    ignoreDownloadSwitchChange = true
                    buttonView.isChecked = false
                    ignoreDownloadSwitchChange = false

                    // The switch is already back to unchecked; the subscription screen opens only
                    // when the environment asks for it.
                    if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                        AppUtil.goToSubscription(
                            context,
                            product,
                            ReferenceAction("product-download", "pricing-page"),
                            ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)
                        )
                    }
                }
            } else {
                // The label drops to the half state before the dialog is answered; only the
                // positive choice runs removeFiles.
                buttonView.text = Kite.string[R.string.download_download_half]

                showRemoveThisFileDialog()
            }
        }

        // This isChecked change happens after the listener is attached, so the flag makes the
        // listener ignore it.
        if (sDownload != null) {
            // update
            ignoreDownloadSwitchChange = true
            sDownload!!.isChecked = isDownloaded
            ignoreDownloadSwitchChange = false
            // The label follows the final checked state: DOWNLOADED shows the full text, and every
            // other state shows the half text.
            if (sDownload!!.isChecked){
                sDownload!!.text = Kite.string[R.string.download_download_full]
            }else{
                sDownload!!.text = Kite.string[R.string.download_download_half]
            }
        }

        val canAccessProductResult = CustomerSystemService.canAccessProduct(product)

        // The download row is hidden only when both hold: the environment does not show downloads
        // to customers without access, and this customer cannot access the product.
        if (!EnvironmentUtil.showDownloadWhenCannotAccess() && !canAccessProductResult.canAccess) {
            sDownload?.visibility = View.GONE

            rlContentDownload?.visibility = View.GONE
        }
    }

    /**
     * The positive choice runs removeFiles on the product, which must still be non-null then; the
     * negative choice leaves everything as it is.
     */
    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(
            requireContext(),
            Kite.string[R.string.remove_this_download],
            Kite.string[R.string.confirm_remove],
            Kite.string[R.string.remove],
            Kite.string[R.string.dont_remove],
            { removeFiles(product!!) }
        )
    }

    /**
     * Chooses among three setups: licence-only apps, exclusive products, and everything else. Each
     * sets the play label, the play click and the subscribe button. For example, a non-exclusive
     * product needing preview with no active subscription gets the preview label, a tinted
     * subscribe button leading to the subscription screen, and a play click that opens the
     * preview.
     */
    private fun setPlay() {
        val product = product ?: return

        val canAccessProductResult = CustomerSystemService.canAccessProduct(product)
        val needUsePreview = CustomerHelper.needUsePreview(product)
        // An exclusive product is a podcast sold per customer that this customer cannot access
        // yet; inflaterAccess uses the same formula, so both must change together.
        val exclusiveProduct = ProductHelper.isPodcastType(product) && product.businessModelCustomerSale && !canAccessProductResult.canAccess

        if (EnvironmentUtil.isLicenceOnlyApp()) {
            if (canAccessProductResult.canAccess) {
                txPlay?.text = Kite.string[R.string.product_details_listen]

                btPlay?.setOnClickListener { v ->
                    AppUtil.openProduct(
                        v.context,
                        product,
                        position,
                        false,
                        myProductListId,
                        true,
                        "Details",
                        ReferenceAction("product", "Produto (${product.title ?: ""})"),
                        refScreen,
                        null,
                        ReferenceAction("product-cta", "pricing-page"),
                        ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                        null
                    )
                }

                btSubscribe?.visibility = View.GONE
            } else {
                // In a licence-only app without access, both play and subscribe are hidden, so the
                // screen offers no way to listen or buy.
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
            }
        } else if (exclusiveProduct) {
            // Stays 0 when the product has no suggested plans, and that 0 is what the checkout
            // click receives.
            var planId = 0L

            if (needUsePreview) {
                // With preview needed, a sample audio gives the short preview label; without one
                // the play button is hidden, but it still gets the click listener below.
                val useShortText = showButtonPreviewListen(product)

                if (useShortText) {
                    txPlay?.text = Kite.string[R.string.product_details_listen_preview_short]
                } else {
                    btPlay?.visibility = View.GONE
                }
            } else {
                txPlay?.text = Kite.string[R.string.product_details_listen]

                btSubscribe?.visibility = View.GONE
            }

            btPlay?.setOnClickListener { v ->
                AppUtil.openProduct(
                    v.context,
                    product,
                    -1,
                    needUsePreview,
                    myProductListId,
                    true,
                    "Details",
                    ReferenceAction("product", "Produto (${product.title ?: ""})"),
                    refScreen,
                    null,
                    ReferenceAction("product-cta", "pricing-page"),
                    ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                    null
                )
            }

            // Only the first suggested plan is priced and used for checkout.
            if (product.suggestedPlans.size > 0) {
                tvExclusiveProductPrice?.visibility = View.VISIBLE

                val plan = product.suggestedPlans[0]

                planId = plan.planId
                val currencyId = plan.currency
                val currencySymbol = CurrencyUtils.getCurrencySymbol(currencyId)
                val trialPeriod = plan.trialPeriod

                // With trialPeriod 7 the trial string receives 7, the currency symbol and
                // plan.price; with 0 or less the plain string receives only the symbol and price.
                if (trialPeriod > 0) {
                    tvExclusiveProductPrice?.text = Kite.string.get(
                        R.string.exclusive_product_price_with_trial, trialPeriod, currencySymbol, plan.price
                    )
                } else {
                    tvExclusiveProductPrice?.text = Kite.string.get(
                        R.string.exclusive_product_price, currencySymbol, plan.price
                    )
                }
            } else {
                tvExclusiveProductPrice?.visibility = View.GONE
            }

            clSubscribe?.visibility = View.VISIBLE

            btSubscribe?.setTextColor(
                Kite.color[Application.instance.appData.currentTheme.buttonTextColor]
            )

            btSubscribe?.let {
                ViewCompat.setBackgroundTintList(
                    it,
                    ColorStateList.valueOf(
                        Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]
                    )
                )
            }

            // Copies planId into a val for the click listener, taken after the plan branch has set
            // it.
            val finalPlanId = planId

            btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AppUtil.gotoCheckoutByPlan(
                        v.context, finalPlanId,
                        ReferenceAction("product", "Produto (${product.title ?: ""})"),
                        refScreen,
                        ReferenceAction("product-cta", "pricing-page"),
                        ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)
                    )
                }
            })
        } else {
            // The subscribe button is kept in the preview case and hidden in the full-access case;
            // further down it is hidden again whenever a subscription is active.
            if (needUsePreview) {
                txPlay?.text = Kite.string[R.string.product_details_listen_preview]
            } else {
                txPlay?.text = Kite.string[R.string.product_details_listen]

                btSubscribe?.visibility = View.GONE
            }

            btPlay?.setOnClickListener { v ->
                AppUtil.openProduct(
                    v.context,
                    product,
                    position,
                    needUsePreview,
                    myProductListId,
                    true,
                    "Details",
                    ReferenceAction("product", "Produto (${product.title ?: ""})"),
                    refScreen,
                    null,
                    ReferenceAction("product-cta", "pricing-page"),
                    ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                    null
                )
            }

            if (CustomerHelper.subscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.setTextColor(
                    Kite.color[Application.instance.appData.currentTheme.buttonTextColor]
                )

                // The button's text and background tint both come from the current app theme, the
                // same as in the exclusive branch.
                btSubscribe?.let {
                    ViewCompat.setBackgroundTintList(
                        it,
                        ColorStateList.valueOf(
                            Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]
                        )
                    )
                }

                btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(
                            v.context,
                            product,
                            ReferenceAction("product-cta", "pricing-page"),
                            ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)
                        )
                    }
                })
            }
        }
    }

    /**
     * Does nothing without a product, but when a product is present it requires productChapter,
     * which it dereferences with !!. It fetches the chapter's queue item and hands the whole view
     * setup to handleText.
     */
    private fun chapterHolder(view: View) {
        if (product == null) {
            return
        }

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
     * Binds the views, fills the texts, the cover and the access header, applies theme colors, and
     * then runs setPlay, setFavorite and setDownload. Those three depend on the fields bound here,
     * so they must stay last. The queueItem argument only affects the ON_QUEUE check near the end.
     */
    private fun handleText(chapter: ProductChapter, view: View, queueItem: DownloadQueueItem?) {
        clAccess = view.findViewById(R.id.clAccess)

        clAccess?.let {
            // The access header is added before any other view is bound, and its layout depends on
            // the same access checks as setPlay.
            inflaterAccess(it)
        }

        clContainer = view.findViewById(R.id.clContainer)
        clSubscribe = view.findViewById(R.id.clSubscribe)
        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        tvDuration = view.findViewById(R.id.tvDuration)
        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)
        tvExclusiveProductPrice = view.findViewById(R.id.tvExclusiveProductPrice)
        imBorder = view.findViewById(R.id.imBorder)
        btPlay = view.findViewById(R.id.btPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)
        // Queries the repository synchronously on the calling thread; product must be non-null
        // here.
        val check = MyProductRepository.hasByCatalogIdAndListId(product?.catalogId!!, myProductListId)
        imageFavorite(check)
        tvProductAvailability = view.findViewById(R.id.tvProductAvailability)
        btSubscribe = view.findViewById(R.id.btSubscribe)
        tvChapterSynopsis = view.findViewById(R.id.tvSynopsis)
        tvReadLess = view.findViewById(R.id.tvReadLess)
        vReadMore = view.findViewById(R.id.vReadMore)
        // Requires the synopsis, read-less and read-more views to all exist in the layout, since
        // each is passed with !!.
        UtilKotlin.synopsisView(
            tvChapterSynopsis!!,
            tvReadLess!!, productChapter!!.synopsis, vReadMore!!
        )

        rlContentDownload = view.findViewById(R.id.contentDownload)
        sDownload = view.findViewById(R.id.sDownload)

        tvAuthor?.text = product?.author
        tvPublisher?.text = product?.publisher
        tvNarrator?.text = product?.narrator

        // A duration of 0 or less hides the duration with INVISIBLE, so it keeps its space in the
        // layout, while the availability text below is GONE.
        if (chapter.duration > 0) {
            val formattedDuration = UIUtil.getFormattedDuration(chapter.duration)

            tvDuration?.text = formattedDuration
        } else {
            tvDuration?.visibility = View.INVISIBLE
        }

        tvProductAvailability?.visibility = View.GONE

        // Fetches the podcast info again, synchronously, in addition to loadMoreInfoData's IO
        // fetch.
        val podcastInfo = ProductSystemService.getPodcastInfoByCatalogId(product!!.catalogId)

        if (podcastInfo.response.success) {
            btMoreInfo?.setOnClickListener{
                val context = it.context
                UIUtil.showMoreInfoMessage(context, podcastInfo)
            }
            btMoreInfo?.visibility = View.VISIBLE
        }

        tvChapterTitle?.text = chapter.title
        tvChapterTitle?.contentDescription = chapter.title

        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

        // DateFormat.getDateInstance is only declared to return a DateFormat, so the year widening
        // is applied only when the locale gives a SimpleDateFormat; otherwise, or for an episode
        // without a date, tvChapterDate keeps its layout text and no date is shown.
        if (dateFormat is SimpleDateFormat && chapter.pubDate != null) {
            val sdf = dateFormat

            var pattern = sdf.toPattern()

            // Widens a two-digit year: for example, the short pattern M/d/yy becomes M/d/yyyy, so
            // a date prints with a four-digit year.
            pattern = pattern.replace("yy", "yyyy")

            sdf.applyPattern(pattern)

            val finalDate = sdf.format(chapter.pubDate)

            tvChapterDate?.text = sdf.format(chapter.pubDate)
        }

        val synopsis = chapter.synopsis

        if (synopsis != null && synopsis.isNotEmpty()) {
            tvChapterSynopsis?.visibility = View.VISIBLE
        } else {
            tvChapterSynopsis?.visibility = View.GONE
        }

        val coverImageUrl = chapter.coverImage

        // The non-empty coverImage only decides whether a cover is shown; the URL that Coil loads
        // comes from AppUtil.getProductUrl.
        if (coverImageUrl != null && coverImageUrl.isNotEmpty() && context != null) {
            ivChapterCover?.let { v ->
                val url = AppUtil.getProductUrl(product!!, chapter)

                val request = ImageRequest.Builder(v.context)
                    .data(url)
                    .target(v)
                    .build()
                // Coil loads the image asynchronously into the ImageView given as the target.
                Coil.imageLoader(v.context).enqueue(request)
            }
        } else {
            ivChapterCover?.visibility = View.GONE
        }

        // Checks the switch for a queued item before setDownload runs; setDownload later sets the
        // switch again from the DOWNLOADED state, with the flag raised.
        if (queueItem != null) {
            if (queueItem.state === DownloadStateEnum.ON_QUEUE) {
                sDownload?.isChecked = true
            }
        }
        if (imBorder != null) {
            val productDetailsSeparatorLineDark = Kite.color[Application.instance.appData.currentTheme.productsDetailColorBackGround]
            val drawable = Kite.drawable[R.drawable.shape_background_rounded_home]

            // Tints a wrapped copy of the rounded background with the theme's detail color before
            // giving it to imBorder.
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), productDetailsSeparatorLineDark)
            imBorder?.background = drawable
        }
        clContainer?.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.productsDetailColorBackGround])
        setPlay()
        setFavorite()
        setDownload()
    }

    /**
     * Shows the check icon when the product is in the list, and the add icon otherwise.
     */
    private fun imageFavorite(check: Boolean) {
        if (check) {
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * Shows a progress dialog and stops the background download of the product's queue item on the
     * calling thread. On Dispatchers.IO it then stops playback, removes the files and posts a
     * NOT_ON_QUEUE event. The dialog is hidden on Main only after all of that work has run.
     */
    private fun removeFiles(product: Product) {
        // Remove every downloaded file of the product

        val queueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            myProductListId,
            product.engine
        )

        UIUtil.showProgressDialog(
            context,
            Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_progress_processing],
            false
        )

        DownloadBackgroundService.actionStop(Application.instance, queueItem.id)

        (this@ProductDetailsPodcastEpisodeFragment as CoroutineScope).launch(Dispatchers.IO) {

            // Playback of this catalog item is stopped, if it is playing, before its files are
            // removed.
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            MyProductSystemService.removeFilesByProduct(product)

            // Posted from the IO thread; EventBus delivers it on the main thread to subscribers
            // declared with ThreadMode.MAIN.
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE, queueItem
                )
            )

            // Back to main thread

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    /**
     * Unchecks the switch when nobody is logged in or the customer cannot access the product. With
     * access, a known state checks it only for DOWNLOADED. A null item or a null state leaves the
     * switch unchanged. A null chapter returns before any check.
     */
    private fun updateForState(downloadQueueItem: DownloadQueueItem?, chapter: ProductChapter?) {
        if (chapter == null) {
            return
        }

        val isLogged = CustomerHelper.isLogged()

        if (isLogged) {
            val canAccessProductResult = CustomerSystemService.canAccessProduct(product)

            if (canAccessProductResult.canAccess) {
                if (downloadQueueItem != null) {
                    val state = downloadQueueItem.state

                    if (state != null) {
                        sDownload?.isChecked = state === DownloadStateEnum.DOWNLOADED
                    }
                }
            } else {
                sDownload?.isChecked = false
            }
        } else {
            sDownload?.isChecked = false
        }
    }

    /**
     * True whenever sampleAudio is anything other than the empty string; setPlay uses it to choose
     * between the short preview label and hiding play.
     */
    private fun showButtonPreviewListen(product: Product): Boolean {
        return product.sampleAudio != ""
    }

    /**
     * Appends exactly one of three header layouts to the given container. The exclusive header
     * takes precedence over the preview header, and the can-access header is the fallback.
     * Inflating with attachToRoot false and then calling addView keeps the layout params that the
     * container produced.
     */
    fun inflaterAccess(layout: ConstraintLayout) {
        if (product == null) {
            return
        }

        val needUsePreview = CustomerHelper.needUsePreview(product)
        val exclusiveProduct =
            ProductHelper.isPodcastType(product) && product!!.businessModelCustomerSale && !CustomerSystemService.canAccessProduct(
                product
            ).canAccess

        if (exclusiveProduct) {
            layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_exclusive_product,
                    layout,
                    false
                )
            )
        } else if (needUsePreview) {
            layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_cannot_access,
                    layout,
                    false
                )
            )
        } else {
            layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_can_access,
                    layout,
                    false
                )
            )
        }
    }

    /**
     * Runs on the main thread, so it can update the switch directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        // The item is matched by the event's own catalog and chapter: a finished item is off the
        // queue by the time the event arrives here.
        if (event == null || event.queueItem.itemId != product?.catalogId || event.queueItem.currentSubItemId != productChapter?.chapterId) return

        val downloaded: Boolean

        downloaded = event.state === DownloadStateEnum.DOWNLOADED

        try {
            if (sDownload != null) {
                // With progress 42 the label reads the downloading string followed by ": 42%"; a
                // DOWNLOADED event replaces it at once with the full text.
                sDownload?.text = "${Kite.string[R.string.download_downloading]}: ${event?.queueItem?.progress}%"

                if (downloaded) {
                    sDownload?.text = Kite.string[R.string.download_download_full]

                    // The toast uses the application context, so it does not depend on this
                    // fragment still being attached.
                    Toast.makeText(Application.instance, Kite.string[R.string.local_notification_all_downloads_completed], Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } catch (ex: Exception) {
            // Any exception during the update is printed and swallowed, so a failed label update
            // does not stop the event delivery.
            ex.printStackTrace()
        }
    }


    companion object {
        /**
         * The product, chapter and references go in the fragment arguments, so a fragment that the
         * system recreates reads them again in onGetArguments.
         */
        fun newInstance(
            product: Product, productChapter: ProductChapter,
            refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long,
            position: Int
        ): ProductDetailsPodcastEpisodeFragment {
            // productDetailsTab is set directly on the new instance, while everything read in
            // onGetArguments goes into the arguments bundle.
            val fragment = ProductDetailsPodcastEpisodeFragment()

            fragment.productDetailsTab = ProductDetailsTabEnum.MORE_INFO
            fragment.arguments = Bundle().apply {
                putParcelable("product", product)
                putParcelable("productChapter", productChapter)
                putParcelable("refScreen", refScreen)
                putParcelable("refSearch", refSearch)
                putLong("myProductListId", myProductListId)
                putInt("position", position)
            }

            return fragment
        }
    }
}
