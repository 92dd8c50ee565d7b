/*
 * Shows one page in a WebView that fills the activity. The page's address and the action bar title
 * come from the extras newIntent writes.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A web page of the marketplace (terms, privacy, FAQ, internal links) inside the app, with its
 * title in the action bar (AppUtil.goToWebViewActivity).
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate; reading it before then throws.
     */
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Links of the page open in the same view
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // A missing title extra leaves the action bar without a title. A missing URL extra loads
        // nothing, leaving a blank view.
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    // The action bar's up arrow closes the screen
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun newIntent(context: Context, title: String, url: String) = Intent(context, WebViewActivity::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_URL, url)
    }
}
