/*
 * Supplies the content of the product share-to-story button: a white text label, a 6dp gap, then
 * an arrow icon, placed inside the caller's Row.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R

/**
 * Because this is a top-level value, every use of the button shares this one lambda instance
 * rather than building a new one.
 */
internal val shareStoryButtonContent: @Composable RowScope.() -> Unit = { ->
    Text(
        text = stringResource(id = R.string.button_share_story_for_product),
        color = Color.White
    )
    Spacer(modifier = Modifier.width(6.dp))
    Image(
        painter = painterResource(id = R.drawable.ic_share_story_for_product_arrow),
        contentDescription = ""
    )
}
