/*
 * Turns app link targets into screens, web pages or events. Every public function first returns
 * when the context is null, and most also return when CustomerHelper reports no logged-in
 * customer; the login, sign-up and URL-only functions skip that login check. Simple targets go
 * straight to AppUtil, Utils or the default EventBus. Targets that need a server record show a
 * progress dialog, fetch the record on Dispatchers.IO inside this object's own coroutine scope,
 * then switch back to Dispatchers.Main to hide the dialog and navigate. Failed fetches mostly just
 * close the dialog; only openProductMoreDetails shows an error dialog.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import com.cioccarellia.kite.Kite
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.RadioSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Implementing CoroutineScope lets each function call launch directly, with no scope passed in by
 * the caller.
 */
object AppLinkUtil : CoroutineScope {

    /**
     * Main is only the default; every launch here overrides it with Dispatchers.IO, and results
     * come back to Main through withContext.
     */
    override val coroutineContext = Dispatchers.Main

    /**
     * Loads the product by catalog id, then opens it through AppUtil.openProduct with the label
     * "Product" and the sixth argument false. goToPlayer makes the same call with true and
     * "Player".
     */
    fun openProductDetails(
        context: Context?,
        catalogId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?,
        refActionForCarousel: ReferenceAction?
    ) {
        // A null context ends the call before any dialog or request, so nothing needs cleaning up.
        if (context == null) return

        // Unlike several sibling functions, this one logs the refusal before returning.
        if (!CustomerHelper.isLogged()) {
            Logger.e("[AppUtil : openProductDetails] Customer is not logged")
            return
        }

        // The dialog is shown on the calling thread before the coroutine starts, and both branches
        // below hide it again.
        UIUtil.showProgressDialog(context)

        // The service call runs off the main thread; only the UI work inside withContext returns
        // to Main.
        launch(Dispatchers.IO) {
            val responseProductGetDTO = ProductSystemService.get(
                catalogId,
                true,
                CustomerHelper.getToken()
            )

            // On failure the dialog closes and the user sees no message.
            if (responseProductGetDTO.response.success) {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    AppUtil.openProduct(
                        context,
                        responseProductGetDTO.product,
                        -1,
                        false,
                        -1L,
                        false,
                        "Product",
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForCarousel,
                        null,
                        null
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    /**
     * Fetches the radio category by id and opens its details screen when the request succeeds.
     */
    fun openRadioCategoryDetails(context: Context?, categoryId: Long) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val responseRadioCategoryGetDTO = RadioSystemService.getCategory(categoryId, CustomerHelper.getToken())

            // One switch to Main hides the dialog in both outcomes, then navigates only on
            // success.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                if (responseRadioCategoryGetDTO.response.success) {
                    AppUtil.goToRadioCategoryDetails(context, responseRadioCategoryGetDTO.category)
                }
            }
        }
    }

    /**
     * Resolves a chapter to its product in two sequential requests. The chapter lookup supplies
     * the product's catalog id, and the full product fetch supplies the chapter list used to find
     * the chapter's position.
     */
    fun openProductMoreDetails(
        context: Context?,
        chapterId: Long,
        refScreen: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val responseProductGetChapterDTO = ProductSystemService.getChapter(
                chapterId,
                CustomerHelper.getToken()
            )
            // This is the only function here that checks the service response for null; a null
            // result just closes the dialog.
            if (responseProductGetChapterDTO != null) {
                if (responseProductGetChapterDTO.response.success) {
                    // The second request depends on the first, because its catalog id comes from
                    // the chapter response's product.
                    val responseProductGetDTO = ProductSystemService.get(
                        responseProductGetChapterDTO.product.catalogId,
                        true,
                        CustomerHelper.getToken()
                    )

                    if (responseProductGetDTO.response.success) {
                        // The index is computed on the IO thread from the full chapter list,
                        // before switching to Main.
                        val selectedPosition =
                            ProductChapterHelper.getIndexByChapterIdAndList(
                                chapterId,
                                responseProductGetDTO.chapters
                            )

                        // The podcast action receives the product and chapter from the chapter
                        // response, not from the second fetch, and gets only the index from the
                        // second fetch.
                        withContext(Dispatchers.Main) {
                            AppUtil.processProductPodcastAction(
                                context,
                                responseProductGetChapterDTO.product,
                                responseProductGetChapterDTO.chapter,
                                refScreen,
                                null,
                                -1L,
                                selectedPosition
                            )
                            // Here the dialog is hidden after the action is started; the other
                            // functions hide it before navigating.
                            UIUtil.hideProgressDialog()
                        }
                    } else {
                        // A failed product fetch shows the server's message under the generic
                        // dialog title, built with ResponseSourceEnum.NORMAL.
                        withContext(Dispatchers.Main) {
                            val responseMessage = ResponseUtils.getResponseMessage(
                                responseProductGetDTO.response,
                                ResponseSourceEnum.NORMAL
                            )
                            UIUtil.hideProgressDialog()
                            UIUtil.showErrorDialog(
                                context,
                                Kite.string.get(R.string.dialog_title),
                                responseMessage
                            )
                        }
                    }
                } else {
                    // A failed chapter lookup is reported the same way, using the chapter
                    // response's own message.
                    withContext(Dispatchers.Main) {
                        val responseMessage = ResponseUtils.getResponseMessage(
                            responseProductGetChapterDTO.response,
                            ResponseSourceEnum.NORMAL
                        )
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(
                            context,
                            Kite.string.get(R.string.dialog_title),
                            responseMessage
                        )
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    /**
     * Fetches a news item by id and opens its details screen, passing the reference action and
     * screen through unchanged.
     */
    fun openNewsDetails(context: Context?, newsItemId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            Logger.e("[AppUtil : openNewsDetails] Customer is not logged")
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val responseNewsGetDTO = NewsSystemService.get(newsItemId, CustomerHelper.getToken())

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                if (responseNewsGetDTO.response.success) {
                    AppUtil.goToNewsDetails(context, responseNewsGetDTO.newsItem, refAction, refScreen)
                }
            }
        }
    }

    /**
     * Performs the same news fetch as openNewsDetails but opens the search-details screen with the
     * subscription references.
     */
    fun openNewsSearchDetails(
        context: Context?,
        newsItemId: Long,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            Logger.e("[AppUtil : openNewsSearchDetails] Customer is not logged")
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val responseNewsGetDTO = NewsSystemService.get(newsItemId, CustomerHelper.getToken())

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                if (responseNewsGetDTO.response.success) {
                    AppUtil.goToNewsSearchDetails(
                        context,
                        responseNewsGetDTO.newsItem,
                        refActionForSubscription,
                        refScreenForSubscription
                    )
                }
            }
        }
    }

