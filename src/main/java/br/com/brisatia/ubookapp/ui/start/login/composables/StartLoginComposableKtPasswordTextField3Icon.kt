/*
 * Wraps an ImageVector as a callable composable that draws it as a 20 dp icon with an empty
 * content description. This lets a password field hold its icon as an object rather than as an
 * inline lambda.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private class StartLoginComposableKtPasswordTextField3Icon constructor(
    private val image: ImageVector,
) {
    @Composable
    operator fun invoke() {
        Icon(
            image,
            "",
            Modifier.size(20.dp),
        )
    }
}
