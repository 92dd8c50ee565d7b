/*
 * Draws the NPS prompt as a stateless Compose column. The caller owns rating and receives taps
 * through onRatingClick and onSendClick, so the screen changes only when a new rating is passed
 * back in. The ratings form two rows under the question, with the low and high labels spread
 * beneath them and a full-width send button last.
 */
package br.com.brisatia.ubookapp.ui.nps.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

/**
 * The NPS prompt: the question, the ratings 0 to 10 (the chosen one marked) and the send button,
 * enabled once a rating is chosen.
 */
@Composable
fun NetPromotingScoreScreen(rating: Int, onRatingClick: (Int) -> Unit, onSendClick: () -> Unit) {
    Column(
        modifier = Modifier.background(Color.White).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.nps_question), fontSize = 17.sp, textAlign = TextAlign.Center)
        // The first row has six buttons and the second five. At 44dp each with 4dp gaps, the first
        // row is 6 × 44 + 5 × 4 = 284dp wide.
        listOf(0..5, 6..10).forEach { ratings ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only the button equal to rating takes npsSelectedColor, so with rating -1 none
                // does.
                ratings.forEach { value ->
                    Button(
                        onClick = { onRatingClick(value) },
                        modifier = Modifier.size(44.dp),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = colorResource(if (value == rating) R.color.npsSelectedColor else R.color.npsRatingColor)
                        )
                    ) { Text(value.toString(), fontSize = 13.sp) }
                }
            }
        }
        // SpaceBetween pushes the unlikely label to the left edge and the likely label to the
        // right.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(stringResource(R.string.nps_unlikely), fontSize = 12.sp)
            Text(stringResource(R.string.nps_likely), fontSize = 12.sp)
        }
        // Any rating from 0 up enables the button, while the -1 the view model starts with keeps
        // it disabled.
        Button(onClick = onSendClick, enabled = rating >= 0, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.nps_send))
        }
    }
}
