/*
 * handle picks the path by scheme. Links in the app's scheme go to manager, which checks the host
 * against DeeplinkAuthorityEnum. route then makes one AppLinkUtil call per authority, and goto
 * links go on to routeGoTo. Every screen opened from a link gets the same "applink"
 * ReferenceAction and ReferenceScreen. Errors never leave manager: unknown links are logged and
 * dropped, and exceptions from routing are caught.
 */
package br.com.brisatia.ubookapp.applink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.DeeplinkFeaturedTabEnum
import br.com.brisatia.ubookapp.enums.DeeplinkGoToEnum
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

import java.util.Locale

/**
 * Links of the app's own scheme (BuildConfig.DEEPLINK): brisatia-news://<authority>/<segments>. The
 * authority is the link's host; ids and targets follow as path segments, in the order of the
 * AppLinkUtil function's parameters; a URL is the query parameter "url", a search query "q".
 */
object DeeplinkManager {

    /**
     * The one place that tells the links apart: the app's own scheme comes here, any other link goes
     * to AppLinkManager.
     */
    fun handle(context: Context?, intentUri: Uri) {
        // The scheme is compared with ==, so a null scheme does not throw; that link goes to
        // AppLinkManager.
        if (intentUri.scheme == BuildConfig.DEEPLINK) manager(context, intentUri)
        else AppLinkManager.manager(context, intentUri)
    }

