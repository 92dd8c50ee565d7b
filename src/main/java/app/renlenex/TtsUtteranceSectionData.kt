/*
 * Immutable record of one utterance section's text, order and character offset.
 */
package app.renlenex

import com.telnetro.core.base.LocalizableString

data class TtsUtteranceSectionData(
    val sectionOrderInFullData: Int,
    val charOffset: Int,
    val utteranceId: Int,
    val text: LocalizableString,
)
