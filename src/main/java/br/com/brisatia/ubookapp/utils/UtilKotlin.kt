/*
 * Provides helpers called from Java through @JvmStatic: stacking a fragment over the current one,
 * building catalog image URLs sized to a density bucket, drawing a progress ring into a bitmap,
 * mapping a product's catalog type to a label or a type check, and collapsing long synopsis text
 * behind a coloured suffix. For the synopsis, synopsisView waits for layout, then calls
 * addShowMoreDots to build the truncated text and readMore to wire the expand and collapse clicks.
 * addColor colours the suffix and stores the collapsed text in the view's tag, which the collapse
 * click later reads back. The more and less labels sit in companion fields that every synopsisView
 * call overwrites.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.util.Logger

import java.util.Locale

class UtilKotlin {

    companion object {

        /**
         * Line limit for an expanded synopsis; lineReadMore below is the collapsed height, and the
         * readMore and addShowMoreDots parameters of the same name hide it inside those methods.
         */
        private const val lineMaxReadMore = 30
        private const val lineReadMore = 4

        @JvmStatic
        fun addFragment(fragment: Fragment?, fm: FragmentManager) {
            if (fragment != null) {
                // The current primary navigation fragment is capped at STARTED while the new one
                // is added on top, and the !! throws if no primary fragment is set.
                // commitAllowingStateLoss lets the commit run after state is saved, and the back
                // stack entry lets Back remove the fragment. A null fragment does nothing.
                fm.beginTransaction()
                        .setMaxLifecycle(fm.primaryNavigationFragment!!, Lifecycle.State.STARTED)
                        .add(R.id.fragment_placeholder, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
            }
        }

        /**
         * The URL path is catalog/sizeName/WxH/imageName, with pixel sizes scaled by a density
         * bucket of 1, 2 or 3. For example, THUMBNAIL at density 2 gives 320x200. A type that
         * matches no branch leaves sizeName empty and the size 0x0, and a null imageName is
         * concatenated as the text null.
         */
        @JvmStatic
        fun getRadioImageUrl(imageName: String?, type: String?, context: Context?): String {
            var width = 0f
            var height = 0f
            var sizeName = ""
            // Without a context the bucket is 1, which is how getRadioImageUrlWhitDensityDefault
            // gets base sizes.
            val density = context?.let { getDensity(it) } ?: 1f

            if (type == RadioImageTypeEnum.FEATURED_THUMBNAIL.name) {
                width = 334f * density
                height = 100f * density
                sizeName = RadioImageTypeEnum.FEATURED_THUMBNAIL.value
            } else if (type == RadioImageTypeEnum.THUMBNAIL.name) {
                width = 160f * density
                height = 100f * density
                sizeName = RadioImageTypeEnum.THUMBNAIL.value
            } else if (type == RadioImageTypeEnum.COVER.name) {
                width = 800f * density
                height = width
                sizeName = RadioImageTypeEnum.COVER.value
            }

            val url = MarketplaceHelper.getMarketplaceMediaUrl() +
                    "/catalog/" + sizeName + "/" + width.toInt() + "x" + height.toInt() + "/" + imageName
            Logger.v("[AppUtil : getRadioImageUrl] Image to download (${width.toInt()}x${height.toInt()}): " + url)
            return url
        }

        @JvmStatic
        fun getRadioImageUrlWhitDensityDefault(imageName: String?, type: String): String {
            return getRadioImageUrl(imageName, type, null)
        }

        /**
         * Snaps the display density down to a bucket: 2.625 becomes 2, 3.5 becomes 3, and 0.75 or
         * 1.5 become 1.
         */
        private fun getDensity(context: Context): Float {
            val density = context.resources.displayMetrics.density

            return when {
                density >= 3f -> 3f
                density >= 2f -> 2f
                else -> 1f
            }
        }

        /**
         * Draws an arc for value percent on a 300 by 300 bitmap and sets it as the view's
         * background, not its image source. The colour is resolved from colorInt through Kite.
         */
        @JvmStatic
        fun paintCircleImage(imageView: ImageView, value: Int, colorInt: Int, context: Context) {

            val bitmap = Bitmap.createBitmap(
                    300, 300,
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            val myPaint = Paint()

            // A value of 0 is drawn as 2 percent, so a 7.2 degree sliver still shows.
            val value2: Int = if (value == 0) 2 else value

            myPaint.color = Kite.color[colorInt]
            myPaint.strokeWidth = 20f

            val rect = RectF()
            myPaint.style = Paint.Style.STROKE

            // The rect is inset by 10, half the 20 pixel stroke, so the ring stays inside the
            // bitmap.
            rect.set(10f, 10f, 290f, 290f)

            // Starts at 270 degrees, the top of the circle, and sweeps clockwise; 25 gives 90
            // degrees and 100 gives a full circle.
            canvas.drawArc(rect, 270f, 360f * value2 / 100, false, myPaint)

            myPaint.strokeWidth = 0f

            val resources = context.resources
            imageView.background = BitmapDrawable(resources, bitmap)
        }

        @JvmStatic
        fun descriptionContextSecondType(product: Product): String {
            return descriptionProductContentTypeSecondEnum(product)
        }

        /**
         * The product must not be null, because the !! throws first. The content type from
         * ProductHelper is upper-cased before it is compared, so case in the catalog data does not
         * matter.
         */
        @JvmStatic
        fun isEbookType(product: Product?) = ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "EBOOK"

        @JvmStatic
        fun isUPlayType(product: Product?) = ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "UPLAY"

        @JvmStatic
        fun isNewsstandType(product: Product?) = ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "NEWSSTAND"

        @JvmStatic
        fun descriptionProductContentTypeSecondEnum(product: Product): String {
            // For uplay, the Brisatia Go environment always gets the audiobooks label. Otherwise a
            // product with serieId 0 that is not a series is labelled documentaries, and any other
            // is labelled series. A null or unknown catalog type yields an empty string.
            return when (product.catalogType) {
                "book" -> Kite.string[R.string.description_product_content_type_audiobooks]
                "uplay" -> if (EnvironmentHelper.isBrisatiaGo()) Kite.string[R.string.description_product_content_type_audiobooks] else
                    if (product.serieId == 0L && !product.isSerie) Kite.string[R.string.description_product_content_type_documentaries] else Kite.string[R.string.description_product_content_type_series]
                "podcast" -> Kite.string[R.string.description_product_content_type_podcasts]
                "abridgment" -> Kite.string[R.string.description_product_content_type_abridgments]
                "ebook" -> Kite.string[R.string.description_product_content_type_ebooks]
                "ebook-newspaper", "magazine", "newspaper", "ebook-magazine" -> Kite.string[R.string.description_product_content_type_newsstand]
                null -> ""
                else -> ""
            }
        }

        /**
         * The TextView's maxLines doubles as the toggle state: lineReadMore means collapsed and
         * any other value means expanded. lineReadMore and lineReadLess must differ, or neither
         * click handler will act.
         */
        fun readMore(value: String, lineReadMore: Int, lineReadLess: Int,
                     textViewValue: TextView, textViewReadLess: TextView,
                     vReadMore: View, readMore: String) {

            // Adds one more space on top of the space synopsisView already puts in front of the
            // label, matching the suffix length that addShowMoreDots passes to addColor.
            val more = " $readMore"

            textViewValue.maxLines = lineReadMore

            vReadMore.setOnClickListener {

                // Expanding shows the full plain text without the suffix and reveals the read less
                // view.
                if (textViewValue.maxLines == lineReadMore) {
                    textViewValue.text = value
                    textViewValue.maxLines = lineReadLess
                    textViewReadLess.visibility = View.VISIBLE
                }
            }

            textViewReadLess.setOnClickListener {
                if (textViewValue.maxLines != lineReadMore) {
                    // The tag holds the collapsed text that addColor stored, so addShowMoreDots
                    // must have run before this click. Calling addColor again re-applies the
                    // suffix colour.
                    textViewValue.text = textViewValue.tag.toString()
                    addColor(textViewValue, textViewValue.text.toString(), more)
                    textViewValue.maxLines = lineReadMore
                    textViewReadLess.visibility = View.INVISIBLE
                }
            }
            textViewReadLess.visibility = View.INVISIBLE
        }

        /**
         * Shared by all synopsis views and overwritten on each synopsisView call, so listeners
         * still waiting to run use the labels set most recently.
         */
        private var more: String? = null
        private var less: String? = null

        /**
         * The HTML synopsis is turned into plain text, so links and styling are dropped.
         * Truncation waits for a pre-draw pass, because lineCount and layout are only known after
         * layout.
         */
        @JvmStatic
        fun synopsisView(tvChapterSynopsis: TextView, tvReadLess: TextView, synopsis: String, vReadMore: View) {
            more = " " + Kite.string[R.string.viewMore]
            less = " " + Kite.string[R.string.viewLess]
            val text: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT).toString()
                tvChapterSynopsis.text = text

            } else {
                text = Html.fromHtml(synopsis).toString()
                tvChapterSynopsis.text = text
            }

            tvReadLess.setTextColor(Kite.color[Application.instance.appData.currentTheme.readMoreColor])

            // Once laid out, collapse long synopses and wire up the read more / read less toggles
            tvChapterSynopsis.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first so the check runs only once; returning
                    // true lets that frame draw.
                    tvChapterSynopsis.viewTreeObserver.removeOnPreDrawListener(this)
                    tvReadLess.text = less
                    // A synopsis of four lines or fewer stays as it is, with no suffix and no
                    // click handling.
                    if (tvChapterSynopsis.lineCount > lineReadMore) {
                        addShowMoreDots(tvChapterSynopsis, lineReadMore, more.orEmpty())
                        readMore(text, lineReadMore, lineMaxReadMore, tvChapterSynopsis, tvReadLess, vReadMore, more.orEmpty())
                    }
                    return true
                }
            })

        }

        /**
         * Rebuilds the text from the first lineReadMore layout lines, shortens the last one, and
         * then appends the ellipsis and the suffix. The view's layout must exist and hold at least
         * that many lines.
         */
        fun addShowMoreDots(tvStringHolder: TextView, lineReadMore: Int, readMore: String) {
            var textReadMore = ""
            val readMoreString = " $readMore"

            for (i in 0 until lineReadMore) {
                val lineStart: Int = tvStringHolder.layout.getLineStart(i)

                val lineEnd: Int = tvStringHolder.layout.getLineEnd(i)
                val strSubString: CharSequence = tvStringHolder.text
                        .subSequence(lineStart, lineEnd)

                if (i < lineReadMore) {

                    if (i == lineReadMore - 1) {
                        // The last line keeps only the text before the first space found at or
                        // after index 2. For example, the cat sat becomes the. If there is no such
                        // space, the line is dropped.
                        var lastLine: CharSequence = strSubString.toString().trimIndent()
                        var characterPosition = 2

                        if (lastLine.isNotEmpty() && lastLine.toString().length > characterPosition) {

                            while (lastLine.length > characterPosition &&
                                    lastLine.toString().substring(characterPosition, characterPosition + 1) != " ") {

                                characterPosition++

                            }
                        }

                        lastLine = if (lastLine != "" && lastLine.length > characterPosition)
                            lastLine.toString().substring(0, characterPosition) else ""

                        textReadMore += lastLine

                    } else
                        textReadMore += strSubString
                }
            }

            // An empty result gets no suffix, and addColor still runs on it.
            if (textReadMore.isNotEmpty()) {
                textReadMore += "..."
                textReadMore += readMoreString
            }

            addColor(tvStringHolder, textReadMore, readMoreString)
        }

        /**
         * With the suffix two spaces plus the label, start skips the first space, so the colour
         * covers the second space and the label. For example, a 20 character text with a 6
         * character suffix colours indices 15 to 20. The finished text is saved in tag for the
         * collapse click.
         */
        private fun addColor(tvStringHolder: TextView, textReadMore: String, readMoresString: String) {
            val str = SpannableString(textReadMore)
            val start = textReadMore.length - readMoresString.length + 1
            val end = textReadMore.length
            str.setSpan(null, start, end, 0)
            str.setSpan(RelativeSizeSpan(1f), start + 1, end - 1, 0)
            str.setSpan(ForegroundColorSpan(Kite.color[Application.instance.appData.currentTheme.readMoreColor]), start, end, 0)

            tvStringHolder.movementMethod = LinkMovementMethod.getInstance()

            tvStringHolder.setText(str, TextView.BufferType.SPANNABLE)

            tvStringHolder.tag = tvStringHolder.text
        }

        /**
         * The factor is used as given, so it must be a scale such as 2.0 and not a dots-per-inch
         * figure; 16 dp at 2.0 gives 32 px.
         */
        @JvmStatic
        fun convertDpToPixel(densityDpiScreen: Float, dp: Float): Float {
            return dp * densityDpiScreen
        }

        @JvmStatic
        fun convertPixelsToDp(densityDpiScreen: Float, px: Float): Float {
            return px / densityDpiScreen
        }


        /**
         * Maps an interval to an alpha in 100-wide steps. For example, 250 gives 0.9, 1450 gives
         * 0.35, anything from 1500 up gives 0.3, and negative values give 1.
         */
        @JvmStatic
        fun putAlphaImage(interval: Int): Float {
            return when {
                interval < 100 -> 1f
                interval < 200 -> 0.95f
                interval < 300 -> 0.9f
                interval < 400 -> 0.85f
                interval < 500 -> 0.8f
                interval < 600 -> 0.75f
                interval < 700 -> 0.7f
                interval < 800 -> 0.65f
                interval < 900 -> 0.6f
                interval < 1000 -> 0.55f
                interval < 1100 -> 0.5f
                interval < 1200 -> 0.55f
                interval < 1300 -> 0.45f
                interval < 1400 -> 0.4f
                interval < 1500 -> 0.35f
                else -> 0.3f
            }
        }
    }
}
