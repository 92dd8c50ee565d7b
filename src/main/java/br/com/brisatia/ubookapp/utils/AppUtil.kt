/*
 * Gathers the app's navigation, playback-launch and address-building helpers in one object that
 * keeps no state of its own. Most functions take a Context that may be null, return early when it
 * is null, and otherwise start an activity from that screen's newIntent factory or push a fragment
 * into a BaseActivity's current fragment manager. Tab changes are not calls on the main
 * navigation: they are posted as sticky EventBus events, which it applies when it registers.
 * Opening content branches on media type. Readable items go to ReaderActivity, and audio goes
 * through PlayerSystemService.listen, whose listener callbacks send refusals either to the pricing
 * popup through goToSubscription or to an error dialog. Image addresses join the marketplace media
 * URL, a catalogue or news path and a size in pixels.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityManager

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountActivity
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.activity.NewsDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkListActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.ProductListActivity
import br.com.brisatia.ubookapp.ui.activity.TestActivity
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.digitallicense.DigitalLicenseListActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsSearchFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsActivity
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsPodcastEpisodeFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsUplayEpisodeFragment
import br.com.brisatia.ubookapp.ui.purchasehistory.PurchaseHistoryActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.activity.RadioCategoryListActivity
import br.com.brisatia.ubookapp.ui.radio.details.activity.RadioCategoryDetailsActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity

import com.brisatia.domain.Customer
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.cioccarellia.kite.Kite

import java.text.DateFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * A Kotlin object, so there is one shared instance. Any state its functions read or write lives in
 * Application.instance (appData, playerData, lifecycleManager) or in the services they call.
 */
object AppUtil {
    /**
     * Widths (pixels) of the rectangular catalog images the media server serves, smallest first.
     */
    fun getAllRectangularImageSizes(): ArrayList<Int> = arrayListOf(160, 320, 480, 640, 960, 1280)

    /**
     * Sides (pixels) of the square catalog images (covers) the media server serves, smallest first.
     */
    fun getAllSquareImageSizes(): ArrayList<Int> = arrayListOf(100, 200, 300, 400, 600, 800, 1000)

    /**
     * Widths (pixels) of the rectangular news images the media server serves, smallest first.
     */
    fun getAllNewsRectangularImageSizes(): ArrayList<Int> = arrayListOf(320, 640, 960, 1280)

    /**
     * True when a spoken-feedback accessibility service (e.g. TalkBack) is on.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        // The as? cast yields null when the service is missing or of another type, and the elvis
        // turns that into false instead of an exception.
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        // isEnabled is true for any enabled accessibility service, so also requiring touch
        // exploration narrows the result to services that explore the screen by touch.
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }

    /**
     * Queues the processing of the store's purchases (ProcessIABPurchasesBackgroundService, a
     * JobIntentService, on its job id): they are sent to the server; in restore mode the local
     * purchases are rebuilt from the store first. The tag comes back in the finished event.
     */
    fun startProcessIABPurchasesBackgroundService(context: Context?, tag: String?, restorePurchaseMode: Boolean) {
        // A null context returns before anything is queued, so no work runs and no finished event
        // carries this tag.
        context ?: return
        // The intent names no target; it only carries the two extras, under the literal keys tag
        // and restorePurchaseMode, which enqueueWork hands to the service.
        val intent = Intent()
            .putExtra("tag", tag)
            .putExtra("restorePurchaseMode", restorePurchaseMode)
        ProcessIABPurchasesBackgroundService.enqueueWork(context, intent)
    }

    /**
     * Opens the login start screen; a null context opens nothing, as in the other launchers here.
     */
    fun goToHomeLoginActivity(context: Context?) {
        context ?: return
        context.startActivity(StartLoginActivity.newIntent(context))
    }

    fun goToHomeSignUpActivity(context: Context?) {
        context ?: return
        context.startActivity(StartSignUpActivity.newIntent(context))
    }

