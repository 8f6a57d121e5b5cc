/*
 * Draws a pick-progress bar as a full-width rounded track of fixed height, with an inner fill box
 * sized to the progress fraction whenever the progress total is positive.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import store.denco.assembler.feature.picking.PickProgress
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Taken from the shared spacing token, so changing PrimitiveTokens.spacing1 also changes the bar's
 * thickness.
 */
private val BAR_HEIGHT = PrimitiveTokens.spacing1

/**
 * A determinate progress strip that fills with [pickDoneInk] by the progress fraction. Spans the full
 * available width; when there is nothing to pick only the empty track is drawn.
 */
@Composable
fun PickProgressBar(progress: PickProgress, modifier: Modifier = Modifier) {
    // The clip comes before the background, so both the track and the inner fill are cut to the
    // rounded corners; the track color switches to surfaceContainerLow when total is zero.
    Box(
        modifier
            .fillMaxWidth()
            .height(BAR_HEIGHT)
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(
                if (progress.total > 0) MaterialTheme.colorScheme.surfaceVariant
                else MaterialTheme.colorScheme.surfaceContainerLow,
            ),
    ) {
        if (progress.total > 0) {
            // fillMaxWidth scales against the track's width, so a fraction of 0.25 in a 200 dp
            // track fills 50 dp.
            Box(
                Modifier
                    .fillMaxWidth(progress.fraction)
                    .fillMaxHeight()
                    .background(pickDoneInk),
            )
        }
    }
}