    /**
     * Logs and returns at each failed check, so a bad link does nothing; a null context is ignored.
     */
    fun manager(context: Context?, intentUri: Uri) {
        if (context == null) return

        Logger.d(String.format(Locale.getDefault(), "[DeeplinkManager : manager] Deeplink uri: %s", intentUri))
        val authority = intentUri.host
        // TextUtils.isEmpty treats null and "" alike, which makes the !! below hold.
        if (TextUtils.isEmpty(authority)) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid authority")
            return
        }
        // An authority that DeeplinkAuthorityEnum does not know gives null, and the link is
        // dropped.
        val authEnum = DeeplinkAuthorityEnum.fromValue(authority!!)
        if (authEnum == null) {
            Logger.d("[DeeplinkManager : manager] Deeplink is unknown")
            return
        }
        // Any exception thrown while opening a screen is logged here, so a malformed link does not
        // propagate to the caller.
        try {
            route(context, authEnum, intentUri)
        }
        catch (ex: Exception) {
            ex.printStackTrace()
            Logger.d("[DeeplinkManager : manager] Deeplink route has problems")
        }
    }

    private fun route(context: Context, value: DeeplinkAuthorityEnum, uri: Uri) {
        // pathSegments are decoded, so category/12/34 gives the list "12", "34".
        val paths = uri.pathSegments
        // A missing or unparsable id becomes 0, as in AppLinkManager
        val id = { index: Int -> TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(paths, index, "0"), 0) }
        // Built once per link and shared by every branch, so all screens opened from one link
        // report the same origin.
        val referenceAction = ReferenceAction("applink", "Applink")
        val referenceScreen = ReferenceScreen("applink", "Applink")

        when (value) {
            // Example: product/123 opens the details of id 123. A second ReferenceAction marks
            // popular-suggestions as that screen's origin.
            DeeplinkAuthorityEnum.PRODUCT ->
                AppLinkUtil.openProductDetails(context, id(0), referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
            DeeplinkAuthorityEnum.PRODUCT_CHAPTER -> AppLinkUtil.openProductMoreDetails(context, id(0), referenceScreen)
            // news/<id> selects the news tab (true as the second argument) before opening the
            // item's details.
            DeeplinkAuthorityEnum.NEWS -> {
                AppLinkUtil.goToNewsNavigationItem(context, true)
                AppLinkUtil.openNewsDetails(context, id(0), referenceAction, referenceScreen)
            }
            // radio: the categories; radio/<categoryId>: that category's channels
            DeeplinkAuthorityEnum.RADIO ->
                if (paths.isEmpty()) AppLinkUtil.goToRadioCategoryList(context)
                else AppLinkUtil.openRadioCategoryDetails(context, id(0))
            // category/12/34 passes 12 and 34 as the two ids; a link with one segment gets 0 for
            // the second.
            DeeplinkAuthorityEnum.CATEGORY ->
                AppLinkUtil.openProductListFromCategory(context, id(0), id(1), referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
            // search?q=<query>; search/<newsId>: the news item found; search/<newsId>/listen: heard
            DeeplinkAuthorityEnum.SEARCH -> when {
                // With no path segments, the query parameter q goes to the search tab, or an empty
                // string when q is absent.
                paths.isEmpty() -> AppLinkUtil.goToSearchNavigationItem(context, uri.getQueryParameter("q") ?: "")
                // Only an exact "listen" as the second segment chooses listening; any other second
                // segment opens the details.
                TypeUtil.getSafeStringFromList(paths, 1, "") == "listen" ->
                    AppLinkUtil.openNewsSearchListen(context, id(0), referenceAction, referenceScreen)
                else -> AppLinkUtil.openNewsSearchDetails(context, id(0), referenceAction, referenceScreen)
            }
            // subscription takes no segments or parameters.
            DeeplinkAuthorityEnum.SUBSCRIPTION -> AppLinkUtil.goToSubscription(context, referenceAction, referenceScreen)
            // subscribe: the pricing page; subscribe/<code>: that store product
            DeeplinkAuthorityEnum.SUBSCRIBE ->
                if (paths.isEmpty()) AppLinkUtil.openSubscription(context, referenceAction, referenceScreen)
                else AppLinkUtil.openGoogleIABSubscription(context, paths[0], referenceAction, referenceScreen)
            // For popup, internal and external links the address comes only from the url query
            // parameter; getQueryParameter decodes it and gives null when it is missing.
            DeeplinkAuthorityEnum.POPUP_URL -> AppLinkUtil.openPopupURL(context, uri.getQueryParameter("url"), referenceAction, referenceScreen)
            DeeplinkAuthorityEnum.INTERNAL_URL -> AppLinkUtil.openInternalURL(context, uri.getQueryParameter("url"))
            DeeplinkAuthorityEnum.EXTERNAL_URL -> AppLinkUtil.openExternalURL(context, uri.getQueryParameter("url"))
            // The id lambda is passed along so routeGoTo reads ids from the same segment list.
            DeeplinkAuthorityEnum.GOTO -> routeGoTo(context, paths, id, referenceAction, referenceScreen)
            DeeplinkAuthorityEnum.CAROUSEL -> AppLinkUtil.openProductListFromCarousel(context, id(0), referenceAction, referenceScreen, null)
            // player/<id> opens the item in the player, with a separate "pricing-page"
            // ReferenceAction next to the shared screen.
            DeeplinkAuthorityEnum.PLAYER ->
                AppLinkUtil.goToPlayer(context, id(0), referenceAction, referenceScreen, null, ReferenceAction("applink", "pricing-page"), referenceScreen)
            // No screen of the app rates the app
            DeeplinkAuthorityEnum.RATING -> Logger.d("[DeeplinkManager : route] Deeplink rating has no screen")
        }
    }

    /** goto/<target>: a tab or screen of the app; goto/featured/<tab>, goto/carousel/<carouselId>. */
    private fun routeGoTo(context: Context, paths: List<String>, id: (Int) -> Long, referenceAction: ReferenceAction, referenceScreen: ReferenceScreen) {
        // A first segment that fromValue does not recognise, including an empty one, gives null
        // and reaches the last branch.
        when (DeeplinkGoToEnum.fromValue(TypeUtil.getSafeStringFromList(paths, 0, ""))) {
            DeeplinkGoToEnum.HOME -> AppLinkUtil.goToHomeNavigationItem(context)
            DeeplinkGoToEnum.CATEGORIES -> AppLinkUtil.goToExploreNavigationItem(context)
            // Passes false here, unlike the news authority link, which passes true.
            DeeplinkGoToEnum.NEWS -> AppLinkUtil.goToNewsNavigationItem(context, false)
            DeeplinkGoToEnum.MUSIC -> AppLinkUtil.goToRadioNavigationItem(context, false)
            DeeplinkGoToEnum.MY_PRODUCTS -> AppLinkUtil.goToMyProductsNavigationItem(context)
            DeeplinkGoToEnum.ACCOUNT -> AppLinkUtil.goToAccountNavigationItem(context)
            DeeplinkGoToEnum.KIDS -> AppLinkUtil.goToKids(context)
            // A missing or unknown tab name becomes null through ?.toString(), so
            // routeGotoFeatured is still called, with null.
            DeeplinkGoToEnum.FEATURED ->
                AppLinkManager.routeGotoFeatured(context, DeeplinkFeaturedTabEnum.fromValue(TypeUtil.getSafeStringFromList(paths, 1, ""))?.toString())
            // goto/carousel/7 opens carousel 7: the id is the second segment, because the first
            // one names the target.
            DeeplinkGoToEnum.CAROUSEL -> AppLinkUtil.openProductListFromCarousel(context, id(1), referenceAction, referenceScreen, null)
            DeeplinkGoToEnum.MY_DIGITAL_LICENSES -> AppLinkUtil.goToMyDigitalLicences(context)
            DeeplinkGoToEnum.MY_NEXT_DIGITAL_LICENSES -> AppLinkUtil.goToPurchaseHistoryActivity(context)
            null -> Logger.d("[DeeplinkManager : routeGoTo] Deeplink target is unknown")
        }
    }
}
