/*
 * Callbacks a screen gives to listen so it can show loading, open the player or a preview, and
 * report session, licence and general errors separately. The player Intent it returns decides
 * which screen opens.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent

import com.brisatia.domain.Product

/**
 * Answers of PlayerSystemService.listen, all on the main thread. onError's flags say whether the
 * subscription page should follow and whether it is a plan change.
 */
interface PlayerSystemServiceListenListener {
    fun previewLicenceOnly()
    fun previewProduct(showPlayer: Boolean, context: Context, product: Product, chapterIndex: Int, listId: Long, previewMode: Boolean)
    fun findawaySessionError(message: String)
    fun findawayLicenceError(message: String)
    fun onShowLoading()
    fun onHideLoading()
    /**
     * Unlike the other error callbacks, this message may be null.
     */
    fun onError(message: String?, showSubscription: Boolean, planChange: Boolean)
    fun onListen()
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent?
}
