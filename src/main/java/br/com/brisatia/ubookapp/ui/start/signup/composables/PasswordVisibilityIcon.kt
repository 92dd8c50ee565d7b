/*
 * Renders the held vector image as an Icon sized 20 dp with an empty content description, invoked
 * like a composable function call.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private class PasswordVisibilityIcon(private val image: ImageVector) {
    @Composable
    operator fun invoke(){
        Icon(
            image,
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
    }
}
