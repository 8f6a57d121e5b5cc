/*
 * Renders a centered progress state: an indeterminate spinner stacked above a headline and a
 * secondary line, with both texts read from string resources and styled from MaterialTheme.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Full-screen placeholder with one active spinner and a "closing" headline,
 * shown while a supply is being closed.
 */
@Composable
internal fun CloseSupplyProgress(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first and fillMaxSize and padding are chained after it.
    // spacedBy with CenterVertically puts spaceLg between children and also centers the whole
    // group vertically.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.spaceXl),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLg, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No progress value is passed, so the spinner is indeterminate.
        CircularProgressIndicator(
            modifier = Modifier.size(Dimens.glyphHero),
            strokeWidth = PrimitiveTokens.spacing15,
        )
        // TextAlign.Center keeps wrapped lines centered, because horizontalAlignment only centers
        // the text's box.
        Text(
            text = stringResource(R.string.supplies_progress_closing),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        // bodyLarge and onSurfaceVariant make this line read as secondary to the headline.
        Text(
            text = stringResource(R.string.supplies_progress_loading),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
