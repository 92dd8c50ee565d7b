/*
 * Turns an incoming app link into in-app navigation. manager checks the scheme and takes the first
 * path segment as the link type. It stores the link's reference action and UTM data on the
 * application's shared appData, then passes the path segments to route. route reads ids from fixed
 * segment positions and calls AppLinkUtil to open the matching screen. Problems along the way are
 * logged through Logger instead of thrown.
 */
package br.com.brisatia.ubookapp.applink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.AppLinkGoToEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.util.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object AppLinkManager {

    /**
     * A null context ends the call silently; every other rejected link only writes a debug log
     * line.
     */
    fun manager(context: Context?, intentUri: Uri) {
        if (context == null) return

        if (AppLinkHandler.validateScheme(intentUri)) {
            intentUri.toString().let { applinkUri ->
                if (TextUtils.isEmpty(applinkUri)) {
                    Logger.d("[ApplinkManager : manager] Applink uri is invalid")
                }
                else {
                    Logger.d(String.format(Locale.getDefault(), "[ApplinkManager : manager] Applink uri: %s", applinkUri))
                    Uri.parse(applinkUri)?.let { uri ->
                        val authority = AppLinkHandler.getAuthority(intentUri)
                        if (TextUtils.isEmpty(authority))
                            Logger.d("[ApplinkManager : manager] Applink has invalid authority")
                        else {
                            Logger.d(String.format(Locale.getDefault(), "[ApplinkManager : manager] Applink authority: %s", authority))
                            val referenceAction = ReferenceHelper.getReferenceActionByUrl(applinkUri)
                            val referenceUtm = ReferenceHelper.getReferenceUtmByUrl(applinkUri)

                            // Both values are kept on the Application's shared appData. An empty
                            // refAction or utmSource sets the stored value to null, so values from
                            // an earlier link are cleared.
                            if(referenceAction.refAction.isEmpty()) Application.getInstance().appData.referenceAction = null
                            else Application.getInstance().appData.referenceAction = referenceAction

                            if(referenceUtm.utmSource.isEmpty()) Application.getInstance().appData.referenceUtm = null
                            else Application.getInstance().appData.referenceUtm = referenceUtm

                            AppLinkHandler.getPathList(uri).let { paths ->
                                val routes: MutableList<String> = ArrayList(paths)
                                // A null from fromValue is logged as an unknown link, and nothing
                                // is routed.
                                AppLinkAuthorityEnum.fromValue(authority)?.let { authEnum ->
                                    try {
                                        // Any exception from routing, or from the screens it
                                        // opens, is caught here and only logged, so it does not
                                        // reach manager's caller.
                                        route(context, authEnum, routes)
                                    }
                                    catch (ex: Exception) {
                                        ex.printStackTrace()
                                        Logger.d("[ApplinkManager : manager] Applink route has problems")
                                    }
                                }
                                ?: run {
                                    Logger.d("[ApplinkManager : manager] Applink is unknown")
                                }
                            }
                        }
                    }
                    ?: run {
                        Logger.d("[ApplinkManager : manager] Applink has invalid uri")
                    }
                }
            }
        }
        else {
            Logger.d("[ApplinkManager : manager] Applink has invalid scheme")
        }
    }

    /**
     * Dispatches on the authority. Each branch reads values by fixed position in pathList, so the
     * segment order in the link decides which ids are used. Most branches tag the opened screen
     * with an "applink" ReferenceAction and ReferenceScreen.
     */
    private fun route(context: Context?, value: AppLinkAuthorityEnum, pathList: MutableList<String>) {
        if (context == null) return

        when (value)
        {
            // Audiobook, podcast and ebook links share one shape: the id is segment 1, so segments
            // [type, "123"] give 123L. All three open the same product details screen.
            AppLinkAuthorityEnum.AUDIOBOOK -> {
                val productId = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val productIdInt = TypeUtil.getLongFromObject(productId, 0)
                ReferenceAction("applink", "Applink").let { referenceAction ->
                    ReferenceScreen("applink", "Applink").let { referenceScreen ->
                        AppLinkUtil.openProductDetails(context, productIdInt, referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
                    }
                }
            }
            AppLinkAuthorityEnum.PODCAST -> {
                val productId = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val productIdInt = TypeUtil.getLongFromObject(productId, 0)
                ReferenceAction("applink", "Applink").let { referenceAction ->
                    ReferenceScreen("applink", "Applink").let { referenceScreen ->
                        AppLinkUtil.openProductDetails(context, productIdInt, referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
                    }
                }
            }
            AppLinkAuthorityEnum.EBOOK -> {
                val productId = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val productIdInt = TypeUtil.getLongFromObject(productId, 0)
                ReferenceAction("applink", "Applink").let { referenceAction ->
                    ReferenceScreen("applink", "Applink").let { referenceScreen ->
                        AppLinkUtil.openProductDetails(context, productIdInt, referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
                    }
                }
            }
            // News ids sit at segment 3, so segments [type, a, b, "42"] give 42. The news
            // navigation item is selected first, then the details are opened.
            AppLinkAuthorityEnum.NEWS -> {
                val newsId = TypeUtil.getSafeStringFromList(pathList, 3, "0")
                val newsIdInt = TypeUtil.getLongFromObject(newsId, 0)

                AppLinkUtil.goToNewsNavigationItem(context, true)
                AppLinkUtil.openNewsDetails(
                    context,
                    newsIdInt,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink")
                )
            }
            // Browse links carry the target kind at segment 1, an id at 3 and a category id at 5.
            // For example, segments [type, kind, x, "7", y, "12"] give productIdInt 7 and
            // categoryIdInt 12. The id at 3 serves as the product id for every kind, including
            // carousel.
            AppLinkAuthorityEnum.BROWSE -> {
                val ProductId = TypeUtil.getSafeStringFromList(pathList, 3, "0")
                val productIdInt = TypeUtil.getLongFromObject(ProductId, 0)
                val categoryId = TypeUtil.getSafeStringFromList(pathList, 5, "0")
                val categoryIdInt = TypeUtil.getLongFromObject(categoryId, 0)
                val to = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val goToEnum: AppLinkGoToEnum? = AppLinkGoToEnum.fromValue(to)


                when (goToEnum) {
                    AppLinkGoToEnum.CATEGORY -> {
                        ReferenceAction("applink", "Applink").let { referenceAction ->
                            ReferenceScreen("applink", "Applink").let { referenceScreen ->
                                AppLinkUtil.openProductListFromCategory(context, productIdInt, categoryIdInt, referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
                            }
                        }
                    }
                    AppLinkGoToEnum.SERIE -> {
                        ReferenceAction("applink", "Applink").let { referenceAction ->
                            ReferenceScreen("applink", "Applink").let { referenceScreen ->
                                AppLinkUtil.openProductDetails(context, productIdInt, referenceAction, referenceScreen, null, ReferenceAction("popular-suggestions", "Applink"))
                            }
                        }
                    }
                    AppLinkGoToEnum.CAROUSEL -> {
                        ReferenceAction("applink", "Applink").let { referenceAction ->
                            ReferenceScreen("applink", "Applink").let { referenceScreen ->
                                AppLinkUtil.openProductListFromCarousel(context, productIdInt, referenceAction, referenceScreen, null)
                            }
                        }
                    }
                    // A kind that fromValue does not recognise falls back to the explore
                    // navigation item instead of being logged as an error.
                    null -> {
                        AppLinkUtil.goToExploreNavigationItem(context)
                    }
                    else -> Logger.e("[AppLinkManager: route] Invalid Enum " + AppLinkGoToEnum.fromValue(to))
                }
            }
            // Segment 1 is the featured tab code, with an empty string as the default instead of
            // "0".
            AppLinkAuthorityEnum.HOME -> {
                val featuredCode = TypeUtil.getSafeStringFromList(pathList, 1, "")
                routeGotoFeatured(context, featuredCode)
            }
            AppLinkAuthorityEnum.PLAYER -> {
                // The player reads its id from segment 4, further along than the product branches
                // do.
                val productId = TypeUtil.getSafeStringFromList(pathList, 4, "0")
                val productIdInt = TypeUtil.getLongFromObject(productId, 0)
                ReferenceAction("applink", "Applink").let { referenceAction ->
                    ReferenceScreen("applink", "Applink").let { referenceScreen ->
                        AppLinkUtil.goToPlayer(context, productIdInt, referenceAction, referenceScreen, null, ReferenceAction("applink", "pricing-page"), ReferenceScreen("applink", "Applink"))
                    }
                }
            }
            AppLinkAuthorityEnum.ACCOUNT -> {
                // Only the shelf target does anything; every other account target, including an
                // unrecognised one, is ignored.
                val go = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val goToEnum: AppLinkGoToEnum? = AppLinkGoToEnum.fromValue(go)
                when (goToEnum) {
                    AppLinkGoToEnum.SHELF -> {
                        AppLinkUtil.goToMyProductsNavigationItem(context)
                    }
                    else -> {}
                }
            }
            AppLinkAuthorityEnum.LOGIN -> {
                AppLinkUtil.goToHomeLoginActivity(context)
            }
            AppLinkAuthorityEnum.REGISTER -> {
                AppLinkUtil.goToHomeSignUpActivity(context)
            }
            AppLinkAuthorityEnum.SUBSCRIPTION -> {
                ReferenceAction("applink", "Applink").let { referenceAction ->
                    ReferenceScreen("applink", "Applink").let { referenceScreen ->
                        AppLinkUtil.goToSubscription(context, referenceAction, referenceScreen)
                    }
                }
            }
            // Uses the id at segment 1. Unlike the other product branches, only a ReferenceScreen
            // is passed.
            AppLinkAuthorityEnum.PRODUCT_CHAPTER -> {
                val productId = TypeUtil.getSafeStringFromList(pathList, 1, "0")

                val productIdInt = TypeUtil.getLongFromObject(productId, 0)
                AppLinkUtil.openProductMoreDetails(context, productIdInt, ReferenceScreen("applink", "Applink"))
            }
            else -> {}
        }
    }

    /**
     * Opens the home navigation item, then posts a sticky EventChangeFeaturedTab carrying
     * featuredCode. EventBus keeps sticky events, so a subscriber that registers after the
     * navigation still receives the code. A null context or a customer who is not logged in ends
     * the call with no effect.
     */
    internal fun routeGotoFeatured(context: Context?, featuredCode: String?)
    {
        if (context == null) return
        if (!CustomerHelper.isLogged()) return
        AppLinkUtil.goToHomeNavigationItem(context)
        EventBus.getDefault().postSticky(EventChangeFeaturedTab(featuredCode))
    }

}
