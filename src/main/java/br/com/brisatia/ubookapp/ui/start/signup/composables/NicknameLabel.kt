/*
 * Shows the nickname field's caption as centered 16 sp text, in the hint colour from resources,
 * across the full width.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Composable
fun NicknameLabel() {
    // fillMaxWidth gives TextAlign.Center room to work, because a content-sized Text has nothing
    // to center within. maxLines = 1 means that, unlike the other labels, a long translation is
    // clipped at one line instead of wrapping.
    Text(
        text = stringResource(id = R.string.nickname),
        fontSize = 16.sp,
        color = colorResource(id = R.color.homeEditTextHintColor),
        modifier = Modifier.fillMaxWidth(),
        maxLines = 1,
        textAlign = TextAlign.Center
    )
}
