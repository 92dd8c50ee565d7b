/*
 * Draws the background picker for a story share: a title, a horizontal row of 90 by 160 dp tiles,
 * and a full-width share button. ShareStoryForProductScreen keeps no state of its own. The caller
 * passes selectedIndex, and receives onSelect with a tile's index and onShare with the chosen
 * item. ShareStoryBackground draws a tile either as a vertical gradient from item.colors or as a
 * drawable looked up by its name.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType

/**
 * The share-story screen of a product: the backgrounds in a row (a colour gradient, pictures, the
 * previews of videos), the chosen one framed, and the share button (shareStoryButtonContent).
 */
@Composable
fun ShareStoryForProductScreen(
    items: List<ShareStoryItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onShare: (ShareStoryItem) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(stringResource(R.string.share_story_for_product_title), color = Color.White, fontSize = 18.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(items) { index, item ->
                val description = stringResource(R.string.share_story_for_product_background, index + 1)
                // Only the selected tile has a visible frame; the other tiles get a transparent
                // border of the same width.
                val frame = if (index == selectedIndex) Color.White else Color.Transparent
                Box(
                    modifier = Modifier.size(90.dp, 160.dp).border(2.dp, frame)
                        .semantics { contentDescription = description }
                        .clickable { onSelect(index) }
                ) {
                    ShareStoryBackground(item)
                }
            }
        }
        // getOrNull makes the button do nothing when selectedIndex is outside the list, for
        // example when it is -1 or the list is empty.
        Button(
            onClick = { items.getOrNull(selectedIndex)?.let(onShare) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.shareStoryButtonColor)),
            content = shareStoryButtonContent
        )
    }
}

@Composable
private fun ShareStoryBackground(item: ShareStoryItem) {
    // COLOR items become a gradient; every other type is drawn from an image resource.
    if (item.type == ShareStoryItemType.COLOR) {
        // The gradient runs from the darker colour at the top to the cover's colour
        val colors = item.colors.reversed().map { Color(android.graphics.Color.parseColor(it)) }
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(colors)))
    } else {
        val context = LocalContext.current
        // item.image must be the name of a drawable in the app's package, because getIdentifier
        // returns 0 when no drawable has that name.
        val id = context.resources.getIdentifier(item.image, "drawable", context.packageName)
        // Crop fills the whole tile and cuts off whatever falls outside it.
        Image(painterResource(id), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}