    /**
     * Fetches a news item and plays it directly instead of opening a details screen.
     */
    fun openNewsSearchListen(
        context: Context?,
        newsItemId: Long?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            Logger.e("[AppLinkUtil : openNewsSearchListen] Customer is not logged")
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            // A null id is sent as 0L, so the request is still made and its success flag decides
            // what happens next.
            val responseNewsGetDTO = NewsSystemService.get(newsItemId ?: 0L, CustomerHelper.getToken())

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                if (responseNewsGetDTO.response.success) {
                    AppUtil.playNewsItem(
                        context,
                        responseNewsGetDTO.newsItem,
                        refActionForSubscription,
                        refScreenForSubscription
                    )
                }
            }
        }
    }

    /**
     * Makes no request and opens the category product list directly, passing an empty fourth
     * argument.
     */
    fun openProductListFromCategory(
        context: Context?,
        categoryId: Long,
        subcategoryId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?,
        refActionForCarousel: ReferenceAction?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        AppUtil.goToProductListFragmentFromCategory(
            context,
            categoryId,
            subcategoryId,
            "",
            refAction,
            refScreen,
            refSearch,
            refActionForCarousel
        )
    }

    /**
     * Opens a carousel's product list without fetching anything first.
     */
    fun openProductListFromCarousel(
        context: Context?,
        carouselId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        // Builds the "more" reference from the carousel id, so carouselId 42 yields
        // ReferenceAction("product-list", "42").
        val refActionMore = ReferenceAction(
            "product-list",
            carouselId.toString()
        )
        AppUtil.goToProductListFragmentFromCarousel(
            context,
            carouselId,
            refAction,
            refScreen,
            refSearch,
            refActionMore
        )
    }

    /**
     * Opens the subscription screen only for a logged-in customer without an active subscription;
     * otherwise it returns silently.
     */
    fun openSubscription(
        context: Context?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        // This check uses subscriptionActive, whereas goToSubscription below branches on
        // hasSubscription.
        if (CustomerHelper.subscriptionActive()) return

        AppUtil.goToSubscription(
            context,
            null,
            refAction,
            refScreen
        )
    }

    fun goToRadioCategoryList(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        AppUtil.goToRadioCategoryList(context)
    }

    /**
     * Does not start a purchase itself; it posts an event with the code and references for
     * whichever subscribers are registered on the default EventBus.
     */
    fun openGoogleIABSubscription(
        context: Context?,
        code: String?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        // TextUtils.isEmpty treats both null and zero-length codes as empty, so neither posts an
        // event.
        if (TextUtils.isEmpty(code)) return

        EventBus.getDefault().post(EventStartGoogleIAB(code ?: "", refAction, refScreen))
    }

    /**
     * Shows a logged-in user a web popup for the link, requested with GET.
     */
    fun openPopupURL(context: Context?, url: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        // matches() requires the whole string to fit Patterns.WEB_URL, so a URL with surrounding
        // text is rejected.
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) return

        Utils.showPopupWithURL(
            context,
            url,
            PopupWebMethodType.GET,
            refAction,
            refScreen,
            null,
            null,
            null
        )
    }

    /**
     * Needs no logged-in customer; a valid URL opens in the app's web view activity.
     */
    fun openInternalURL(context: Context?, url: String?) {
        if (context == null) return

        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) return

        AppUtil.goToWebViewActivity(context, "", url)
    }

    /**
     * Also skips the login check and hands the validated URL to Utils.openExternalURL.
     */
    fun openExternalURL(context: Context?, url: String?) {
        if (context == null) return

        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) return

        Utils.openExternalURL(context, url)
    }

    /**
     * The context is only null-checked here, because the AppUtil navigation call takes no context.
     */
    fun goToAccountNavigationItem(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        AppUtil.goToAccountNavigationItem()
    }

    /**
     * Same pattern as goToAccountNavigationItem: the context is checked but not passed on.
     */
    fun goToHomeNavigationItem(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        AppUtil.goToHomeNavigationItem()
    }

    /**
     * Switches to the search tab with the link's query, for logged-in users and non-empty queries
     * only.
     */
    fun goToSearchNavigationItem(context: Context?, query: String) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        if (TextUtils.isEmpty(query)) return

        // "+" in the link query stands for a space
        val finalQuery = query.replace("[+]".toRegex(), " ")
        // For example, the query "crime+novel" arrives at the search tab as "crime novel".
        AppUtil.goToSearchNavigationItem(finalQuery)
    }

    /**
     * A customer who is already logged in is sent to the profile instead of the login screen.
     */
    fun goToHomeLoginActivity(context: Context?) {
        if (context == null) return

        if (CustomerHelper.isLogged()) {
            AppUtil.goToProfile(context)
        } else {
            AppUtil.goToHomeLoginActivity(context)
        }
    }

    /**
     * Mirrors goToHomeLoginActivity: a logged-in customer goes to the profile instead of sign-up.
     */
    fun goToHomeSignUpActivity(context: Context?) {
        if (context == null) return

        if (CustomerHelper.isLogged()) {
            AppUtil.goToProfile(context)
        } else {
            AppUtil.goToHomeSignUpActivity(context)
        }
    }

    /**
     * Unlike openSubscription, which returns silently, this sends a customer who has a
     * subscription to the profile screen.
     */
    fun goToSubscription(
        context: Context?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        if (CustomerHelper.hasSubscription()) {
            AppUtil.goToProfile(context)
        } else {
            AppUtil.goToSubscription(
                context,
                null,
                refAction,
                refScreen
            )
        }
    }

    /**
     * Context is checked but not passed; the navigation item is selected without it.
     */
    fun goToMyProductsNavigationItem(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToMyProductsNavigationItem()
    }

    /**
     * Shares the fetch flow of openProductDetails but opens the product with the sixth flag true
     * and the label "Player", passing the subscription references on.
     */
    fun goToPlayer(
        context: Context?,
        catalogId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
    ) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val responseProductGetDTO = ProductSystemService.get(
                catalogId,
                true,
                CustomerHelper.getToken()
            )

            // Success hides the dialog before opening the product; failure only hides the dialog.
            if (responseProductGetDTO.response.success) {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    AppUtil.openProduct(
                        context,
                        responseProductGetDTO.product,
                        -1,
                        false,
                        -1L,
                        true,
                        "Player",
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForSubscription,
                        refScreenForSubscription,
                        null
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    /**
     * Another gated tab switch that uses the context only for the null check.
     */
    fun goToExploreNavigationItem(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToExploreNavigationItem()
    }

    /**
     * fromPush is passed to AppUtil unchanged; this function does not read it.
     */
    fun goToNewsNavigationItem(context: Context?, fromPush: Boolean) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToNewsNavigationItem(fromPush)
    }

    /**
     * Same as goToNewsNavigationItem, for the radio tab.
     */
    fun goToRadioNavigationItem(context: Context?, fromPush: Boolean) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToRadioNavigationItem(fromPush)
    }

    /**
     * Unlike the tab switches, the activity-opening functions from here down pass the context on
     * to AppUtil.
     */
    fun goToKids(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToKidsActivity(context)
    }

    /**
     * Opens the digital license list for a logged-in customer.
     */
    fun goToMyDigitalLicences(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToDigitalLicenseListActivity(context)
    }

    /**
     * Opens purchase history for a logged-in customer; otherwise it does nothing.
     */
    fun goToPurchaseHistoryActivity(context: Context?) {
        if (context == null) return

        if (!CustomerHelper.isLogged()) {
            return
        }
        AppUtil.goToPurchaseHistoryActivity(context)
    }
}
