/*
 * Draws a full-width, rounded warning strip holding the "awaits plate" text, with both colours
 * taken from the LocalDencoWarning composition local and a test tag so UI tests can find it.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LocalDencoWarning

/**
 * Tag that UI tests match against; tests that use the literal string instead of this constant
 * break if it changes.
 */
internal const val AWAITS_PLATE_TAG = "pick_awaits_plate"

/**
 * Full-width warning strip on the warning container colour, with the
 * "awaits plate" text in the warning colour.
 */
@Composable
internal fun PickAwaitsPlate(modifier: Modifier = Modifier) {
    // Colours follow whatever warning palette the enclosing composition provides.
    val colors = LocalDencoWarning.current
    // Clip comes before background so the fill takes the rounded shape, and heightIn precedes
    // padding so the minimum height includes the padding.
    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusMd))
            .background(colors.warningContainer)
            .heightIn(min = Dimens.targetMain)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
            .testTag(AWAITS_PLATE_TAG),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The explicit colour takes precedence over any colour in the bodyLarge style.
        Text(
            stringResource(R.string.pick_awaits_plate),
            color = colors.warning, fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
