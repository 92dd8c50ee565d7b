/*
 * Draws the confirm button's caption as bold white 16 sp text, with slight letter spacing, read
 * from a string resource.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Composable
fun RowScope.ConfirmButtonText() {
    Text(
        text = stringResource(id = R.string.button_confirm),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}
