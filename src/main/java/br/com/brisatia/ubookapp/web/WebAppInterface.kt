package br.com.brisatia.ubookapp.web

import android.app.Dialog
import android.content.Context
import android.webkit.JavascriptInterface

import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * The JavaScript bridge ("AndroidApp") of the web popup (Utils.showPopupWithURL): the page in the
 * popup closes it when it is done. The references say where the popup was opened from.
 */
class WebAppInterface(
    val context: Context,
    private val dialog: Dialog,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?,
    val refActionForSubscription: ReferenceAction?,
    val refScreenForSubscription: ReferenceScreen?,
) {
    @JavascriptInterface
    fun close() {
        UIUtil.dismissDialog(dialog)
    }
}
