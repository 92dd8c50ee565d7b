/*
 * Shows the Facebook login drawable as a 45 dp square image.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R

@Composable
fun FacebookLoginIcon() {
    // The painter is loaded from a drawable resource, and accessibility services receive the fixed
    // literal given as contentDescription. Modifier.size asks for 45 dp on each side, but the
    // parent's constraints can still clamp it.
    Image(
        painter = painterResource(id = R.drawable.ic_login_facebook),
        contentDescription = "contentDescription",
        modifier = Modifier.size(45.dp)
    )
}
