/*
 * Shows the password field's caption as centered 16 sp text, in the hint colour from resources,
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
fun PasswordLabel() {
    // With no maxLines, a long translation wraps onto more lines, each still centered.
    // fillMaxWidth is what gives the centering room to act.
    Text(
        text = stringResource(id = R.string.password),
        fontSize = 16.sp,
        color = colorResource(id = R.color.homeEditTextHintColor),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )
}
