/*
 * Forwards each event to CleverTap and then to Kochava through their util objects. enableAll also
 * enables Firebase Remote Config, and customer data changes also reach Crashlytics. Calls are made
 * in sequence, so if one util throws, the ones after it are not called.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * Analytics facade: every event goes to each analytics library (CleverTap, Kochava); customer data
 * also goes to Crashlytics. Each library checks on its own whether it is enabled.
 */
object AppEvents {

    /**
     * Runs before Application's super.onCreate, so nothing here may need the app's set-up.
     */
    fun onBeforeApplicationCreated() {
        // Only CleverTap is prepared this early; the other libraries get nothing before the app's
        // set-up.
        CleverTapUtils.onBeforeApplicationCreated()
    }

    /**
     * All three get the same context. Firebase Remote Config is enabled here but receives no
     * events through this object.
     */
    fun enableAll(context: Context) {
        CleverTapUtils.enable(context)
        KochavaUtils.enable(context)
        FirebaseRemoteConfigUtil.enable(context)
    }

    /**
     * Crashlytics is told only about customer data changes, in addition to the two analytics
     * libraries.
     */
    fun onCustomerDataChanged() {
        CleverTapUtils.onCustomerDataChanged()
        KochavaUtils.onCustomerDataChanged()
        CrashlyticsUtils.onCustomerDataChanged()
    }

    /**
     * The URL and HTTP code go only to the two analytics libraries, not to Crashlytics.
     */
    fun onApiError(url: String, httpCode: Int) {
        CleverTapUtils.onApiError(url, httpCode)
        KochavaUtils.onApiError(url, httpCode)
    }

    fun onCategoryView(name: String) {
        CleverTapUtils.onCategoryView(name)
        KochavaUtils.onCategoryView(name)
    }

    fun onExploreView() {
        CleverTapUtils.onExploreView()
        KochavaUtils.onExploreView()
    }

    /**
     * Nullable product references are passed on as they are; any handling of null happens inside
     * each util.
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        CleverTapUtils.onAddToList(refProduct)
        KochavaUtils.onAddToList(refProduct)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        CleverTapUtils.onRemoveFromList(refProduct)
        KochavaUtils.onRemoveFromList(refProduct)
    }

    fun onProductDownload(refProduct: ReferenceProduct?) {
        CleverTapUtils.onProductDownload(refProduct)
        KochavaUtils.onProductDownload(refProduct)
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        CleverTapUtils.onProductChapterDownload(refProduct)
        KochavaUtils.onProductChapterDownload(refProduct)
    }

    /**
     * The chapter title travels next to the product reference and may be null.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        CleverTapUtils.onProductEpisodeDownload(refProduct, chapterTitle)
        KochavaUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    }

    /**
     * Preview and reproduce pass the same four nullable references: product, action, screen and
     * search.
     */
    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        CleverTapUtils.onProductPreview(refProduct, refAction, refScreen, refSearch)
        KochavaUtils.onProductPreview(refProduct, refAction, refScreen, refSearch)
    }

    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        CleverTapUtils.onProductReproduce(refProduct, refAction, refScreen, refSearch)
        KochavaUtils.onProductReproduce(refProduct, refAction, refScreen, refSearch)
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        CleverTapUtils.onProductShare(refProduct)
        KochavaUtils.onProductShare(refProduct)
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        CleverTapUtils.onShareOthersStart(refProduct)
        KochavaUtils.onShareOthersStart(refProduct)
    }

    /**
     * The plan id is required; name, subscription id, action and screen may be null.
     */
    fun onSubscribe(planId: String, planName: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        CleverTapUtils.onSubscribe(planId, planName, subscriptionId, refAction, refScreen)
        KochavaUtils.onSubscribe(planId, planName, subscriptionId, refAction, refScreen)
    }

    /**
     * The price is passed as a string, unparsed, together with the error message.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        CleverTapUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
        KochavaUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    }
}
