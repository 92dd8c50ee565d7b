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

    // News

    /**
     * The address of a news image: the media server's `news/<id>/<W>x<H>/<image>` (16:9), W being
     * the smallest served width that covers imgSize (the largest when none does).
     */
    fun getNewsImageUrl(mNewsItemId: Long, mNewsImageName: String?, imgSize: Int): String {
        val sizes = getAllNewsRectangularImageSizes()
        val width = sizes.firstOrNull { it >= imgSize } ?: sizes.last()
        return MarketplaceHelper.getMarketplaceMediaUrl() + "/news/" + mNewsItemId + "/" + width + "x" + (width * 9 / 16) + "/" + mNewsImageName.orEmpty()
    }
}
