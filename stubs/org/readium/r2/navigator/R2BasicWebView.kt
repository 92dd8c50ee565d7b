// Stand-in for Readium 2 (org.readium.r2.navigator.R2BasicWebView): a plain WebView showing one
// resource of the book, paginated in screen-wide CSS columns; page `n` of the resource is the
// column scrolled to. Readium CSS user properties (setProperty) are set on the document's root and
// kept for the next load. A tap on the outer fifth of either side turns the page (across resources
// through the navigator), any other tap goes to the navigator's listener, as Readium does.
package org.readium.r2.navigator

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebView
import kotlin.math.abs
import org.readium.r2.navigator.epub.EpubNavigatorFragment

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class R2BasicWebView(context: Context) : WebView(context) {

    internal var navigator: EpubNavigatorFragment? = null
    internal var resourceIndex: Int = 0
    internal var pageCount: Int = 1
    internal var currentPage: Int = 0
        private set

    private val properties = LinkedHashMap<String, String>()
    private var downX = 0f
    private var downY = 0f

    init {
        settings.javaScriptEnabled = true
    }

    fun setProperty(key: String, value: String) {
        properties[key] = value
        evaluateJavascript("document.documentElement.style.setProperty('$key', '$value');", null)
    }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        currentPage = item.coerceIn(0, pageCount - 1)
        scrollTo(currentPage * measuredWidth, 0)
        navigator?.onPageChanged(resourceIndex)
    }

    fun scrollRight() {
        if (currentPage < pageCount - 1) setCurrentItem(currentPage + 1, false) else navigator?.goToResource(resourceIndex + 1, false)
    }

    fun scrollLeft() {
        if (currentPage > 0) setCurrentItem(currentPage - 1, false) else navigator?.goToResource(resourceIndex - 1, true)
    }

    /** Shows a resource of the book: its XHTML with the pagination style and the properties set so far. */
    internal fun loadResource(url: String, xhtml: String) {
        val rootProperties = properties.entries.joinToString("") { "${it.key}: ${it.value}; " }
        val style = "<style>:root { $rootProperties} html { height: 100vh; column-width: 100vw; column-gap: 0; " +
            "font-size: var(--USER__fontSize, 100%); background: var(--RS__backgroundColor, #ffffff); " +
            "color: var(--RS__textColor, #000000); } body { margin: 0; padding: 16px; }</style>"
        val page = Regex("<head[^>]*>").find(xhtml)?.let { xhtml.replaceRange(it.range.last + 1, it.range.last + 1, style) } ?: (style + xhtml)
        // Here the XHTML read from the archive is loaded as data, with the URL serving only as the
        // base for relative links. In Readium, the page loads the resource's URL from its local
        // server instead.
        loadDataWithBaseURL(url, page, "application/xhtml+xml", "UTF-8", null)
    }

    /** A page takes the whole space the pager gives it. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; downY = event.y }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (abs(event.x - downX) <= slop && abs(event.y - downY) <= slop) onTap(PointF(event.x, event.y))
            }
        }
        return true
    }

    // The page's width is the pager's, as measured (a WebView's frame is its engine's)
    private fun onTap(point: PointF) {
        val edge = 0.2f * measuredWidth
        when {
            point.x < edge -> scrollLeft()
            point.x > measuredWidth - edge -> scrollRight()
            else -> navigator?.listener?.onTap(point)
        }
    }
}
