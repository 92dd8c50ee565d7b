/*
 * Builds pricing page addresses on the marketplace URL and shows them, or any other URL, in the
 * web popup. open puts a per-key, once-per-session gate in front of the popup.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.net.Uri

import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.MarketplaceHelper

/**
 * The marketplace's web pages shown in a popup over the screen (Utils.showPopupWithURL): the
 * pricing page, with the customer's token so it can offer the plans to this customer, and the
 * subscription pages of the settings.
 */
object PopupWebSystemService {

    /**
     * Popups shown in this session (see open).
     */
    private val shownKeys = HashSet<String>()

    /**
     * The address of the pricing page: an origin (the popup's key), a plan to check out, or a
     * product the customer could not access may be given.
     */
    fun getPricingPageUrl(origin: String? = null, planId: Long = 0L, catalogId: Long = 0L): String {
        // Only positive ids and a non-empty origin become query parameters. For example, origin
        // "listen-preview" with planId 12 gives
        // /backend/viewPricingPage?origin=listen-preview&planId=12, and appendQueryParameter
        // encodes each value.
        val uri = Uri.parse(MarketplaceHelper.getMarketplaceUrl() + "/backend/viewPricingPage").buildUpon()
        if (!origin.isNullOrEmpty()) uri.appendQueryParameter("origin", origin)
        if (planId > 0L) uri.appendQueryParameter("planId", planId.toString())
        if (catalogId > 0L) uri.appendQueryParameter("catalogId", catalogId.toString())
        return uri.build().toString()
    }

    /**
     * The pricing page opened from a place of the app (its key, e.g. "listen-preview"). With
     * oncePerSession, a key already shown in this session is not shown again.
     */
    fun open(
        context: Context?,
        key: String,
        oncePerSession: Boolean,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        listener: ShowPopupWithURLListener?,
    ) {
        // A null context returns before the key is recorded, so the key keeps its one showing.
        if (context == null) return
        // add runs before the flag is read, so every key that gets past it is recorded. After
        // open("x", false), a later open("x", true) is skipped. Keys stay in this object until the
        // process ends.
        if (!shownKeys.add(key) && oncePerSession) return
        // Only the key reaches the address; planId and catalogId are left out here.
        openURL(
            context,
            getPricingPageUrl(origin = key),
            PopupWebMethodType.POST_SUBSCRIPTION,
            refAction,
            refScreen,
            refActionForSubscription,
            refScreenForSubscription,
            listener,
        )
    }

    fun openURL(
        context: Context?,
        url: String,
        method: PopupWebMethodType,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        listener: ShowPopupWithURLListener?,
    ) {
        Utils.showPopupWithURL(
            context,
            url,
            method,
            refAction,
            refScreen,
            refActionForSubscription,
            refScreenForSubscription,
            listener,
        )
    }
}
