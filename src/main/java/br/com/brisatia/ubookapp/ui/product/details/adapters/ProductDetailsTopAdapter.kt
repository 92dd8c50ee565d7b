/*
 * Builds the top part of a product details screen as a RecyclerView adapter. Each entry in
 * listData gives a view type, which selects a header, synopsis or exchange-product holder, or an
 * empty placeholder. Holders set most of their fixed state in init blocks from the adapter's
 * product, listId and license flag. onBindViewHolder fills the header's texts, play and subscribe
 * buttons and favorite toggle, and the synopsis. The header holder's init calls inflaterAccess to
 * add one of four access layouts into rlButton before its button views are looked up. A favorite
 * toggle flips the icon at once, posts an EventFavorite, then adds or removes the product on the
 * IO dispatcher through the adapter's own coroutine scope.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CurrencyUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * listData controls both the item count and each row's view type, and product is the single
 * product every row describes. context may be null, so every use of it is guarded, and
 * hasInBundleDigitalLicenses stays mutable through its setter. Implementing CoroutineScope lets
 * the holders and the favorite handlers call launch directly on the adapter.
 */
class ProductDetailsTopAdapter(private val context: Context?, private var listData: ArrayList<ProductDetailsDataItem>?, private val product: Product, private var hasInBundleDigitalLicenses: Boolean, private val listId: Long, private val refAction: ReferenceAction?, private val refScreen: ReferenceScreen?, private val refActionForSubscription: ReferenceAction?, private val refScreenForSubscription: ReferenceScreen?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    private var listener: ProductDetailsAdapterListener? = null
    /**
     * Coroutines launched without an explicit dispatcher run on the main thread, so the favorite
     * handlers pass Dispatchers.IO themselves for their blocking work.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * changeImageFavorite uses this icon when the product is in the list and the next one when it
     * is not.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new


    /**
     * Maps the view type to a holder by comparing it with ProductDetailsDataTypeEnum ordinals, so
     * row types must be stored as those ordinals. Any unknown type gets an empty placeholder
     * instead of an exception.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == ProductDetailsDataTypeEnum.TOP.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(getLayoutForTopProductDetails(), parent, false)
                ProductDetailsTopViewHolder(view)
            }
            viewType == ProductDetailsDataTypeEnum.SYNOPSIS.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(getLayoutForSynopsis(), parent, false)
                SynopsisViewHolder(view)
            }
            viewType == ProductDetailsDataTypeEnum.EXCHANGE_PRODUCT.ordinal -> {
                // The exchange row only gets real content when the environment supports digital
                // licenses and the product is not a series; otherwise it collapses to the empty
                // layout.
                if (EnvironmentUtil.hasDigitalLicenses() && !product.isSerie) {
                    inflateLayoutForExchangeProduct(parent, viewType, context)
                } else {
                    val v = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
                    EmptyViewHolder(v)
                }
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
                EmptyViewHolder(v)
            }
        }
    }

    /**
     * The flag is only read when a holder is created (holder choice, header init, exchange init),
     * so holders that already exist keep the value they saw when they were built.
     */
    fun setHasInBundleDigitalLicenses(value: Boolean) {
        hasInBundleDigitalLicenses = value
    }

    /**
     * Checked in priority order. Bundle licenses, or a product the customer already bought, get
     * the full exchange card. Otherwise an exchange-eligible customer who holds bundle licenses
     * gets the choose button. Everyone else gets an empty row. For example, with the flag false
     * and catalogId in purchasedLicenses, the card is shown and its init takes the
     * already-licensed branch.
     */
    private fun inflateLayoutForExchangeProduct(parent: ViewGroup, viewType: Int, context: Context?): RecyclerView.ViewHolder {
        return if (hasInBundleDigitalLicenses || ApplicationCore.shared().customer.purchasedLicenses.contains(product.catalogId)) {
            val view = LayoutInflater.from(parent.context).inflate(getLayoutForExchangeProduct(), parent, false)
            ExchangeProductViewHolder(view)
        } else if (showExchangeButtonLayout()) {
            val view = LayoutInflater.from(parent.context).inflate(getLayoutForExchangeProductButton(), parent, false)
            ChooseProductViewHolder(view)
        } else {
           val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
           EmptyViewHolder(view)
        }
    }

    /**
     * Each bind sets the click listener again, replacing the previous one. imFavorite is
     * force-unwrapped at click time, so any layout that has btFavorite must also contain
     * imFavorite.
     */
    private fun setMyProductButtonChecked(viewHolder: ProductDetailsTopViewHolder) {
        viewHolder.btFavorite?.setOnClickListener {
            onFavoriteCheckedChanged(viewHolder.imFavorite!!)
        }
    }

    /**
     * Both conditions must hold: the customer service must allow exchanging this product, and the
     * customer must have at least one bundle digital license. An empty license list returns false.
     */
    private fun showExchangeButtonLayout(): Boolean {
        if (!CustomerSystemService.canExchangeProduct(product)) return false
        val listOfBundleLicenses = ApplicationCore.shared().customer.bundleDigitalLicenses
        return listOfBundleLicenses.isNotEmpty()
    }

    private fun checkProductAsFavorite(viewHolder: ProductDetailsTopViewHolder) {
        setMyProductButtonChecked(viewHolder)
    }

    /**
     * Membership is checked in the repository for this catalogId and listId, so the same product
     * can be favorited separately in different lists. The icon changes at once, before the
     * background add or remove finishes. EventFavorite(true) is posted in both directions, so
     * listeners only learn that something changed.
     */
    private fun onFavoriteCheckedChanged(imageView: ImageView) {
        if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {
            onRemoveFavorite(product)
            changeImageFavorite(imageView, false)
        } else {
            onAddFavorite(product)
            changeImageFavorite(imageView, true)
        }
        EventBus.getDefault().post(EventFavorite(true))
    }

    /**
     * On the IO dispatcher, the analytics add-to-list event is recorded first, then the product is
     * added to the list with the current customer token.
     */
    private fun onAddFavorite(product: Product) {
        launch(Dispatchers.IO) {
            val referenceProduct = ReferenceProduct(product.catalogId,product.catalogType,product.title,product.analyticsCategoryName,product.analyticsSubcategoryName)
            AppEvents.onAddToList(referenceProduct)

            val data = MyProductSystemService.add(product.catalogId, listId, CustomerHelper.getToken())
            withContext(Dispatchers.Main) {
                data
            }
        }
    }

    /**
     * Removal also stops playback if this product is currently playing. It then looks up this
     * product's download queue entry and asks the background download service to stop it, so
     * nothing keeps playing or downloading after the item leaves the list.
     */
    private fun onRemoveFavorite(product: Product) {
        launch(Dispatchers.IO) {
            val referenceProduct = ReferenceProduct(product.catalogId,product.catalogType,product.title,product.analyticsCategoryName,product.analyticsSubcategoryName)
            AppEvents.onRemoveFromList(referenceProduct)

            val data = MyProductSystemService.remove(product.catalogId, listId, CustomerHelper.getToken())

            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            val download = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)
            DownloadBackgroundService.actionStop(Application.instance, download.id)

            withContext(Dispatchers.Main) {
                data
            }
        }
    }

    private fun changeImageFavorite(imageView: ImageView, isFavorite: Boolean) {
        if (isFavorite) {
            imageView.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imageView.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * Only the header and synopsis rows are bound here. Exchange, choose-product and empty holders
     * are set up entirely in their constructors, so binding them again changes nothing.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == ProductDetailsDataTypeEnum.TOP.ordinal) {
            productDetailsTop(viewHolder as ProductDetailsTopViewHolder)
            checkProductAsFavorite(viewHolder)
        } else if (viewType == ProductDetailsDataTypeEnum.SYNOPSIS.ordinal) {
            synopsisHolder(viewHolder as SynopsisViewHolder)
        }
    }

    /**
     * Picks one of three button setups. A licence-only app shows a single listen or read button,
     * or none when the product cannot be accessed. An exclusive podcast sold to customers the user
     * cannot access gets short labels plus a priced subscribe section. Every other product gets
     * long labels, and the subscribe button only appears without an active subscription.
     */
    private fun productDetailsTop(holder: ProductDetailsTopViewHolder) {
        val canAccessData = CustomerSystemService.canAccessProduct(product)

        val needUsePreview = CustomerHelper.needUsePreview(product)
        // A product is exclusive only when it is a podcast, sold under the customer-sale model,
        // and not accessible to the current customer.
        val isExclusiveProduct = ProductHelper.isPodcastType(product) && product.businessModelCustomerSale && !canAccessData.canAccess

        holder.imPoint?.setColorFilter(Kite.color.get(R.color.colorPrimary))
        // The rounded shape is tinted with the current theme's details background color before it
        // becomes the border's background.
        holder.imBorder?.apply {
            val color = Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            val drawable = Kite.drawable.get(R.drawable.shape_background_rounded_home)
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), color)
            background = drawable
        }

        holder.tvTitle?.text = product.title
        holder.tvSubTitle?.text = UtilKotlin.descriptionContextSecondType(product)

        val duration = product.duration
        // A duration of zero hides the duration label instead of showing a zero time.
        if (duration != 0) {
            val formattedDuration = UIUtil.getFormattedDuration(duration)
            holder.tvDuration?.text  = formattedDuration
            holder.tvDuration?.visibility = View.VISIBLE
        } else {
            holder.tvDuration?.visibility = View.GONE
        }

        // The availability text takes the number of days until expireDate, as computed by
        // Utils.getNumberOfDays.
        if (product.notifyExpiration) {
            holder.tvProductAvailability?.text = Kite.string.get(R.string.product_availability_text, Utils.getNumberOfDays(product.expireDate))
            holder.tvProductAvailability?.visibility = View.VISIBLE
        } else {
            holder.tvProductAvailability?.visibility = View.GONE
        }

        // Runs after the duration block, so for ebooks and podcasts it hides the duration and the
        // separator point even when a duration was just shown.
        if (UtilKotlin.isEbookType(product) ||
                ProductHelper.isPodcastType(product)) {
            holder.imPoint?.visibility = View.INVISIBLE
            holder.tvDuration?.visibility = View.GONE
        }

        // In a licence-only app the product opens with preview false, and the subscribe button is
        // always hidden. Without access, the play button is hidden as well.
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            if (canAccessData.canAccess) {
                // Media type "listen" keeps the play icon. Every other type is treated as reading
                // and hides the icon.
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                    holder.imPlay?.visibility = View.GONE
                }
                holder.btPlay?.setOnClickListener {
                    AppUtil.openProduct(it.context, product, -1, false, listId, true,"Details",refAction,refScreen,null, refActionForSubscription,refScreenForSubscription,null)
                }
                holder.btSubscribe?.visibility = View.GONE
            } else {
                holder.btSubscribe?.visibility = View.GONE
                holder.btPlay?.visibility = View.GONE
            }
        } else if (isExclusiveProduct) {
            // Holds the plan id passed to the subscription screen. It stays 0 when the product has
            // no suggested plans.
            var ref = 0L
            when {
                ProductHelper.getProductMediaType(product) == "listen" -> {
                    // When a preview is needed but none exists, the listen path hides the whole
                    // play button, while the read path below hides only its label.
                    if (needUsePreview) {
                        if (showButtonPreviewListen(product)) {
                            holder.txPlay?.text = Kite.string.get(R.string.product_details_listen_preview_short)
                        } else {
                            holder.btPlay?.visibility = View.GONE
                        }
                    } else {
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                        // A listener with full access has no reason to subscribe, so the subscribe
                        // button is hidden in that case.
                        holder.btSubscribe?.visibility = View.GONE
                    }
                }
                else -> {
                    if (needUsePreview) {
                        if (showButtonPreviewRead(product)) {
                            holder.txPlay?.text = Kite.string.get(R.string.product_details_read_preview_short)
                        } else {
                            holder.txPlay?.visibility = View.GONE
                        }
                    } else {
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                    }

                    holder.imPlay?.visibility = View.GONE
                }
            }

            // needUsePreview is passed through, so customers without full access open the preview,
            // not the full product.
            holder.btPlay?.setOnClickListener {
                AppUtil.openProduct(it.context, product, -1, needUsePreview, listId, true,"Details",refAction,refScreen,null, refActionForSubscription,refScreenForSubscription,null)
            }

            // Only the first suggested plan is used. A positive trialPeriod picks the string that
            // also takes the trial length. For example, trialPeriod 7 formats with 7, the currency
            // symbol and the price; with trialPeriod 0 only the symbol and price are formatted.
            if (product.suggestedPlans.size > 0) {
                holder.tvExclusiveProductPrice?.visibility = View.VISIBLE
                val plan = product.suggestedPlans[0]
                ref = plan.planId
                val currency = plan.currency
                val currencySymbol = CurrencyUtils.getCurrencySymbol(currency)
                if (plan.trialPeriod > 0) {
                    holder.tvExclusiveProductPrice?.text = Kite.string.get(R.string.exclusive_product_price_with_trial, plan.trialPeriod, currencySymbol, plan.price)
                } else {
                    holder.tvExclusiveProductPrice?.text = Kite.string.get(R.string.exclusive_product_price, currencySymbol, plan.price)
                }
            } else {
                holder.tvExclusiveProductPrice?.visibility = View.GONE
            }

            // Unlike the regular branch, exclusive products always show the subscribe section,
            // even for customers with an active subscription.
            holder.clSubscribe?.visibility = View.VISIBLE
            holder.btSubscribe?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
            holder.btSubscribe?.let {
                ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
            }
            // The single-click listener stops repeated taps from opening the subscription screen
            // more than once, and it carries the plan id chosen above.
            holder.btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AppUtil.goToSubscription(v.context, product, refActionForSubscription, refScreenForSubscription, ref)
                }
            })

        } else {

            // Same label logic as the exclusive branch, but with the long preview strings and no
            // price display.
            when {
                ProductHelper.getProductMediaType(product) == "listen" -> {
                    if (needUsePreview) {
                        if (showButtonPreviewListen(product)) {
                            holder.txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
                        } else {
                            holder.btPlay?.visibility = View.GONE
                        }
                    } else {
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                        holder.btSubscribe?.visibility = View.GONE
                    }
                }
                else -> {
                    if (needUsePreview) {
                        if (showButtonPreviewRead(product)) {
                            holder.txPlay?.text = Kite.string.get(R.string.product_details_read_preview)
                        } else {
                            holder.txPlay?.visibility = View.GONE
                        }
                    } else {
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                    }
                    holder.imPlay?.visibility = View.GONE
                }
            }

            holder.btPlay?.setOnClickListener {
                AppUtil.openProduct(it.context, product, -1, needUsePreview, listId, true,"Details",refAction,refScreen,null, refActionForSubscription,refScreenForSubscription,null)
            }

            // Customers with an active subscription never see the subscribe button here. Others
            // get a themed button that opens the subscription screen without a plan id.
            if(CustomerHelper.subscriptionActive()) {
                holder.btSubscribe?.visibility = View.GONE
            } else {
                holder.btSubscribe?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
                holder.btSubscribe?.let {
                    ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)))
                }
                holder.btSubscribe?.setOnClickListener (object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context, product, refActionForSubscription, refScreenForSubscription)
                    }
                })
            }
        }
    }

    /**
     * Shared by the exchange card and the choose-product button to start the digital-license
     * exchange for this product.
     */
    private fun onPurchaseClick() {
        AppUtil.processDigitalLicenseExchangeAction(context, product)
    }

    private fun synopsisHolder(holder: SynopsisViewHolder) {
        val synopsis  = product.synopsis
        // All three views are force-unwrapped, so the synopsis layout must contain tvSynopsis,
        // tvReadLess and vReadMore.
        UtilKotlin.synopsisView(holder.tvSynopsis!!, holder.tvReadLess!!, synopsis, holder.vReadMore!!)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, which keeps RecyclerView from ever asking
        // getItemViewType for a position.
        return listData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The non-null assertion holds because positions only exist while getItemCount is
        // positive, and that requires listData to be non-null.
        return listData!![position].type
    }

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * Called from the header holder's init to choose which button layout goes into rlButton.
     * Checks run in order, so an exclusive podcast wins over a series, and a series wins over the
     * preview and can-access layouts. For example, a series whose customer needs a preview still
     * gets the series layout.
     */
    fun inflaterAccess(relativeLayout: RelativeLayout) {
        val needUsePreview = CustomerHelper.needUsePreview(product)

        if (ProductHelper.isPodcastType(product) &&
            product.businessModelCustomerSale &&
            !CustomerSystemService.canAccessProduct(product).canAccess) {

            relativeLayout.addView(LayoutInflater.from(relativeLayout.context).inflate(R.layout.list_item_product_details_top_exclusive_product, relativeLayout, false))

        } else if (product.isSerie) {

            relativeLayout.addView(LayoutInflater.from(relativeLayout.context).inflate(R.layout.list_item_product_details_top_series, relativeLayout, false))

        } else if (needUsePreview) {

            relativeLayout.addView(LayoutInflater.from(relativeLayout.context).inflate(R.layout.list_item_product_details_top_cannot_access, relativeLayout, false))

        } else {

            relativeLayout.addView(LayoutInflater.from(relativeLayout.context).inflate(R.layout.list_item_product_details_top_can_access, relativeLayout, false))

        }
    }

    private fun showButtonPreviewRead(product: Product): Boolean {
        // A read preview button is offered when either the PDF or the EPUB preview field is
        // non-empty.
        return product.pdfPreview != "" || product.epubPreview != ""
    }

    private fun showButtonPreviewListen(product: Product): Boolean {
        // A listen preview button is offered only when the product has a sample audio value.
        return product.sampleAudio != ""
    }

    private fun getLayoutForExchangeProduct(): Int {
        return R.layout.list_item_product_details_exchange_product_layout
    }

    private fun getLayoutForExchangeProductButton(): Int {
        return R.layout.list_item_product_details_exchange_product_gradient_button
    }

    private fun getLayoutForSynopsis(): Int {
        return R.layout.list_item_product_details_synopsis
    }

    private fun getLayoutForTopProductDetails(): Int {
        return R.layout.list_item_product_details_top
    }

    inner class SynopsisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSynopsis : TextView? = itemView.findViewById(R.id.tvSynopsis)
        val tvReadLess : TextView? = itemView.findViewById(R.id.tvReadLess)
        val vReadMore : View? = itemView.findViewById(R.id.vReadMore)
        val clContainer : ConstraintLayout? = itemView.findViewById(R.id.clContainer)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the layout is
     * added to rlButton before the lookups that follow it.
     */
    inner class ProductDetailsTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val imPoint = itemView.findViewById<ImageView>(R.id.ivPoint)
        val tvProductAvailability = itemView.findViewById<TextView>(R.id.tvProductAvailability)
        val tvDuration = itemView.findViewById<TextView>(R.id.tvDuration)
        val btShare = itemView.findViewById<ImageButton>(R.id.btShare)
        val clContainer = itemView.findViewById<ConstraintLayout>(R.id.clContainer)
        val clSubscribe = itemView.findViewById<ConstraintLayout>(R.id.clSubscribe)
        val imBorder = itemView.findViewById<ImageView>(R.id.imBorder)

        /**
         * If the layout has no rlButton, no access layout is added, and the play, subscribe and
         * price views below stay null, so every safe call on them does nothing.
         */
        private var rlButton: RelativeLayout? = itemView.findViewById(R.id.rlButton)

        private val clContainerPremiumOnlyFlag: View? = itemView.findViewById(R.id.clContainerPremiumOnlyFlag)
        private val clContainerNextProductFlag: View? = itemView.findViewById(R.id.clContainerNextProductFlag)
        private val clContainerExclusiveProductFlag: View? = itemView.findViewById(R.id.clContainerExclusiveProductFlag)
        private val clContainerExclusiveProductFlagForSubscriber: View? = itemView.findViewById(R.id.clContainerExclusiveProductFlagForSubscriber)

        // The access layout must be inflated before the play and subscribe views below are looked up
        init {
            rlButton?.also {
                inflaterAccess(it)
            }
        }

        /**
         * These lookups search the whole itemView tree, which now includes the access layout added
         * to rlButton.
         */
        var btPlay  : ConstraintLayout? = itemView.findViewById(R.id.btPlay)
        var txPlay : TextView? = itemView.findViewById(R.id.txPlay)
        var imPlay : ImageView? = itemView.findViewById(R.id.imPlay)
        var btSubscribe : Button? = itemView.findViewById(R.id.btSubscribe)
        var btFavorite : ConstraintLayout? = itemView.findViewById(R.id.btFavorite)
        var imFavorite : ImageView? = itemView.findViewById(R.id.imFavorite)
        var tvExclusiveProductPrice : TextView? = itemView.findViewById(R.id.tvExclusiveProductPrice)

        /**
         * Sets the parts of the header that depend only on the product, the list and the
         * environment, so this runs once per holder rather than on each bind.
         */
        init {
            imFavorite?.let {
                if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {
                    changeImageFavorite(it, true)
                } else {
                    changeImageFavorite(it, false)
                }
            }
            clContainer?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))

            if (!EnvironmentUtil.canShareContent()) {
                btShare?.visibility = View.GONE
            }

            if (product.isSerie) {
                imPoint?.visibility = View.GONE
            }

            val canAccessData = CustomerSystemService.canAccessProduct(product)
            // This rule only applies when the environment does not allow adding inaccessible
            // products. In that case the favorite button is hidden if the product cannot be
            // accessed, or if adding to favorites is turned off.
            if (!EnvironmentUtil.showAddToMyProductsWhenCannotAccess()) {
                if (!canAccessData.canAccess){
                    btFavorite?.visibility = View.GONE
                }
                if (!EnvironmentUtil.hasAddToFavorite()){
                    btFavorite?.visibility = View.GONE
                }
            }

            setupPremiumOnlyFlag(canAccessData)

            setupNextProductFlag()

            setupExclusiveFlag(canAccessData)
        }

        /**
         * The flag is shown only when the environment gives this product the premium-only label
         * and the customer cannot access it. A tap opens the subscription screen on the main
         * thread, and does nothing if the adapter was given no context.
         */
        private fun setupPremiumOnlyFlag(canAccessData: CustomerSystemServiceCanAccessProductData) {
            clContainerPremiumOnlyFlag?.apply {
                val hasPremiumOnly = EnvironmentUtil.hasPremiumAvailableOnlyLabel(product)
                if (hasPremiumOnly && !canAccessData.canAccess) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                setOnClickListener {
                    this@ProductDetailsTopAdapter.launch(Dispatchers.Main) {
                        context?.let {
                            AppUtil.goToSubscription(it, product, refActionForSubscription, refScreenForSubscription)
                        }
                    }
                }
            }
        }

        /**
         * Shows the next-product flag only when the adapter had bundle digital licenses at the
         * time this holder was created.
         */
        private fun setupNextProductFlag() {
            clContainerNextProductFlag?.apply {
                if (hasInBundleDigitalLicenses) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }

        /**
         * Only customer-sale podcasts show a flag. An accessible one shows the subscriber flag, an
         * inaccessible one shows the exclusive flag, and every other product hides both.
         */
        private fun setupExclusiveFlag(canAccessData: CustomerSystemServiceCanAccessProductData) {
            if (ProductHelper.isPodcastType(product)) {
                if (product.businessModelCustomerSale) {
                    if (canAccessData.canAccess) {
                        clContainerExclusiveProductFlag?.visibility = View.GONE
                        clContainerExclusiveProductFlagForSubscriber?.visibility = View.VISIBLE
                    } else {
                        clContainerExclusiveProductFlag?.visibility = View.VISIBLE
                        clContainerExclusiveProductFlagForSubscriber?.visibility = View.GONE
                    }
                } else {
                    clContainerExclusiveProductFlag?.visibility = View.GONE
                    clContainerExclusiveProductFlagForSubscriber?.visibility = View.GONE
                }
            } else {
                clContainerExclusiveProductFlag?.visibility = View.GONE
                clContainerExclusiveProductFlagForSubscriber?.visibility = View.GONE
            }
        }
    }

    /**
     * The init shows one of three states: a next-book card for bundle-license holders, an
     * already-licensed card that links to purchase history, or a hidden card.
     */
    inner class ExchangeProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvExchangeTitle = itemView.findViewById<TextView>(R.id.exchangeableProductTitle)
        private val tvExchangeProductTime = itemView.findViewById<TextView>(R.id.exchangeableProductDescription)
        private val ivProductIcon = itemView.findViewById<ImageView>(R.id.exchangeableProductIcon)
        private val tvExchangeProductButtonText = itemView.findViewById<TextView>(R.id.exchangeableProductButtonDescription)
        private val buttonLayout = itemView.findViewById<LinearLayout>(R.id.exchangeableProductButton)
        private val exchangeProductGradientLayout = itemView.findViewById<ConstraintLayout>(R.id.exchangeProductGradientLayout)
        private val featuredExchangeableProductLayout = itemView.findViewById<ConstraintLayout>(R.id.featuredExchangeableProductLayout)

        init {
            // Appends the expiration date of the exchangeable product and a final period to the
            // localized description.
            val textDescription = Kite.string.get(R.string.product_exchange_time_description) + " " + AppUtil.getExpireDateFromExchangeableProduct(product, true) + "."

            if(hasInBundleDigitalLicenses) {
                exchangeProductGradientLayout?.background = if(context != null) AppCompatResources.getDrawable(context, R.drawable.exchange_product_layout_background) else null
                tvExchangeTitle?.text = Kite.string.get(R.string.next_avaliable_book_text)
                tvExchangeProductTime?.text = textDescription
                ivProductIcon?.setBackgroundResource(R.drawable.ic_next_product_white)
                // Locale.ROOT keeps uppercasing the same on every device, independent of the
                // user's locale rules.
                tvExchangeProductButtonText?.text = Kite.string.get(R.string.exchange_product_button_title).uppercase(Locale.ROOT)
                buttonLayout?.setOnClickListener { this@ProductDetailsTopAdapter.onPurchaseClick() }
            } else if (ApplicationCore.shared().customer.purchasedLicenses.contains(product.catalogId)) {
                exchangeProductGradientLayout?.background = if(context != null) AppCompatResources.getDrawable(context, R.drawable.exchange_product_layout_background) else null
                tvExchangeTitle?.text = Kite.string.get(R.string.already_have_license_title)
                tvExchangeProductTime?.text = Kite.string.get(R.string.already_have_license_description)
                ivProductIcon?.setBackgroundResource(R.drawable.ic_account_option_purchase_history)
                tvExchangeProductButtonText?.text = Kite.string.get(R.string.go_to_permanent_library_button_title).uppercase(Locale.ROOT)
                buttonLayout?.setOnClickListener { AppUtil.goToPurchaseHistoryActivity(this@ProductDetailsTopAdapter.context) }
            } else {
                featuredExchangeableProductLayout?.visibility = View.GONE
            }

            // The cast fails if the layout lacks featuredExchangeableProductLayout or its parent
            // does not use margin params. setMargins takes pixels, so these are 30 px on the sides
            // and 20 px at the bottom.
            val marginParams = featuredExchangeableProductLayout?.layoutParams as ViewGroup.MarginLayoutParams
            marginParams.setMargins(30, 0, 30, 20)
            featuredExchangeableProductLayout?.layoutParams = marginParams

            // Tablets get an extra 10 px top margin on the title. That cast has the same
            // requirement that tvExchangeTitle exists and has margin params.
            if (Application.instance.appData.isTablet) {
                val marginParams = tvExchangeTitle?.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.setMargins(0, 10, 0, 0)
                tvExchangeTitle?.layoutParams = marginParams
            }
        }
    }

    /**
     * Shown when the customer can exchange but holds no license yet. Tapping the gradient button
     * starts the same exchange flow as the card.
     */
    inner class ChooseProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clGradientButton = itemView.findViewById<ConstraintLayout>(R.id.gradientButton)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.icon)
        private val tvNextProduct = itemView.findViewById<TextView>(R.id.buttonText)
        private val exchangeProductGradientLayout = itemView.findViewById<ConstraintLayout>(R.id.exchangeProductGradientLayout)

        init {
            exchangeProductGradientLayout?.background = if(context != null) AppCompatResources.getDrawable(context, R.drawable.exchange_product_layout_background) else null
            ivIcon?.setBackgroundResource(R.drawable.ic_media_type_read)
            tvNextProduct?.text = Kite.string.get(R.string.accessibility_list_item_product_details_top_exchange_button_title)
            itemView.findViewById<ConstraintLayout>(R.id.gradientButton)?.setOnClickListener { this@ProductDetailsTopAdapter.onPurchaseClick() }

            // The same cast precondition applies to gradientButton. Its margins are set in pixels:
            // 30 px on the sides and 30 px at the bottom.
            val marginParams = clGradientButton?.layoutParams as ViewGroup.MarginLayoutParams
            marginParams.setMargins(30, 0, 30, 30)
            clGradientButton?.layoutParams = marginParams
        }
    }
}
