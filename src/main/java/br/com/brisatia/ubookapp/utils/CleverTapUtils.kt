/*
 * A placeholder analytics facade where every tracking hook takes its arguments and returns without
 * doing anything, so callers see no effect and no error whatever they pass. enable only writes a
 * debug log line. Nothing in the object ever sets isEnabled to true. The private helpers build and
 * send nothing, so no state is shared between the hooks and no call order is required. Hooks may
 * be called before or after enable, any number of times, with null references, with the same
 * result.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.util.Logger

// CleverTap tracking is disabled: every event hook is a no-op.
object CleverTapUtils {
    /**
     * The setter is private and nothing in this object assigns it, so it stays false for the whole
     * process. Code that gates on it will always see tracking as off.
     */
    var isEnabled: Boolean = false
        private set

    /**
     * The context is accepted but not used. Calling this does not change isEnabled, so the object
     * behaves the same before and after.
     */
    fun enable(context: Context) {
        Logger.d("[CleverTapUtils : enable] Disabled")
    }

    /**
     * Empty, so it is harmless to call early during application startup, before any other setup
     * has run.
     */
    fun onBeforeApplicationCreated() {
    }

    fun onCategoryView(name: String) {
    }

    fun onSubcategoryView(name: String, parentName: String) {
    }

    /**
     * All four references are nullable, and none is read, so a partly known product view can be
     * reported with nulls.
     */
    fun onProductView(
        refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
    }

    fun onProductPreview(
        refProduct: ReferenceProduct?, refAction: ReferenceAction?,
        refScreen: ReferenceScreen?, refSearch: ReferenceSearch?
    ) {
    }

    fun onExploreView() {
    }

    fun onSearch(terms: String?) {
    }

    fun onSearchResultClick(terms: String?) {
    }

    fun onNewsViewUnique() {
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
    }

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
    }

    fun onRadioViewUnique() {
    }

    fun onRadioCategoryView(name: String) {
    }

    fun onDailyOpen(refUTM: ReferenceUtm?) {
    }

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
    }

    fun onNewsReproduce() {
    }

    fun onRadioReproduce(categoryName: String?, radioName: String?) {
    }

    fun onProductReproduce(
        refProduct: ReferenceProduct?, refAction: ReferenceAction?,
        refScreen: ReferenceScreen?, refSearch: ReferenceSearch?
    ) {
    }

    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
    }

    /**
     * planId is non-null in the signature, but, like every other argument here, it is ignored.
     */
    fun onSubscribe(
        planId: String, planName: String?, subscriptionId: Long?,
        refAction: ReferenceAction?, refScreen: ReferenceScreen?
    ) {
    }

    fun onSubscriptionError(
        planId: String,
        planName: String?,
        planPrice: String?,
        errorMessage: String?
    ) {
    }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
    }

    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
    }

    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
    }

    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
    }

    fun onLogin(method: String) {
    }

    fun onRegister(method: String) {
    }

    fun onEnterKidsMode() {
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
    }

    fun onCustomerDataChanged() {
    }

    /**
     * Returns a new, empty map on each call. No customer fields are copied into it.
     */
    private fun getCustomerProfileData(): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()

        return data
    }

    /**
     * Has an empty body. Neither the event name nor the params, null or not, is inspected.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any?>?) {
    }

    /**
     * The push token is dropped. Nothing keeps it for later registration.
     */
    fun onPushNewTokenReceived(token: String) {
    }

    fun onSessionStart(refUTM: ReferenceUtm?) {
    }

    fun onForgetPassword() {
    }

    fun onScreenView(screenName: String, screenType: String) {
    }

    fun onApiError(url: String, httpCode: Int) {
    }

    fun onBannerClick(
        screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int,
        bannerImage: String?, bannerUrl: String?
    ) {
    }

    fun onVideoClick(
        screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int, videoImage: String?,
        videoUrl: String?
    ) {
    }

    fun onRatingDialogOpened() {
    }

    /**
     * Neither the message nor the bundle is read or changed, so callers keep full ownership of
     * both.
     */
    fun onPushMessageReceived(remoteMessage: RemoteMessage, bundle: Bundle) {
    }

    fun onNPSDialogOpened() {
    }

    fun onRatingDialogFinished(rating: Int) {
    }

    fun onNPSDialogFinished(rating: Int) {
    }

    fun licenseExchangeStart(oldProduct: ReferenceProduct?) {
    }

    fun licenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) {
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
    }

    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
    }

    fun onProductDownload(refProduct: ReferenceProduct?) {
    }

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
    }

    /**
     * Like the rest of the hooks, it has no side effect.
     */
    fun onRequestSupport() {
    }
}
