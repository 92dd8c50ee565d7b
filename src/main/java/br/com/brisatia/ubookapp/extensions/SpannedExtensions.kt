/*
 * Copies the Spanned's text and turns its style spans into Compose span styles over the same
 * ranges.
 */
package br.com.brisatia.ubookapp.extensions

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * The text of an HTML-parsed string (HtmlCompat.fromHtml) for Compose, keeping its bold, italic
 * and underline spans.
 */
fun Spanned.toComposableAnnotatedString(): AnnotatedString = buildAnnotatedString {
    val spanned = this@toComposableAnnotatedString
    // The text is appended first into the empty builder, so the Spanned's offsets are also valid
    // AnnotatedString offsets. For "<b>Hi</b> there" the text is "Hi there" and bold covers 0 to
    // 2.
    append(spanned.toString())
    // Any::class fetches every span. Spans not matched below, such as links or colours, are
    // dropped, and so is a StyleSpan with NORMAL style.
    for (span in spanned.getSpans(0, spanned.length, Any::class.java)) {
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        when (span) {
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                Typeface.BOLD_ITALIC -> addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
        }
    }
}