    /**
     * Opens the account tab of the main navigation, bringing the main navigation back to the top.
     */
    fun goToProfile(context: Context) {
        // CLEAR_TOP finishes the activities above an existing MainNavigationActivity, and
        // SINGLE_TOP hands the intent to that instance instead of creating a new one, so the back
        // stack ends at the main navigation.
        context.startActivity(MainNavigationActivity.newIntent(context)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // This runs right after startActivity returns, before the activity is shown; because the
        // event is sticky, the account tab is still selected once the main navigation registers.
        goToAccountNavigationItem()
    }

    /**
     * Every tab helper funnels into goToNavigationItem; only the search tab carries a query.
     */
    fun goToHomeNavigationItem() = goToNavigationItem(ItemNavigationEnum.HOME)

    fun goToExploreNavigationItem() = goToNavigationItem(ItemNavigationEnum.EXPLORE)

    /**
     * fromPush: the tab is opened by a push or a link rather than by the customer; the tab is the same.
     */
    @Suppress("UNUSED_PARAMETER")
    fun goToNewsNavigationItem(fromPush: Boolean) = goToNavigationItem(ItemNavigationEnum.NEWS)

    @Suppress("UNUSED_PARAMETER")
    fun goToRadioNavigationItem(fromPush: Boolean) = goToNavigationItem(ItemNavigationEnum.RADIO)

    fun goToMyProductsNavigationItem() = goToNavigationItem(ItemNavigationEnum.MY_PRODUCTS)

    fun goToAccountNavigationItem() = goToNavigationItem(ItemNavigationEnum.ACCOUNT)

    /**
     * The query travels inside the event next to the tab value.
     */
    fun goToSearchNavigationItem(query: String) = goToNavigationItem(ItemNavigationEnum.SEARCH, query)

    /**
     * Sticky, so a main navigation that is stopped under another screen selects the tab once it
     * registers again; a tab this flavour does not have is ignored there.
     */
    private fun goToNavigationItem(item: ItemNavigationEnum, query: String? = null) {
        // EventBus keeps only the latest sticky event of each type, so a second call before the
        // first is consumed replaces it: only the last requested tab is applied.
        EventBus.getDefault().postSticky(EventChangeItemNavigation(item, query))
    }

    /**
     * The address of a square catalogue image of a given size; see the rectangular one below.
     */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, imageName: String, size: Int): String =
        getImageUrlFromNameAndSize(catalogId, catalogType, imageName, size, size)

