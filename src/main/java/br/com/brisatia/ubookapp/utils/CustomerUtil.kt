/*
 * Builds the subscription label shown for the current customer from the stored caption and the
 * expiry state.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper

object CustomerUtil {
    /**
     * With no token the result is an empty string. With a blank caption the result is the
     * no-subscription text. When a subscription exists and has expired, the result is the expired
     * text. Otherwise the caption is inserted into the subscription_caption template, so a caption
     * "Premium" is formatted into that string.
     */
    fun getRealSubscriptionCaption(): String {
        return if (CustomerHelper.getToken() != null) {
            if (TextUtils.isEmpty(ApplicationCore.shared().customer.subscriptionCaption))
                Kite.string.get(R.string.no_subscription_caption)
            else {
                val subscriptionCaption = ApplicationCore.shared().customer.subscriptionCaption

                if (ApplicationCore.shared().customer.subscription != null && CustomerHelper.subscriptionExpired())
                    Kite.string.get(R.string.expired_subscription_caption)
                else
                    Kite.string.get(R.string.subscription_caption, subscriptionCaption)
            }
        } else {
            ""
        }
    }
}
