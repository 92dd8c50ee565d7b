/*
 * Multiplies a font-size step by ten and sends it to the reader view as a Readium CSS percentage.
 * For example, 12 becomes "120.0%".
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.util.Logger
import java.util.Locale
import org.readium.r2.shared.ReadiumCSSName

internal fun ReaderReadium2Fragment.applyFontSize(value: Int) {
   var newFontSize = (value * 10)

   r2UpdateViewCSS(ReadiumCSSName.fontSize.ref,
         String.format(Locale.US, "%d.0%%", newFontSize))

   Logger.d(String.format(Locale.getDefault(),"[ReaderReadium2Fragment : updateFontSize] New size: %d.0%%", newFontSize))
}
