/*
 * Draws a full-width banner surface in the theme's medium shape and primary-container color, inset
 * by the shared spacing tokens.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens

/**
 * Scan hint banner for a scanner surface, rendered on a full-width primary-container Surface.
 */
@Composable
fun ScanHintBanner(modifier: Modifier = Modifier) {
    // Padding follows fillMaxWidth in the chain, so the colored shape sits spaceMd inside each
    // side edge rather than touching them.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
    }
}
