/*
 * Applies one of three reader themes to both the native pager and the web content. Each theme uses
 * a single index into the fragment's parallel background-color, text-color and appearance arrays:
 * 0 for THEME_1, 1 for THEME_2 and 2 for THEME_3. That one index sets the pager background, the
 * focused page's title color, the page indicator and three Readium CSS properties, so the arrays
 * must stay aligned.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import org.readium.r2.shared.ReadiumCSSName

internal fun ReaderReadium2Fragment.applyTheme(theme: ReaderThemeEnum) {
   // Any other theme value falls through to the empty else branch and changes nothing.
   when (theme) {
      ReaderThemeEnum.THEME_1 -> {
         // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and that
         // happens before any CSS is updated.
         resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[0] as String))

         // Set title text color
         (resourcePager.focusedChild?.findViewById(R.id.book_title) as? TextView)?.setTextColor(
               Color.parseColor(textColors[0] as String))

         setCurrentPageColorIndicator(ReaderThemeEnum.THEME_1)

         // WEBVIEW SETTINGS
         r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[0] as String)
         // The same background and text colors are also written into the reader's CSS variables,
         // so the web content uses the colors set on the native pager.
         r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[0] as String)
         r2UpdateViewCSS("--RS__textColor", textColors[0] as String)
      }

      ReaderThemeEnum.THEME_2 -> {
         resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[1] as String))

         // Set title text color
         (resourcePager.focusedChild?.findViewById(R.id.book_title) as? TextView)?.setTextColor(
               Color.parseColor(textColors[1] as String))

         setCurrentPageColorIndicator(ReaderThemeEnum.THEME_2)

         // WEBVIEW SETTINGS
         r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[1] as String)
         r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[1] as String)
         r2UpdateViewCSS("--RS__textColor", textColors[1] as String)
      }

      ReaderThemeEnum.THEME_3 -> {
         resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[2] as String))

         // Set title text color
         (resourcePager.focusedChild?.findViewById(R.id.book_title) as? TextView)?.setTextColor(
               Color.parseColor(textColors[2] as String))

         setCurrentPageColorIndicator(ReaderThemeEnum.THEME_3)

         // WEBVIEW SETTINGS
         r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[2] as String)
         r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[2] as String)
         r2UpdateViewCSS("--RS__textColor", textColors[2] as String)
      }

      else -> {}
   }
}
