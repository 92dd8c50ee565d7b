/*
 * Holds fixed composable content for the mobile login screen: centred hint labels for the ddd,
 * cell phone and SMS code inputs, and white button labels for login and cancel. Each value is a
 * lambda built once when the object is first used, so any caller can reuse it as slot content. The
 * labels read their text and hint colour from resources at composition time. Both login labels and
 * the cancel label share one style and differ only in their string.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

object ComposableSingletonsStartLoginMobileComposableKt {
  /**
   * maxLines = 1 keeps the ddd label on one line, while the cell phone and SMS code labels may
   * wrap.
   */
  internal val lambda1: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.ddd),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
  }

  internal val lambda2: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.cell_phone),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
  }

  /**
   * The RowScope receiver lets this be passed where Row-scoped content is expected, such as a
   * Material Button's content.
   */
  internal val lambda3: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.button_login),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp
    )
  }

  internal val lambda4: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.enter_codeSMS),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
  }

  /**
   * Same content as lambda3, kept as a separate value.
   */
  internal val lambda5: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.button_login),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp
    )
  }

  /**
   * Uses the same white style as the login labels, with the cancel string.
   */
  internal val lambda6: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.button_cancel),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp
    )
  }
}
