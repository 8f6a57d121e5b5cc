/*
 * Renders a circular tonal undo button that passes clicks to the caller and shows an undo icon
 * followed by a label, which defaults to a string resource.
 */
package store.denco.assembler.ui.canon

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * UNDO — вторично, мягкая филль-кнопка
 */
@Composable
fun CanonUndoButton(
    onClick:  () -> Unit,
    modifier: Modifier = Modifier,
    label:    String   = stringResource(R.string.wms_stock_action_undo),
) {
    // heightIn sets a minimum height of Dimens.targetSecondary but lets taller content grow, and
    // it is chained after the caller's modifier. The container and content colors come from the
    // warehouse stock accent tokens.
    FilledTonalButton(
        onClick  = onClick,
        modifier = modifier.heightIn(min = Dimens.targetSecondary),
        shape    = CircleShape,
        colors   = ButtonDefaults.filledTonalButtonColors(
            containerColor = WarehouseTokens.stockAccentSubtle,
            contentColor   = WarehouseTokens.stockAccentText,
        ),
        contentPadding = PaddingValues(horizontal = Dimens.spaceMd),
    ) {
        // The content description is null because the label beside the icon already names the
        // action. The auto-mirrored icon flips in right-to-left layouts.
        Icon(
            imageVector        = Icons.AutoMirrored.Filled.Undo,
            contentDescription = null,
            modifier           = Modifier.size(Dimens.iconButton),
        )
        // This small fixed gap keeps the icon and label apart.
        Spacer(Modifier.width(Dimens.spaceXxs))
        // The label uses semi-bold body text and takes the button's contentColor, as the icon
        // does.
        Text(
            text  = label,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
        )
    }
}
