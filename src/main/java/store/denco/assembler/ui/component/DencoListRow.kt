/*
 * Renders a full-width list row as a Material 3 card around caller-supplied column content. The
 * caller's flags choose whether the card takes clicks, how high it is raised and whether it has an
 * outline.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Selection only swaps the card's elevation between two theme values; the row carries no other
 * selected state. A row without onClick keeps the given minHeight even when it is below the touch
 * minimum.
 */
@Composable
fun DencoListRow(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    minHeight: Dp = Dimens.targetEdge,
    bordered: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(Dimens.spaceMd),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(Dimens.spaceXxs),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clickable rows are kept at least as tall as the minimum touch target.
    val rowMinHeight = if (onClick != null) minHeight.coerceAtLeast(Dimens.targetMin) else minHeight
    // A null stroke leaves the card without an outline.
    val rowBorder = if (bordered) BorderStroke(PrimitiveTokens.spacingPx, MaterialTheme.colorScheme.outlineVariant) else null

    // The click handler is chained after the caller's modifier and full width, so taps register
    // across the card's whole width. Without onClick the row gets no clickable modifier at all.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (selected) Dimens.elevCardSelected else Dimens.elevCard,
        ),
        border = rowBorder,
    ) {
        // heightIn comes before padding, so the minimum height includes the padding. The content
        // runs in ColumnScope and can use weight or align.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = rowMinHeight)
                .padding(contentPadding),
            verticalArrangement = verticalArrangement,
            content = content,
        )
    }
}
