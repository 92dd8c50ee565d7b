/*
 * Gathers app-wide helpers in one stateless singleton. It holds network checks that branch on the
 * Android API level, product, chapter and news link sharing through a chooser, and a WebView popup
 * that loads a URL by GET or by POST with the customer token. It also holds localized product-type
 * names, playback speed and seek index lookups, a diagnostic text file with an e-mail intent that
 * attaches it, and a "read more" span builder for truncated TextViews. Download and autoplay
 * decisions combine isNetworkWifi with the user's choices kept in Application appData. The only
 * state carried between calls is error_reporting.txt, which writeTxtFile must create before
 * sendEmailWithIssue attaches it.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.share.views.ShareFragment
import br.com.brisatia.ubookapp.web.WebAppInterface

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.abs

object Utils {
    /**
     * @return `True` if the network is available, `False` otherwise
     */
    fun isNetworkAvailable(): Boolean {
        // Above API 30 the check reads the NetworkCapabilities of the active network, and older
        // levels use NetworkInfo; API 30 itself takes the NetworkInfo branch here.
        if (Build.VERSION.SDK_INT > 30) {
            val connectivityManager =
                Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // getNetworkCapabilities gives null when there is no active network, and the null
            // check below then leads to false.
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

            //Check if the terminal is on WIFI/MOBILE or ETHERNET network
            if (networkCapabilities != null &&
                (
                    (
                        networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR,
                        )
                    ) || (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ||
                        (
                            networkCapabilities.hasTransport(
                                NetworkCapabilities.TRANSPORT_ETHERNET,
                            )
                        )
                    )
            ) {
                // Only cellular, Wi-Fi or ethernet transports count as available; a network whose
                // only transport is some other type falls through to false.
                return true
            }
        } else {
            val connectivityManager =
                Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null with no network, so the safe call skips straight to the
            // false return.
            connectivityManager.activeNetworkInfo?.let {
                if (it.isConnected) return true
            }
        }
        return false
    }

    /**
     * @return `True` if the device is connected on a Wifi network, `False` otherwise
     */
    private fun isNetworkWifi(): Boolean {
        // Starts false and stays false when the capabilities or the network info are null.
        var networkWifi = false
        // Unlike isNetworkAvailable, API 30 already uses the capabilities path here.
        if (Build.VERSION.SDK_INT >= 30) {
            val connectivityManager =
                Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                networkWifi =
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        } else {
            val cm =
                Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // Only TYPE_WIFI counts, so mobile or ethernet connections return false.
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                networkWifi = true
            }
        }
        return networkWifi
    }

    /**
     * Convert Map to Bundle
     *
     * @param map Map to convert
     * @return Bundle converted
     */
    fun convertMapToBundle(map: Map<String, String>?): Bundle {
        // Capacity comes from the map size, or 0 for a null map; a null map still yields an empty
        // Bundle, never null.
        val bundle = Bundle(map?.size ?: 0)
        map?.let {
            // Every entry is stored with putString, so the receiver must read the values back as
            // strings.
            for ((key, value) in it) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    /**
     * Share product URL
     *
     * @param context Context to dialog open
     * @param product product to share
     */
    fun share(
        context: Context?,
        product: Product?,
        forceDefault: Boolean = true,
        sendEvent: Boolean = true,
    ) {
        // Without a context or a product the call returns silently: no event is sent and nothing
        // is shown.
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }
        // The analytics reference is built once and reused for both the share event and the
        // share-others event.
        val referenceProduct =
            ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
            )

        // sendEvent = false suppresses only onProductShare; onShareOthersStart still fires on the
        // chooser path.
        if (sendEvent) {
            AppEvents.onProductShare(referenceProduct)
        }

        val urlContentShared = getShareUrlForProduct(product)

        // The system chooser is used when forceDefault is true (its default) or when
        // EnvironmentUtil turns custom share off; otherwise ShareFragment is shown, and only if
        // the context is a BaseActivity, so any other context shows nothing.
        if (forceDefault || !EnvironmentUtil.useCustomShare()) {
            AppEvents.onShareOthersStart(referenceProduct)

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, urlContentShared)
            // The chooser title comes from the share_intent_title string resource, the same one
            // the chapter and news shares use.
            context.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    Kite.string.get(R.string.share_intent_title),
                ),
            )
        } else {
            (context as? BaseActivity)
                ?.let { ShareFragment.newInstance(product).show(it.supportFragmentManager, "share") }
        }
    }

    /**
     * Precedence: a non-empty productUrl wins, then the series path, then the two ebook types, and
     * everything else gets the audiobook path. Example: empty productUrl, not a series,
     * catalogType "book", catalogId 42 gives "<site>/audiobook/42"; with "ebook-magazine" it gives
     * "<site>/ebook/42".
     */
    fun getShareUrlForProduct(product: Product): String {
        // The base URL of the current marketplace, shared by every generated link.
        val siteUri = MarketplaceHelper.getMarketplaceUrl()
        return if (product.productUrl.isNotEmpty()) {
            product.productUrl
        } else if (product.isSerie) {
            "$siteUri/browse/serie/id/${product.catalogId}"
        } else if (product.catalogType == "ebook" ||
            product.catalogType == "ebook-magazine"
        ) {
            "$siteUri/ebook/${product.catalogId}"
        } else {
            "$siteUri/audiobook/${product.catalogId}"
        }
    }

    /**
     * Share chapter
     *
     * @param context Context to dialog open
     * @param product product to share
     */
    fun shareChapter(context: Context?, product: Product?, chapter: ProductChapter?) {
        // A null context, product or chapter ends the call before any intent is built.
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }
        if (chapter == null) {
            return
        }

        val id = chapter.chapterId
        val siteUri = MarketplaceHelper.getMarketplaceUrl()
        // Example: chapterId 7 gives "<site>/chapter/7".
        val urlContentShared = "$siteUri/chapter/$id"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, urlContentShared)
        context.startActivity(
            Intent.createChooser(
                sharingIntent,
                Kite.string.get(R.string.share_intent_title),
            ),
        )
    }

    /**
     * Share news
     *
     * @param context Context to dialog open
     * @param newsId news id to share
     */
    @JvmStatic
    fun shareNews(
        context: Context?,
        newsId: Long,
    ) {
        // Returns without showing anything when there is no context.
        if (context == null) {
            return
        }

        val siteUri = MarketplaceHelper.getMarketplaceUrl()
        // Example: newsId 15 gives "<site>/news/view/id/15".
        val urlContentShared = "$siteUri/news/view/id/$newsId"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, urlContentShared)
        context.startActivity(
            Intent.createChooser(
                sharingIntent,
                Kite.string.get(R.string.share_intent_title),
            ),
        )
    }

    /**
     * Generate a random integer between min and max value
     *
     * @param min Min int
     * @param max Max int
     * @return Int between interval
     */
    fun randomInt(
        min: Int,
        max: Int,
    ): Int {
        // nextInt(bound) returns 0..bound-1, so the result spans min..max inclusive; for min 3 and
        // max 5, nextInt(3) gives 0..2, so the result is 3..5. Requires max >= min, since a bound
        // of 0 or less makes nextInt throw IllegalArgumentException.
        return Random().nextInt(max - min + 1) + min
    }

    /**
     * Get data in format HH:MM:SS, or MM:SS when there are no hours
     *
     * @param ts Timestamp in milliseconds
     * @return String data in format 00:00, or 00:00:00 when hours are present
     */
    @JvmStatic
    fun toClockTimestampInSecondsFormat(ts: Long): String {
        // Integer division drops leftover milliseconds. Example: ts 3,725,000 gives 3725 s, so 1
        // h, 2 min, 5 s, shown as "01:02:05"; ts 65,000 gives "01:05" with no hour part. Hours
        // above 99 print with more digits.
        val totalSeconds = ts / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        var returned = String.format("%02d:", minutes) + String.format("%02d", seconds)
        if (hours > 0) {
            returned = String.format("%02d:", hours) + returned
        }

        return returned
    }

    /**
     * Show PopupWindow with WebView
     *
     * @param context Context to dialog open
     * @param url URL To show in dialog
     * @param methodType method type to send request
     */
    @JvmStatic
    fun showPopupWithURL(
        context: Context?,
        url: String?,
        methodType: PopupWebMethodType?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        listener: ShowPopupWithURLListener?,
    ) {
        // A null context or a null or empty url stops here, so the url!! calls below never see
        // null.
        if (context == null) {
            return
        }

        if (TextUtils.isEmpty(url)) {
            return
        }

        // Any exception while building or showing the popup only prints a stack trace, and no
        // dialog appears.
        try {
            // The translucent, title-less theme lets the inflated layout cover the whole window.
            val dialog =
                Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)

            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupWebView: View =
                layoutInflater.inflate(R.layout.popup_webview, null, false)

            val webView: WebView = popupWebView.findViewById(R.id.webView)

            val webSettings: WebSettings = webView.settings
            // JavaScript must be on for the page's scripts to run and reach the AndroidApp bridge
            // registered below.
            webSettings.javaScriptEnabled = true

            // Setting a plain WebViewClient makes links load inside this WebView instead of
            // opening an external browser.
            webView.webViewClient = WebViewClient()

            // clear the cache for previous persisted sessions
            webView.clearCache(true)

            // The bridge gets the dialog and the reference objects and is exposed to page scripts
            // as AndroidApp; it must be added before the load below to be visible to that page.
            webView.addJavascriptInterface(
                WebAppInterface(
                    context,
                    dialog,
                    refAction,
                    refScreen,
                    refActionForSubscription,
                    refScreenForSubscription,
                ),
                "AndroidApp",
            )

            // load the URL with the requested method
            if (methodType == PopupWebMethodType.GET) {
                // GET loads the URL as is. A null or unmatched methodType loads nothing, yet the
                // empty dialog is still shown.
                webView.loadUrl(url!!)
            } else if (methodType == PopupWebMethodType.POST) {
                // POST sends a form body holding only the URL-encoded customer token.
                val params: String = "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8")

                webView.postUrl(
                    url!!,
                    params.toByteArray(),
                )
            } else if (methodType == PopupWebMethodType.POST_SUBSCRIPTION) {
                // Same body plus a fixed OS marker; for token "abc+1" the body is
                // "token=abc%2B1&system_os_name=android".
                val params: String =
                    "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8") + "&system_os_name=android"

                webView.postUrl(
                    url!!,
                    params.toByteArray(),
                )
            }

            // The close button dismisses the dialog and tells the listener.
            val ivCloseDialog = popupWebView.findViewById<ImageView>(R.id.btCloseDialog)
            ivCloseDialog.setOnClickListener {
                UIUtil.dismissDialog(dialog)
                listener?.onDismiss()
            }

            // The container may be missing from the layout, hence the safe call; a tap on it also
            // closes the popup.
            val webViewContainer = popupWebView.findViewById<View>(R.id.webViewContainer)
            webViewContainer?.setOnClickListener {
                UIUtil.dismissDialog(dialog)
                listener?.onDismiss()
            }

            // A cancel also leads to a dismiss, so one close can reach onDismiss more than once;
            // listeners must tolerate repeated calls.
            dialog.setOnCancelListener {
                listener?.onDismiss()
            }

            dialog.setOnDismissListener {
                listener?.onDismiss()
            }

            // Back press and a touch outside both cancel, which reaches the listener through the
            // cancel listener.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            // The content view must be set before show() so the dialog displays the inflated
            // layout.
            dialog.setContentView(popupWebView)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @return true if can download on current network (WIFI or any network depends on user choice)
     */
    fun canDownloadOnAnyNetwork(): Boolean {
        // With the Wi-Fi-only choice set, the result follows isNetworkWifi; without it, downloads
        // are always allowed. In effect: !choice || onWifi.
        if (Application.getInstance().appData.isCurrentNetworkChoiceAsWifi && isNetworkWifi()) {
            return true
        } else if (Application.getInstance().appData.isCurrentNetworkChoiceAsWifi && !isNetworkWifi()) {
            return false
        }

        // Reached only when the Wi-Fi-only choice is off, so this returns true.
        return !Application.getInstance().appData.isCurrentNetworkChoiceAsWifi
    }

    /**
     * @return Boolean When true content will auto play
     */
    fun canAutoPlay(autoPlay: Boolean): Boolean {
        // On Wi-Fi the result equals autoPlay; off Wi-Fi it is false when autoplay-only-on-Wi-Fi
        // is set and equals autoPlay otherwise. Example: mobile data, autoPlay true, setting off
        // gives true. Each branch calls isNetworkWifi again, so one call may query connectivity
        // several times.
        return when {
            isNetworkWifi() && autoPlay -> true
            isNetworkWifi() && !autoPlay -> false
            !isNetworkWifi() && Application.getInstance().appData.isCurrentAutoPlayOnlyOnWifi -> false
            !isNetworkWifi() && !Application.getInstance().appData.isCurrentAutoPlayOnlyOnWifi && autoPlay -> true
            !isNetworkWifi() && Application.getInstance().appData.isCurrentAutoPlayOnlyOnWifi -> false
            else -> false
        }
    }

    /**
     * Get string with of type of product
     *
     * @param catalogType Product type
     * @return String with of type of product
     */
    fun getNameOfTypeProduct(catalogType: String?): String {
        // Matching is exact and case-sensitive; only the four listed types get their own label, so
        // "Book", "ebook" or null all get the unknown label.
        return if (catalogType != null) {
            when (catalogType) {
                "magazine" -> Kite.string.get(R.string.catalog_type_magazine)
                "book" -> Kite.string.get(R.string.catalog_type_book)
                "podcast" -> Kite.string.get(R.string.catalog_type_podcast)
                "newspaper" -> Kite.string.get(R.string.catalog_type_newspaper)
                else -> Kite.string.get(R.string.catalog_type_unknown)
            }
        } else {
            Kite.string.get(R.string.catalog_type_unknown)
        }
    }

    /**
     * Get string with article and of type of product
     *
     * @param catalogType Product type
     * @return String with of type of product
     */
    fun getNameWithArticleOfTypeProduct(
        catalogType: String?,
        articleCapitalized: Boolean,
    ): String {
        // Same mapping as getNameOfTypeProduct, but using the resource variants that include an
        // article.
        var returned =
            if (catalogType != null) {
                when (catalogType) {
                    "magazine" ->
                        Kite.string.get(R.string.catalog_type_with_article_magazine)

                    "book" ->
                        Kite.string.get(R.string.catalog_type_with_article_book)

                    "podcast" ->
                        Kite.string.get(R.string.catalog_type_with_article_podcast)

                    "newspaper" ->
                        Kite.string.get(R.string.catalog_type_with_article_newspaper)

                    else ->
                        Kite.string.get(R.string.catalog_type_with_article_unknown)
                }
            } else {
                Kite.string.get(R.string.catalog_type_with_article_unknown)
            }

        // Only the first character is uppercased; the rest of the resource text is kept as is.
        if (articleCapitalized) returned = returned[0].uppercaseChar().plus(returned.substring(1))

        return returned
    }

    /**
     * Matches on Float.toString(), so only values whose text is exactly one of these map; 1f gives
     * "1.0" and index 1, 2f gives "2.0" and index 5, and any other speed such as 1.1f gets 1, the
     * same index as 1.0.
     */
    fun getSpeedIndex(speed: Float) =
        when (speed.toString()) {
            "0.75" -> 0
            "1.0" -> 1
            "1.25" -> 2
            "1.5" -> 3
            "1.75" -> 4
            "2.0" -> 5
            "2.5" -> 6
            "3.0" -> 7
            else -> 1
        }

    /**
     * The Int is widened to Float, so 30 becomes "30.0" and maps to index 2.
     */
    fun getForwardRewindIndex(value: Int) = getForwardRewindIndex(value.toFloat())

    /**
     * Seconds values outside the list get index 2, the same as 30.
     */
    fun getForwardRewindIndex(value: Float) =
        when (value.toString()) {
            "10.0" -> 0
            "20.0" -> 1
            "30.0" -> 2
            "60.0" -> 3
            "90.0" -> 4
            else -> 2
        }

    /**
     * Builds a plain-text report of device, app and customer identifiers with labels in
     * Portuguese, and writes it as error_reporting.txt in app-private storage. MODE_PRIVATE
     * without append replaces any earlier file.
     */
    fun writeTxtFile(context: Context) {
        val deviceData = ApplicationCore.shared().getDeviceData()
        val customer = ApplicationCore.shared().getCustomer()
        val buffer = StringBuilder()
        buffer.append("DADOS DO DISPOSITIVO:\n")
            .append("Customer Token: ").append(CustomerHelper.getToken()).append("\n")
            .append("Device Token: ").append(deviceData.uniqueIdentifier).append("\n")
            .append("Push Notification Token: ").append(TypeUtil.getSafeString(SharedDataHelper.getPushNotificationToken())).append("\n")
            .append("Firebase Push Notification Token: ").append(TypeUtil.getSafeString(SharedDataHelper.getFirebasePushNotificationToken())).append("\n")
            .append("Customer ID: ").append(customer.customerId).append("\n")
            .append("Customer E-mail: ").append(customer.email).append("\n")
            .append("Versão: ").append(deviceData.appVersion).append("\n")
            .append("Build: ").append(deviceData.appVersion).append("\n")
            .append("Sistema - Nome: ").append("Android").append("\n")
            .append("Sistema - Versão: ").append(deviceData.systemVersion).append("\n")
            .append("Dispositivo: ").append(Build.MODEL).append("\n")
            .append("Aplicativo: ").append(deviceData.appName).append("\n")

        // Write failures only print a stack trace; the caller gets no signal and any earlier file
        // stays in place.
        try {
            val fos = context.openFileOutput("error_reporting.txt", Context.MODE_PRIVATE)
            fos.write(buffer.toString().toByteArray())
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends an ACTION_SEND_MULTIPLE intent with subject, body, fixed recipient and the report file
     * as attachment; the body resource is formatted with the marketplace URL.
     */
    fun sendEmailWithIssue(context: Context) {
        val body = String.format(Kite.string.get(R.string.report_issue_email_body), MarketplaceHelper.getMarketplaceUrl())

        // Same directory and name that writeTxtFile uses, so the attachment reflects the last call
        // to writeTxtFile.
        val file = File(context.filesDir, "error_reporting.txt")

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Kite.string.get(R.string.report_issue_email_title))
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@support.example"))

        // The authority must match a FileProvider declared in the manifest, and filesDir must be
        // among its configured paths, or getUriForFile throws IllegalArgumentException; this call
        // is outside the try.
        val uri = FileProvider.getUriForFile(context, "br.com.brisatia.ubooknews.fileprovider", file)

        // EXTRA_STREAM with SEND_MULTIPLE expects an ArrayList of Uris, even for a single file.
        val uris = ArrayList<Uri?>()
        uris.add(uri)
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the chooser; only
        // ActivityNotFoundException is caught and logged.
        try {
            context.startActivity(
                Intent.createChooser(emailIntent, "Email:")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Logger.d("[Utils : sendEmailWithIssue]")
        }
    }

    /**
     * AccessibilityManager.isEnabled is true when any accessibility service, such as a screen
     * reader, is on.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.isEnabled
    }

    @JvmStatic
    fun openExternalURL(
        context: Context?,
        url: String?,
    ) {
        // A null context or an empty url returns silently.
        if (context == null) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            return
        }

        // "android.intent.action.VIEW" is the value of Intent.ACTION_VIEW; any failure, such as no
        // app able to handle the URI, is only logged.
        try {
            val launchBrowser = Intent("android.intent.action.VIEW")
            launchBrowser.data = Uri.parse(url)
            context.startActivity(launchBrowser)
        } catch (e: Exception) {
            Logger.e("[Utils : openExternalURL] Error when open url: ${e.message}")
        }
    }

    /**
     * Uses the absolute difference, so past and future dates both give a positive count; toDays
     * truncates, so 36 hours gives 1, and a null date gives 0.
     */
    fun getNumberOfDays(date: Date?): Int {
        var day = 0
        date?.let {
            val now = Calendar.getInstance().timeInMillis
            val diff: Long = abs(now - date.time)
            day = TimeUnit.MILLISECONDS.toDays(diff).toInt()
        }
        return day
    }

    /**
     * Must run after the TextView is laid out, with lineReadMore no larger than its line count,
     * because it reads line bounds from tvStringHolder.layout. It keeps the first lineReadMore
     * lines, cuts the last one at a word, appends "..." and readMoresString, then hands the text
     * to addShowMoreDotsClick.
     */
    fun addShowMoreDots(
        tvStringHolder: TextView?,
        context: Context?,
        lineReadMore: Int,
        onDotsMoreClickListener: View.OnClickListener?,
        readMoresString: String?,
    ) {
        if (context == null) {
            return
        }
        if (tvStringHolder == null) {
            return
        }

        var tempText = ""

        for (i in 0 until lineReadMore) {
            val firstPos = tvStringHolder.layout.getLineStart(i)
            val endPos = tvStringHolder.layout.getLineEnd(i)
            val sequence = tvStringHolder.text.subSequence(firstPos, endPos)

            if (i < lineReadMore) {
                // On the last kept line, the scan looks for the first space at index 2 or later
                // and keeps the text before it; for "going home now" the space is at 5, so "going"
                // is kept. With no such space, the whole line is kept.
                if (i == lineReadMore - 1) {
                    var index = 2
                    if (sequence.length > 2) {
                        while (index < sequence.length) {
                            val s = sequence.toString().substring(index, index + 1)
                            if (s == " ") break
                            index++
                        }
                    }
                    val moreNews = sequence.subSequence(0, index).toString()
                    tempText += moreNews
                } else {
                    tempText += sequence
                }
            }
        }
        // An empty result gets no suffix and is passed on unchanged.
        if (tempText.isNotEmpty()) {
            tempText += "..."
            tempText += readMoresString
        }

        addShowMoreDotsClick(tvStringHolder, context, tempText, onDotsMoreClickListener, readMoresString)
    }

    /**
     * Wraps the text in a SpannableString and styles the trailing readMoresString part as a
     * coloured, clickable link that forwards taps to the listener.
     */
    private fun addShowMoreDotsClick(
        tvStringHolder: TextView?,
        context: Context?,
        textReadMore: String,
        onDotsMoreClickListener: View.OnClickListener?,
        readMoresString: String?,
    ) {
        if (context == null) {
            return
        }
        if (tvStringHolder == null) {
            return
        }

        val ss = SpannableString(textReadMore)

        // forwards clicks on the "read more" text to the given listener
        val clickableSpan: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onDotsMoreClickListener?.onClick(widget)
                }
            }

        // Example: "Hi..." followed by " more" is 10 characters with a suffix length of 5, so the
        // span runs from 6 to 10 and covers "more" without the leading space. A null suffix counts
        // as length 0.
        val startIndexOfReadMore = textReadMore.length - (readMoresString?.length ?: 0) + 1
        val endIndexOfReadMore = textReadMore.length

        ss.setSpan(clickableSpan, startIndexOfReadMore, endIndexOfReadMore, 0)

        // Scale 1f keeps the text size; this span covers one character less at each end than the
        // other two.
        ss.setSpan(
            RelativeSizeSpan(1f),
            startIndexOfReadMore + 1,
            endIndexOfReadMore - 1,
            0,
        )

        // The colour comes from the current theme's readMoreColor, resolved through Kite.
        ss.setSpan(
            ForegroundColorSpan(
                Kite.color.get(Application.getInstance().appData.currentTheme.readMoreColor),
            ),
            startIndexOfReadMore,
            endIndexOfReadMore,
            0,
        )

        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
        tvStringHolder.setText(ss, TextView.BufferType.SPANNABLE)
        // Stores the spanned text in the view's tag so it can be read back from the view later.
        tvStringHolder.tag = tvStringHolder.text
        tvStringHolder.refreshDrawableState()
    }

    /**
     * Blocks the calling thread; an interruption ends the wait early and is only logged.
     */
    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: Exception) {
            Logger.e("[Utils : sleep] Error when try sleep: ${e.message}")
        }
    }

    /**
     * API 23+ gets FLAG_IMMUTABLE, the constant introduced there; older levels get
     * FLAG_UPDATE_CURRENT.
     */
    fun getPendingIntentFlag(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Replaces the current primary clip with plain text; "Copied Text" is only the clip's
     * descriptive label.
     */
    fun setClipboardText(
        context: Context,
        text: String,
    ) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
    }
}
