package br.com.brisatia.ubookapp.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager

import androidx.core.app.JobIntentService

import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity

import com.brisatia.helper.MarketplaceHelper

import org.greenrobot.eventbus.EventBus

// account, subscription and web pages
import android.app.Activity
import android.os.Handler
import android.os.Looper
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import com.brisatia.domain.Customer
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum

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
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }

    /**
     * Queues the processing of the store's purchases (ProcessIABPurchasesBackgroundService, a
     * JobIntentService, on its job id): they are sent to the server; in restore mode the local
     * purchases are rebuilt from the store first. The tag comes back in the finished event.
     */
    fun startProcessIABPurchasesBackgroundService(context: Context?, tag: String?, restorePurchaseMode: Boolean) {
        context ?: return
        val intent = Intent()
            .putExtra("tag", tag)
            .putExtra("restorePurchaseMode", restorePurchaseMode)
        // The service is named rather than referenced, so the start-up does not depend on the
        // billing code at compile time.
        val service = ComponentName(context, "br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService")
        JobIntentService.enqueueWork(context, service, JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id, intent)
    }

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
        context.startActivity(MainNavigationActivity.newIntent(context)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        goToAccountNavigationItem()
    }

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

    fun goToSearchNavigationItem(query: String) = goToNavigationItem(ItemNavigationEnum.SEARCH, query)

    /**
     * Sticky, so a main navigation that is still starting (a link opened from the launcher) selects
     * the tab once it registers; a tab this flavour does not have is ignored there.
     */
    private fun goToNavigationItem(item: ItemNavigationEnum, query: String? = null) {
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
        return MarketplaceHelper.getMarketplaceMediaUrl() + "/catalog/" + catalogType + "/" + width + "x" + height + "/" + imageName
    }

    // ----- account, subscription and web pages -----

    /**
     * The account page over the screen that opens it.
     */
    fun goToAccountActivity(activity: Activity?) {
        activity ?: return
        activity.startActivity(AccountActivity.newIntent(activity))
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
        val appData = Application.instance.appData
        appData.isForceRefreshMyProducts = true
        appData.myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
        appData.kidsMyProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
    }

    /**
     * What the server asks the app to do for this customer after a login or a refresh: its action
     * is a link authority (popup-url, internal-url, external-url) and data["url"] the address,
     * shown over the screen in front.
     */
    fun processCustomerLoginAdditionalData(customer: Customer) {
        val data = customer.loginAdditionalData ?: return
        val url = data.data?.get("url")
        if (url.isNullOrEmpty()) return
        val authority = DeeplinkAuthorityEnum.fromValue(data.action ?: return) ?: return
        Handler(Looper.getMainLooper()).post {
            val activity = Application.instance.lifecycleManager.currentActivity ?: return@post
            when (authority) {
                DeeplinkAuthorityEnum.POPUP_URL -> PopupWebSystemService.openURL(activity, url, PopupWebMethodType.POST, null, null, null, null, null)
                DeeplinkAuthorityEnum.INTERNAL_URL -> goToWebViewActivity(activity, "", url)
                DeeplinkAuthorityEnum.EXTERNAL_URL -> Utils.openExternalURL(activity, url)
                else -> {}
            }
        }
    }
}