    /**
     * The address of a catalogue image: the media server's `catalog/<type>/<W>x<H>/<image>`. A name
     * that is already an address (as the backend sends covers) is used as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, imageName: String, width: Int, height: Int): String {
        if (imageName.startsWith("http://") || imageName.startsWith("https://")) return imageName
        // width and height go into the path exactly as passed; nothing rounds them to the served
        // sizes listed above.
        return MarketplaceHelper.getMarketplaceMediaUrl() + "/catalog/" + catalogType + "/" + width + "x" + height + "/" + imageName
    }

    // ----- player (openProduct, openProductFromMyProduct, playNewsItem) -----

    /**
     * Opens a product for its content: e-books and newsstand items in the reader (a customer who
     * may not read one gets its sample when needUsePreviewWhenCannotAccess, else the subscription
     * page); audio in the player through PlayerSystemService.listen, which checks access: a
     * customer who may not hear it gets the preview (the product's sample) when
     * needUsePreviewWhenCannotAccess, else the refusal or the subscription page. In a licence-only
     * app the player screen opens only when forceOpenPlayerIfLicenceOnlyApp; the audio plays
     * either way. The subscription page is attributed to the Cta references; listen chooses the
     * player screen (null: PlayerActivity).
     */
    fun openProduct(
        context: Context,
        product: Product?,
        position: Int,
        needUsePreviewWhenCannotAccess: Boolean,
        productListIdFromProduct: Long,
        forceOpenPlayerIfLicenceOnlyApp: Boolean,
        analyticsTrackingContext: String,
        referenceAction: ReferenceAction?,
        referenceScreen: ReferenceScreen?,
        referenceSearch: ReferenceSearch?,
        referenceActionCta: ReferenceAction?,
        referenceScreenCta: ReferenceScreen?,
        listen: OpenProductListener?
    ) {
        // A null product opens nothing and calls no listener method.
        product ?: return
        // Only the media type "read" takes the reader branch. Every other value, including an
        // unknown one, goes on to the player.
        if (ProductHelper.getProductMediaType(product) == "read") {
            // With needUsePreviewWhenCannotAccess set, the reader opens without an access check.
            // Otherwise canAccessProduct decides, and a refusal opens the pricing popup with the
            // Cta references.
            if (needUsePreviewWhenCannotAccess || CustomerSystemService.canAccessProduct(product).canAccess) {
                context.startActivity(ReaderActivity.newIntent(context, product))
            } else {
                goToSubscription(context, product, referenceActionCta, referenceScreenCta)
            }
            // Returning here keeps a readable product from ever reaching PlayerSystemService.
            return
        }

        // Outside licence-only apps this is always true. Inside one it equals
        // forceOpenPlayerIfLicenceOnlyApp, so licence-only with force false gives false: the audio
        // starts but no screen opens.
        val showPlayer = !EnvironmentUtil.isLicenceOnlyApp() || forceOpenPlayerIfLicenceOnlyApp
        // The anonymous listener captures context, product and the Cta references. Every callback
        // below therefore shows its dialogs or the pricing page against this same context and
        // product.
        PlayerSystemService.listen(context, product, position, needUsePreviewWhenCannotAccess, productListIdFromProduct, showPlayer,
            analyticsTrackingContext, referenceAction, referenceScreen, referenceSearch, object : PlayerSystemServiceListenListener {
                override fun previewLicenceOnly() {
                    // This case only shows a dialog; it starts no playback and opens no pricing
                    // page.
                    UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title]!!, Kite.string[R.string.error_customer_dont_have_product_license]!!)
                }

                override fun previewProduct(showPlayer: Boolean, context: Context, product: Product, chapterIndex: Int, listId: Long, previewMode: Boolean) {
                    // The preview is the product's sample; without one, the way in is subscribing
                    if (product.sampleAudio.isNullOrEmpty()) {
                        goToSubscription(context, product, referenceActionCta, referenceScreenCta)
                        return
                    }
                    // Playback starts with an empty chapter list, position 0 and true on the
                    // callback's listId, before and regardless of whether the screen is shown.
                    PlayerUtil.start(product, ArrayList(), 0, true, listId)
                    if (showPlayer) {
                        // Here showPlayer is the callback's own parameter, which shadows the outer
                        // val. The player intent is delegated to the caller's OpenProductListener,
                        // and a null listen yields null.
                        PlayerSystemService.showPlayer(context, product, chapterIndex, listId, object : PlayerSystemServiceShowListener {
                            override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? =
                                listen?.getPlayerIntent(context, product, chapterIndex, listId)
                        })
                    }
                }

                // Session and licence errors both go to the shared error dialog, which falls back
                // to the generic text when the message is empty.
                override fun findawaySessionError(message: String) = showListenError(context, message)

                override fun findawayLicenceError(message: String) = showListenError(context, message)

                override fun onShowLoading() = UIUtil.showProgressDialog(context)

                override fun onHideLoading() = UIUtil.hideProgressDialog()

                // The progress dialog is hidden first so that neither the popup nor the error
                // dialog opens while it is still up.
                override fun onError(message: String?, showSubscription: Boolean, planChange: Boolean) {
                    UIUtil.hideProgressDialog()
                    // When showSubscription is true the message is not shown and the pricing page
                    // opens instead.
                    if (showSubscription) {
                        goToSubscription(context, product, referenceActionCta, referenceScreenCta)
                    } else {
                        showListenError(context, message)
                    }
                }

                override fun onListen() {
                    LoggerUtil.debugFromClass("AppUtil", "openProduct", "Listening to ${product.catalogId}")
                }

                // Same delegation as in previewProduct: the caller's listener chooses the player
                // intent, and with no listener the result is null.
                override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? =
                    listen?.getPlayerIntent(context, product, chapterIndex, listId)
            })
    }

    /** The bookmarks of an item; a tap plays from that bookmark. */
    fun goToPlayerBookmarkListActivity(context: Context?, product: Product) {
        context ?: return
        context.startActivity(PlayerBookmarkListActivity.newIntent(context, product))
    }

    /**
     * Shared by the product and news flows; a null or empty message shows the generic request
     * error text instead.
     */
    private fun showListenError(context: Context, message: String?) {
        UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title]!!,
            if (message.isNullOrEmpty()) Kite.string[R.string.error_generic_request]!! else message)
    }

    /**
     * Opens a product of the customer's list (MyProductListBaseFragment): as openProduct, with the
     * list's access source and the pricing-page references for the subscription page.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openProductFromMyProduct(
        context: Context,
        product: Product?,
        chapterIndex: Int,
        needUsePreview: Boolean,
        listId: Long,
        forceOpenPlayer: Boolean,
        accessSource: String,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        screenBeforeClickForAnalytics: ReferenceScreen?,
        screenCatalog: String?,
        pricingPageAction: ReferenceAction?,
        pricingPagePricingPageScreen: ReferenceScreen?,
        pricingPageActionOrigin: String?
    ) {
        // Arguments are mapped by position: chapterIndex becomes the position, accessSource the
        // tracking context, and the pricing-page pair the Cta references. No search reference and
        // no OpenProductListener are passed, so getPlayerIntent always returns null on this path.
        openProduct(context, product, chapterIndex, needUsePreview, listId, forceOpenPlayer, accessSource,
            refAction, refScreen, null, pricingPageAction, pricingPagePricingPageScreen, null)
    }

    /**
     * Plays one news item (an app link to a news item's audio) and opens the player; a customer
     * who may not hear it goes to the subscription page with the given references.
     */
    fun playNewsItem(context: Context, newsItem: NewsItem, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        // The item is wrapped in a one-element list and played from index 0 with list id 0L and
        // the tracking context News.
        PlayerSystemService.listenNews(context, arrayListOf(newsItem), 0, false, 0L, true, "News",
            object : PlayerSystemServiceListenForNewsListener {
                // No player intent is supplied from here.
                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? = null

                override fun onListen() {
                    LoggerUtil.debugFromClass("AppUtil", "playNewsItem", "Listening to news ${newsItem.newsItemId}")
                }

                override fun onError(message: String) {
                    UIUtil.hideProgressDialog()
                    showListenError(context, message)
                }

                override fun onShowLoading() = UIUtil.showProgressDialog(context)

                override fun onHideLoading() = UIUtil.hideProgressDialog()

                // The null argument resolves to the Nothing? overload of goToSubscription. That
                // overload forwards with planId 0, and with no product the pricing URL gets
                // catalogId 0.
                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    goToSubscription(context, null, refAction, refScreen)
                }
            })
    }

    // ----- Products: details, episode pages, lists -----

    /**
     * The customer's own list of products (as the product carousels use it).
     */
    const val DEFAULT_MY_PRODUCT_LIST_ID = -1L

    /**
     * Opens the product's details screen (ProductDetailsActivity). screenBeforeClickForAnalytics
     * and screenCatalog name, for analytics, the screen the tap came from and its catalogue.
     */
    fun processProductAction(
        context: Context?,
        product: Product?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        screenBeforeClickForAnalytics: String? = null,
        screenCatalog: String? = null
    ) {
        // Either null returns without opening anything; the two analytics strings pass through
        // unchanged and default to null.
        if (context == null || product == null) return
        context.startActivity(ProductDetailsActivity.newIntent(context, product, refAction, refScreen, screenBeforeClickForAnalytics, screenCatalog))
    }

    /**
     * Pushes the page of a podcast episode over the screen on top (a BaseActivity's container).
     */
    fun processProductPodcastAction(
        context: Context?, product: Product, chapter: ProductChapter?, refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?, listId: Long, position: Int
    ) = pushOverScreen(context, chapter?.let { ProductDetailsPodcastEpisodeFragment.newInstance(product, it, refScreen, refSearch, listId, position) })

    /**
     * Pushes the page of a uPlay episode over the screen on top (a BaseActivity's container).
     */
    fun processProductUplayAction(
        context: Context?, product: Product, chapter: ProductChapter?, refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?, listId: Long, position: Int
    ) = pushOverScreen(context, chapter?.let { ProductDetailsUplayEpisodeFragment.newInstance(product, it, refScreen, refSearch, listId, position) })

    private fun pushOverScreen(context: Context?, fragment: Fragment?) {
        // Any context that is not a BaseActivity ends the call, because its currentFragmentManager
        // is what receives the fragment. A null chapter upstream still reaches addFragment here as
        // a null fragment.
        val activity = context as? BaseActivity ?: return
        UtilKotlin.addFragment(fragment, activity.currentFragmentManager)
    }

    /**
     * The products of a category (or of its subcategory, when one is given) in a list screen.
     */
    fun goToProductListFragmentFromCategory(
        context: Context?, categoryId: Long, subcategoryId: Long, title: String, refAction: ReferenceAction?,
        refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?
    ) {
        context ?: return
        // The fragment is built only for its arguments bundle, and ProductListActivity receives
        // requireArguments() rather than the instance. A positive subcategoryId wins: category 12
        // with subcategory 0 lists 12, and with subcategory 34 lists 34.
        val fragment = ProductListFragment.newInstance(
            null, ProductListTypeEnum.CATEGORY, ProductListStyleEnum.LIST, refAction, refScreen, refSearch, refActionForCarousel,
            id = if (subcategoryId > 0) subcategoryId else categoryId, title = title
        )
        // requireArguments() throws IllegalStateException if newInstance set no arguments.
        context.startActivity(ProductListActivity.newIntent(context, fragment.requireArguments()))
    }

    /**
     * The products of a featured carousel in a list screen.
     */
    fun goToProductListFragmentFromCarousel(
        context: Context?, carouselId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?, refActionMore: ReferenceAction?
    ) {
        context ?: return
        // Same bundle-only pattern as the category list, here with the carousel id and no title.
        val fragment = ProductListFragment.newInstance(
            null, ProductListTypeEnum.CAROUSEL, ProductListStyleEnum.LIST, refAction, refScreen, refSearch, refActionMore, id = carouselId
        )
        context.startActivity(ProductListActivity.newIntent(context, fragment.requireArguments()))
    }

    /**
     * The address of a product's cover: square for podcasts, portrait for the others.
     */
    fun getProductUrl(product: Product): String {
        // The sizes come from dimension resources in pixels, so the requested image size follows
        // the device density.
        val resources = Application.instance.resources
        return if (ProductHelper.isPodcastType(product)) {
            val size = resources.getDimensionPixelSize(R.dimen.cover_square_image_size)
            getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage ?: "", size)
        } else {
            val width = resources.getDimensionPixelSize(R.dimen.cover_rectangular_image_width)
            val height = resources.getDimensionPixelSize(R.dimen.cover_rectangular_image_height)
            getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage ?: "", width, height)
        }
    }

    /**
     * The cover of a chapter (an episode) when it has one, else the product's.
     */
    fun getProductUrl(product: Product, chapter: ProductChapter?): String {
        // A null chapter, or a chapter with a null or empty cover, falls back to the product's
        // cover, which is rectangular for non-podcasts.
        val chapterCover = chapter?.coverImage
        if (chapterCover.isNullOrEmpty()) return getProductUrl(product)
        // A chapter cover always uses the square size, whatever the product type.
        val size = Application.instance.resources.getDimensionPixelSize(R.dimen.cover_square_image_size)
        return getImageUrlFromNameAndSize(product.catalogId, product.catalogType, chapterCover, size)
    }

    /**
     * A duration in milliseconds as "1h 05min", or "5min" under an hour.
     */
    fun toClockTimestampInSecondsFormatHourMinute(milliseconds: Int): String {
        // Integer division drops the seconds. For example, 3,930,000 ms is 65 whole minutes, which
        // gives 1h 05min, and 299,999 ms is 4 whole minutes, which gives 4min.
        val totalMinutes = milliseconds / 1000 / 60
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        // Locale.ROOT keeps ASCII digits and the fixed layout whatever the device language.
        return if (hours > 0) String.format(Locale.ROOT, "%dh %02dmin", hours, minutes) else String.format(Locale.ROOT, "%dmin", minutes)
    }

    /**
     * Podcasts and uPlay videos are streamed: no download is offered for them.
     */
    fun hideDownloadOption(product: Product): Boolean =
        ProductHelper.isPodcastType(product) || UtilKotlin.isUPlayType(product)

    /**
     * The date until which an exchangeable product stays with the customer (its expire date):
     * written out in full (longFormat) or short.
     */
    fun getExpireDateFromExchangeableProduct(product: Product, longFormat: Boolean): String {
        // A product with no expireDate gives an empty string instead of a date.
        val date = product.expireDate ?: return ""
        // getDateInstance uses the default locale, so field order and month names follow the
        // device. LONG spells the month out and SHORT is numeric.
        return DateFormat.getDateInstance(if (longFormat) DateFormat.LONG else DateFormat.SHORT).format(date)
    }

    // ----- account, subscription and web pages -----

    /**
     * The account page over the screen that opens it.
     */
    fun goToAccountActivity(activity: Activity?) {
        activity ?: return
        activity.startActivity(AccountActivity.newIntent(activity))
    }

    fun goToPurchaseHistoryActivity(context: Context?) {
        context ?: return
        context.startActivity(PurchaseHistoryActivity.newIntent(context))
    }

    // ----- digital licences -----

    /**
     * The customer's digital licences.
     */
    fun goToDigitalLicenseListActivity(context: Context?) {
        context ?: return
        context.startActivity(DigitalLicenseListActivity.newIntent(context))
    }

    /**
     * The exchange of one of the customer's digital licences for this product.
     */
    fun processDigitalLicenseExchangeAction(context: Context?, product: Product) {
        context ?: return
        context.startActivity(DigitalLicenseExchangeActivity.newIntent(context, product))
    }

    fun goToWebViewActivity(context: Context?, title: String, url: String) {
        context ?: return
        context.startActivity(WebViewActivity.newIntent(context, title, url))
    }

    /**
     * The pricing page in a popup, for a product the customer cannot access (or none) and, from a
     * product's suggested plans, a plan to offer first.
     */
    fun goToSubscription(
        context: Context?,
        product: Product?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        planId: Long = 0L,
    ) {
        // The same reference pair fills both the main and the Cta slots. For example, a product
        // with catalogId 42 and the default planId asks getPricingPageUrl for planId 0 and
        // catalogId 42.
        PopupWebSystemService.openURL(
            context,
            PopupWebSystemService.getPricingPageUrl(planId = planId, catalogId = product?.catalogId ?: 0L),
            PopupWebMethodType.POST_SUBSCRIPTION,
            refActionForSubscription,
            refScreenForSubscription,
            refActionForSubscription,
            refScreenForSubscription,
            null,
        )
    }

    /**
     * The pricing page with no item: the callers that name the item (itemId) pass null, and so do
     * those that give it by position, which resolve here (Nothing? is the narrower type).
     */
    fun goToSubscription(context: Context?, itemId: Nothing?, referenceAction: ReferenceAction?, referenceScreen: ReferenceScreen?) =
        goToSubscription(context, itemId, referenceAction, referenceScreen, 0L)

    /**
     * The checkout of one plan: the pricing page opened on that plan.
     */
    fun gotoCheckoutByPlan(
        context: Context?,
        planId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionCta: ReferenceAction?,
        refScreenCta: ReferenceScreen?,
    ) {
        // A null planId becomes 0 and the origin is always checkout. Unlike goToSubscription, no
        // catalogue id is sent, and the Cta pair can differ from the main pair.
        PopupWebSystemService.openURL(
            context,
            PopupWebSystemService.getPricingPageUrl(origin = "checkout", planId = planId ?: 0L),
            PopupWebMethodType.POST_SUBSCRIPTION,
            refAction,
            refScreen,
            refActionCta,
            refScreenCta,
            null,
        )
    }

    /**
     * A subscription was taken (a voucher): the customer's lists are loaded again on their next
     * showing, since the new subscription may open content.
     */
    fun onSubscriptionSuccess() {
        // These writes go to the shared appData. Setting the force flag and resetting both the
        // main and the kids list states to NOT_LOADED makes whoever reads them load again; nothing
        // is fetched here.
        val appData = Application.instance.appData
        appData.isForceRefreshMyProducts = true
        appData.myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
        appData.kidsMyProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
    }

    /**
     * The store's purchases were sent to the server (ProcessIABPurchasesBackgroundService's
     * restore): as after a subscription.
     */
    fun onSubscriptionRecovered() = onSubscriptionSuccess()

    /**
     * What the server asks the app to do for this customer after a login or a refresh: its action
     * is a link authority (popup-url, internal-url, external-url) and data["url"] the address,
     * shown over the screen in front.
     */
    fun processCustomerLoginAdditionalData(customer: Customer) {
        // Each guard returns with nothing shown: no additional data, a null or empty url, no
        // action, or an action that fromValue does not recognise.
        val data = customer.loginAdditionalData ?: return
        val url = data.data?.get("url")
        if (url.isNullOrEmpty()) return
        val authority = DeeplinkAuthorityEnum.fromValue(data.action ?: return) ?: return
        // The work is posted to the main looper, so the UI opens on the main thread even when this
        // is called from another one, and only after the current message finishes.
        Handler(Looper.getMainLooper()).post {
            // The foreground activity is read when the post runs, not when it was queued; if none
            // is tracked, nothing opens.
            val activity = Application.instance.lifecycleManager.currentActivity ?: return@post
            // Authorities other than these three are ignored.
            when (authority) {
                DeeplinkAuthorityEnum.POPUP_URL -> PopupWebSystemService.openURL(activity, url, PopupWebMethodType.POST, null, null, null, null, null)
                DeeplinkAuthorityEnum.INTERNAL_URL -> goToWebViewActivity(activity, "", url)
                DeeplinkAuthorityEnum.EXTERNAL_URL -> Utils.openExternalURL(activity, url)
                else -> {}
            }
        }
    }

    /**
     * The address of a news image: the media server's `news/<id>/<W>x<H>/<image>` (16:9), W being
     * the smallest served width that covers imgSize (the largest when none does).
     */
    fun getNewsImageUrl(mNewsItemId: Long, mNewsImageName: String?, imgSize: Int): String {
        val sizes = getAllNewsRectangularImageSizes()
        // For example, imgSize 500 picks 640, the first served width of at least 500, with height
        // 640*9/16 = 360. imgSize 2000 matches none and takes 1280, with height 720.
        val width = sizes.firstOrNull { it >= imgSize } ?: sizes.last()
        // A null image name is appended as empty rather than as the text null.
        return MarketplaceHelper.getMarketplaceMediaUrl() + "/news/" + mNewsItemId + "/" + width + "x" + (width * 9 / 16) + "/" + mNewsImageName.orEmpty()
    }

    /**
     * Opens the news reader on newsItem, paging through newsAround (the list it was tapped in).
     * fromSearch: opened from a search result (the screen reported to the pricing page);
     * autoPlay: the item starts playing once open; refAction: what opened it, for the pricing page.
     */
    fun openNewsRead(context: Context?, newsAround: ArrayList<NewsItem>, newsItem: NewsItem, fromSearch: Boolean, autoPlay: Boolean, refAction: ReferenceAction?) {
        context ?: return
        context.startActivity(NewsDetailsActivity.newIntent(context, newsAround, newsItem, fromSearch, autoPlay, refAction))
    }

    /**
     * The reader of one news item (a link or a push).
     */
    @Suppress("UNUSED_PARAMETER")
    fun goToNewsDetails(context: Context?, newsItem: NewsItem, refAction: ReferenceAction?, refScreen: ReferenceScreen?) =
        openNewsRead(context, arrayListOf(newsItem), newsItem, false, false, refAction)

    /**
     * The reader of one news item found by a search.
     */
    @Suppress("UNUSED_PARAMETER")
    fun goToNewsSearchDetails(context: Context?, newsItem: NewsItem, refAction: ReferenceAction?, refScreen: ReferenceScreen?) =
        openNewsRead(context, arrayListOf(newsItem), newsItem, true, false, refAction)

    /**
     * The news search over the current screen, with a query to search at once (none: an empty box).
     */
    fun goToNewsSearchFragment(context: Context, query: String) {
        // The context must be a BaseActivity for this cast to succeed; the fragment goes into its
        // currentFragmentManager.
        UtilKotlin.addFragment(NewsSearchFragment.newInstance(query), (context as BaseActivity).currentFragmentManager)
    }

    /**
     * The search of this app (the news search), with a query to search at once (none: an empty box).
     */
    fun goToSearchFragment(context: Context?, query: String) {
        context ?: return
        // In this app search means the news search; the only difference from
        // goToNewsSearchFragment is this null check.
        goToNewsSearchFragment(context, query)
    }

    /**
     * The test screen: the app's and the core's versions and environment.
     */
    fun goToTestActivity(context: Context?) {
        context ?: return
        context.startActivity(TestActivity.newIntent(context))
    }

    /** The chapters of the item in the player; a tap plays that chapter. */
    fun goToPlayerChapterListActivity(context: Context?, product: Product, listId: Long) {
        context ?: return
        context.startActivity(PlayerChapterListActivity.newIntent(context, product, listId))
    }

    // Reader

    /**
     * A bookmark's line in the reader's list: its chapter and its page (stored 0-based), e.g.
     * "Capítulo 1 - Página 3".
     */
    fun getReaderBookmarkDescription(data: HashMap<String, String>?): String {
        // The parts come from two keys of the bookmark map; a null map or a missing key leaves
        // that part empty.
        val chapterName = data?.get("epub-chapter-name").orEmpty()
        // A value that is not a number gives null and drops the page part; a stored 2 shows as
        // page 3.
        val page = data?.get("epub-page")?.toIntOrNull()?.plus(1)
        val pageDescription = page?.let { Kite.string[R.string.reader_bookmark_page].format(it) }.orEmpty()
        // Empty parts are filtered before joining, so a single part shows without a dash and none
        // gives an empty string.
        return listOf(chapterName, pageDescription).filter { it.isNotEmpty() }.joinToString(" - ")
    }

    /** The radio categories. */
    fun goToRadioCategoryList(context: Context?) {
        context ?: return
        context.startActivity(RadioCategoryListActivity.newIntent(context))
    }

    /** A radio category's channels. */
    fun goToRadioCategoryDetails(context: Context?, category: RadioCategory) {
        context ?: return
        context.startActivity(RadioCategoryDetailsActivity.newIntent(context, category))
    }

    /**
     * The player on channels[position]: the channel plays through listenRadio unless it is already
     * the player's channel, and the player comes to the front (the one opened by listenRadio, if any).
     */
    fun goToRadioPlayerActivity(context: Context, channels: ArrayList<RadioChannel>, position: Int) {
        // position must index into channels, or this throws IndexOutOfBoundsException.
        val channel = channels[position]
        // Compared with the channel id in playerData, so tapping the channel that is already
        // playing does not restart it.
        if (Application.instance.playerData.getRadioChannelId() != channel.id) {
            PlayerSystemService.listenRadio(context, channel, false, null)
        }
        // REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking a second
        // one; the list id is 0L.
        context.startActivity(PlayerActivity.newIntent(context, 0L).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    /**
     * The kids home (KidsActivity); leaving it asks the parental gate.
     */
    fun goToKidsActivity(context: Context) {
        context.startActivity(KidsActivity.newIntent(context))
    }
}
