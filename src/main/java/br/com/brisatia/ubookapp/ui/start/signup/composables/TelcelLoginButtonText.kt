/*
 * Draws the Telcel login button's caption in white 16 sp text, at normal weight rather than bold.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Composable
fun RowScope.TelcelLoginButtonText() {
    Text(
        text = stringResource(id = R.string.button_login_telcel),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp
    )
}
