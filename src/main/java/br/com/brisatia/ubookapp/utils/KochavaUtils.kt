/*
 * Forwards the app's analytics events to the Kochava tracker. `enable` must run first and succeed,
 * because it configures `Tracker` and sets the `isEnabled` flag that every `on*` method checks
 * before doing anything; `onScreenView` is the one handler that does nothing at all. Each handler
 * fills a `HashMap` of parameters, either directly or through the `ReferenceUtil` append helpers.
 * It passes that map to `sendEventWithParams`, which calls `createEventWithParams` to turn it into
 * a `Tracker.Event` with typed custom fields. `onCustomerDataChanged` works differently: it sends
 * the customer profile as a `Tracker.IdentityLink` of strings, not as an event.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import com.kochava.base.Tracker
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.CustomerHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.Date

object KochavaUtils {

    /**
     * Only `enable` sets this, and only after `Tracker.configure` has run. It stays false when the
     * GUID resource is empty. Nothing in this object sets it back to false, so once true it stays
     * true for the life of the process.
     */
    private var isEnabled = false

    /**
     * The function has the same name as the private property, which Kotlin allows because one is a
     * function and the other a property. Callers outside the object use it to check whether the
     * `on*` methods will actually send anything.
     */
    fun isEnabled() = isEnabled

    /**
     * Configures the Kochava tracker once, using the app GUID. It must be called before any event
     * method, or all of them return early without sending.
     */
    fun enable(context: Context) {
        // This guard makes repeat calls harmless: a second call returns before `Tracker` is
        // configured again.
        if (isEnabled) {
            return
        }
        // The GUID comes from a string resource read through `Kite`. The `context` parameter is
        // used only to build the tracker configuration.
        val guid = Kite.string[R.string.kochava_guid]
        // `TextUtils.isEmpty` is true for null or a zero-length string. In that case the method
        // returns with the flag still false, so every handler stays silent.
        if (TextUtils.isEmpty(guid)) {
            return
        }
        // The configuration carries the context, the GUID and log level 0.
        val configuration = Tracker.Configuration(context).setAppGuid(guid).setLogLevel(0)
        Tracker.configure(configuration)
        // The flag is set only after `configure`, so no handler can send events to a tracker that
        // was never configured.
        isEnabled = true
        Logger.d("[KochavaUtils : enable] Enabled")
        return
    }

    /**
     * A thin wrapper that every event handler here uses: it builds the event and hands it to
     * `Tracker.sendEvent` in one step.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any?>?) {
        Tracker.sendEvent(createEventWithParams(eventName, params))
    }

    /**
     * Converts a parameter map into an event, choosing the `addCustom` overload from each value's
     * runtime type. For example, {"http_code": 404, "url": "/x"} becomes `addCustom("http_code",
     * 404L)` and `addCustom("url", "/x")`. A null value, or a value of any type not listed (such
     * as a Boolean), adds nothing for its key.
     */
    private fun createEventWithParams(eventName: String, params: HashMap<String, Any?>?): Tracker.Event {
        // A null map gives a bare event with no custom fields. An empty map gives the same result,
        // because the loop below never runs.
        if (params == null) {
            return Tracker.Event(eventName)
        }
        // `event` is a `var` because the code takes the value each `addCustom` call returns and
        // assigns it back before the next key is added.
        var event = Tracker.Event(eventName)
        for (kv in params) {
            val key = kv.key
            val value = kv.value
            // Int is widened to Long and Float to Double, so the tracker only ever gets Long,
            // Double, String or Date values. For example, 2.5f is sent as 2.5. A null value
            // matches no `is` branch and falls through to `else`.
            event = when (value) {
                is Int -> event.addCustom(key, (value as? Int ?: 0).toLong())
                is Long -> event.addCustom(key, value as Long? ?: 0L)
                is Float -> event.addCustom(key, (value as? Float ?: 0.0).toDouble())
                is Double -> event.addCustom(key, value as Double? ?: 0.0)
                is String -> event.addCustom(key, value as String? ?: "")
                is Date -> event.addCustom(key, value as Date? ?: Date())
                else -> event
            }
        }
        return event
    }

    /**
     * Sends SessionStart with the UTM fields. A plain `let` (not `?.let`) runs its block for null
     * as well, so a null `refUTM` is still passed to `appendRefUtmToParams`.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refUTM.let {
            ReferenceUtil.appendRefUtmToParams(params, it)
        }
        sendEventWithParams("SessionStart", params)
    }

    fun onScreenView(screenName: String, screenType: String) {
        // Screen views are not sent to Kochava
    }

    /**
     * The `http_code` Int reaches the tracker as a Long, through the Int branch of
     * `createEventWithParams`.
     */
    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["url"] = url
        params["http_code"] = httpCode
        sendEventWithParams("ApiError", params)
    }

    /**
     * Pushes the current customer profile as an identity link rather than as an event. The map is
     * typed `String?`, so numbers are turned into text with `toString` and boolean flags are
     * written as "YES" or "NO".
     */
    fun onCustomerDataChanged() {
        if (!isEnabled)
            return

        // When there is no current customer, the method returns without sending anything.
        val customer = ApplicationCore.shared().customer ?: return
        val params = hashMapOf<String, String?>()
        params["customer_id"] = customer.customerId.toString()
        params["nickname"] = customer.getNickname()
        params["marketplace"] = customer.getMarketplace()
        params["marketplace_id"] = customer.getMarketplaceId().toString()
        params["customer_gender"] = customer.getGender()
        // Dates are turned into text by `DateTime.getStringFromDateTime` before they go into the
        // map.
        params["customer_register_date"] = DateTime.getStringFromDateTime(customer.getRegisterDate())
        params["total_subscriptions"] = customer.getTotalSubscriptions().toString()
        params["total_billings"] = customer.getTotalBillings().toString()
        params["total_payments"] = customer.getTotalPayments().toString()
        // This flag comes from `CustomerHelper.subscriptionActive()`, not from the customer object
        // that the other fields are read from.
        params["has_active_subscription"] = if (CustomerHelper.subscriptionActive()) "YES" else "NO"
        params["lifecycle"] = customer.getSubscription().getLifecycle()
        params["plan_name"] = customer.getSubscription().getPlanName()
        params["plan_gateway"] = customer.getSubscription().getGatewayName()
        params["plan_recurrence"] = customer.getSubscription().getRecurrence().toString()
        params["plan_recurrence_type"] = customer.getSubscription().getRecurrenceType()
        params["plan_package"] = customer.getSubscriptionCaption()
        params["plan_payment_method"] = customer.getSubscription().getPlanPaymentMethod()
        params["plan_price"] = customer.getSubscription().getPrice().toString()
        params["plan_currency"] = customer.getSubscription().getPlanCurrency()
        params["auto_renew"] = if (customer.getSubscription().getAutoRenew()) "YES" else "NO"
        params["subscription_expire_date"] = DateTime.getStringFromDateTime(customer.getSubscription().getExpireDate())
        params["credit_card_expire_date"] = customer.getSubscription().getCreditCardExpireDate()
        // The whole map is added to one `IdentityLink` and set on the tracker in a single call.
        Tracker.setIdentityLink(Tracker.IdentityLink().add(params))
    }

    /**
     * Has the same shape as `onSessionStart`, only with the event name DailyOpen.
     */
    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refUTM.let {
            ReferenceUtil.appendRefUtmToParams(params, it)
        }
        sendEventWithParams("DailyOpen", params)
    }

    /**
     * Product fields are written first and UTM fields second, both into the same map.
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let {
            ReferenceUtil.appendRefProductToParams(params, it)
        }
        refUTM.let {
            ReferenceUtil.appendRefUtmToParams(params, it)
        }
        sendEventWithParams("DailyReproduce", params)
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["previous_marketplace"] = previous
        params["new_marketplace"] = new
        sendEventWithParams("SwitchedMarketplace", params)
    }

    /**
     * Sends two events in order: Login with the method, then UserIdentification with no fields.
     * `onRegister` follows the same pattern.
     */
    fun onLogin(method: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["identification_method"] = method
        sendEventWithParams("Login", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onRegister(method: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["identification_method"] = method
        sendEventWithParams("Register", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onForgetPassword() {
        if (!isEnabled)
            return

        sendEventWithParams("ForgetPassword", null)
    }

    /**
     * Null strings are replaced with "", so `display_tab`, `url` and `image` are always present.
     * The two positions are Ints and are sent as Longs.
     */
    fun onBannerClick(screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int, bannerImage: String?, bannerUrl: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["display_tab"] = screenName ?: ""
        params["url"] = bannerUrl ?: ""
        params["image"] = bannerImage ?: ""
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition
        sendEventWithParams("BannerClick", params)
    }

    /**
     * Builds the same keys and defaults as `onBannerClick`, but sends the event VideoClick.
     */
    fun onVideoClick(screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int, videoImage: String?, videoUrl: String?) {
        if (!isEnabled)
            return
        val params = hashMapOf<String, Any?>()
        params["display_tab"] = screenName ?: ""
        params["url"] = videoUrl ?: ""
        params["image"] = videoImage ?: ""
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition
        sendEventWithParams("VideoClick", params)
    }

    fun onCategoryView(name: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["category_name"] = name
        sendEventWithParams("CategoryView", params)
    }

    /**
     * The parent's name is stored under `category_name` and this subcategory's own name under
     * `subcategory_name`.
     */
    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["category_name"] = parentName
        params["subcategory_name"] = name
        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled)
            return

        sendEventWithParams("ExploreView", null)
    }

    /**
     * The radio handlers send events whose names begin with "Music", not "Radio".
     */
    fun onRadioViewUnique() {
        if (!isEnabled)
            return

        sendEventWithParams("MusicViewUnique", null)
    }

    fun onNewsViewUnique() {
        if (!isEnabled)
            return

        sendEventWithParams("NewsViewUnique", null)
    }

    fun onRadioCategoryView(name: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["category_name"] = name
        sendEventWithParams("MusicCategoryView", params)
    }

    /**
     * Only the arguments that are not null are added. If all three are null, MusicCast is still
     * sent, with an empty map and so with no custom fields.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (categoryName != null) params["category_name"] = categoryName
        if (radioName != null) params["playlist_name"] = radioName
        if (castDevice != null) params["cast_device"] = castDevice
        sendEventWithParams("MusicCast", params)
    }

    /**
     * Unlike `onRadioCast`, null arguments here become "", so both keys are always present.
     */
    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["category_name"] = categoryName ?: ""
        params["playlist_name"] = radioName ?: ""
        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled)
            return

        sendEventWithParams("NewsReproduce", null)
    }

    /**
     * `news_id` is a Long and is sent through the Long branch. Null arguments are left out, not
     * replaced with defaults; `onNewsArticleListen` and `onNewsShare` do the same.
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (id != null) params["news_id"] = id
        if (title != null) params["news_title"] = title
        if (channel != null) params["news_channel"] = channel
        sendEventWithParams("NewsArticleRead", params)
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (id != null) params["news_id"] = id
        if (title != null) params["news_title"] = title
        if (channel != null) params["news_channel"] = channel
        sendEventWithParams("NewsArticleListen", params)
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (id != null) params["news_id"] = id
        if (title != null) params["news_title"] = title
        if (channel != null) params["news_channel"] = channel
        sendEventWithParams("NewsShare", params)
    }

    /**
     * Sends nothing unless there is a product, and also nothing unless a search exists with a
     * non-empty term. For example, a product together with the term "" returns early.
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled || refProduct == null)
            return

        if (refSearch == null || refSearch.term.isEmpty())
            return

        val params = hashMapOf<String, Any?>()
        params["product_id"] = refProduct.getId()
        params["product_name"] = refProduct.getName()
        params["search_term"] = refSearch.term
        sendEventWithParams("SearchEpisode", params)
    }

    /**
     * The product is required. The episode title is added only when it is not null.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        params["product_id"] = refProduct.getId()
        params["product_name"] = refProduct.getName()
        if (chapterTitle != null) params["episode_title"] = chapterTitle
        sendEventWithParams("ProductEpisodeDownload", params)
    }

    /**
     * A null `terms` still sends Search, but without a `search_term` field. `onSearchResultClick`
     * behaves the same way.
     */
    fun onSearch(terms: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (terms != null) params["search_term"] = terms
        sendEventWithParams("Search", params)
    }

    fun onSearchResultClick(terms: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        if (terms != null) params["search_term"] = terms
        sendEventWithParams("SearchResultClick", params)
    }

    fun onRequestSupport() {
        if (!isEnabled)
            return

        sendEventWithParams("RequestSupport", null)
    }

    fun onEnterKidsMode() {
        if (!isEnabled)
            return

        sendEventWithParams("EnterKidsMode", null)
    }

    fun onRatingDialogOpened() {
        if (!isEnabled)
            return

        sendEventWithParams("RatingDialogOpened", null)
    }

    /**
     * The Int rating is sent as a Long custom value. `onNPSDialogFinished` does the same under the
     * key `user_nps`.
     */
    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["user_rating"] = rating
        sendEventWithParams("RatingDialogFinished", params)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled)
            return

        sendEventWithParams("NPSDialogOpened", null)
    }

    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["user_nps"] = rating
        sendEventWithParams("NPSDialogFinished", params)
    }

    /**
     * `plan_id` is always written. `plan_price` arrives as a String and stays a String, not a
     * number.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        params["plan_id"] = planId
        if (planName != null) params["plan_name"] = planName
        if (planPrice != null) params["plan_price"] = planPrice
        if (errorMessage != null) params["error_message"] = errorMessage
        sendEventWithParams("SubscriptionError", params)
    }

    /**
     * A null product returns early here, so the append helper only ever receives a non-null
     * product. The next five product handlers follow the same pattern.
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductDownload", params)
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductChapterDownload", params)
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ProductShare", params)
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("ShareOthersStart", params)
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("AddToList", params)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled || refProduct == null)
            return

        val params = hashMapOf<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        sendEventWithParams("RemoveFromList", params)
    }

    /**
     * Four reference helpers run in this order, each on the same map, and each one is given its
     * argument even when that argument is null. `onProductPreview` and `onProductReproduce` are
     * identical apart from the event name.
     */
    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let { ReferenceUtil.appendRefProductToParams(params, it) }
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        refSearch.let { ReferenceUtil.appendRefSearchToParams(params, it) }
        sendEventWithParams("ProductView", params)
    }

    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let { ReferenceUtil.appendRefProductToParams(params, it) }
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        refSearch.let { ReferenceUtil.appendRefSearchToParams(params, it) }
        sendEventWithParams("ProductPreview", params)
    }

    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let { ReferenceUtil.appendRefProductToParams(params, it) }
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        refSearch.let { ReferenceUtil.appendRefSearchToParams(params, it) }
        sendEventWithParams("ProductReproduce", params)
    }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        sendEventWithParams("PlanListView", params)
    }

    /**
     * `plan_id` and `plan_name` are written after the reference helpers run. If a helper had
     * already written one of these keys, the plan value set here is the one that gets sent.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        params["plan_id"] = planId
        if (planName != null) params["plan_name"] = planName
        sendEventWithParams("PlanView", params)
    }

    /**
     * `subscription_id` is a Long when present and is left out when it is null.
     */
    fun onSubscribe(planId: String, planName: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refAction.let { ReferenceUtil.appendRefActionToParams(params, it) }
        refScreen.let { ReferenceUtil.appendRefScreenToParams(params, it) }
        params["plan_id"] = planId
        if (planName != null) params["plan_name"] = planName
        if (subscriptionId != null) params["subscription_id"] = subscriptionId
        sendEventWithParams("Subscribe", params)
    }

    /**
     * The two stories fields are written after the product helper, so they replace any entry under
     * the same key that the helper may have written.
     */
    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let { ReferenceUtil.appendRefProductToParams(params, it) }
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        sendEventWithParams("StoriesShareStart", params)
    }

    /**
     * Has the same order as `onStoriesShareStart`, plus a `stories_background` field written last.
     */
    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
        if (!isEnabled)
            return

        val params = hashMapOf<String, Any?>()
        refProduct.let { ReferenceUtil.appendRefProductToParams(params, it) }
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        params["stories_background"] = storiesBackground
        sendEventWithParams("StoriesShareComplete", params)
    }

}
