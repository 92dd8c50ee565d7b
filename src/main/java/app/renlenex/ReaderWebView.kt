package app.renlenex

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

/**
 * Settings are applied in init, so each instance, whether built in code or inflated from XML,
 * starts the same way.
 */
@SuppressLint("SetJavaScriptEnabled")
class ReaderWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    init {
        val webSettings: WebSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false)
        webSettings.mediaPlaybackRequiresUserGesture = false
        // A floor of 1 lets page styles set very small text without it being raised.
        webSettings.minimumFontSize = 1
        webSettings.minimumLogicalFontSize = 1
        webSettings.textZoom = 100
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // This static call affects every WebView in the process and follows the framework's debug
        // flag.
        setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
    }
}
