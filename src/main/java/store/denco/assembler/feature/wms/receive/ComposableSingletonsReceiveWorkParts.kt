/*
 * Holds four shared pieces of content for receive-work controls: a change label, exit and OK
 * labels, and an undo icon with text. The three row-scoped ones need a RowScope receiver, so they
 * fit only row-scoped content slots. Colors come from the warehouse theme tokens and wmsAdjustInk.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import store.denco.assembler.ui.theme.wmsAdjustInk

internal object ComposableSingletonsReceiveWorkParts {

    /**
     * Wraps the change label in a Box with small horizontal padding and centered alignment, so the
     * text keeps space on both sides. Its fixed 15 sp semibold font does not follow the theme's
     * text styles.
     */
    @JvmField
    var `lambda-1`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.rcv_change),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    /**
     * The exit label uses the adjust ink color and the default font weight.
     */
    @JvmField
    var `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.wms_stock_action_exit),
            color = wmsAdjustInk,
        )
    }

    /**
     * The OK label is semibold but keeps the default text color, unlike the exit label.
     */
    @JvmField
    var `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.wms_stock_action_ok),
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Draws a small undo icon, an extra-extra-small spacer and the undo text, with icon and text
     * both in the stock success ink. The icon's null description leaves screen readers only the
     * text to announce.
     */
    @JvmField
    var `lambda-4`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Undo,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIconSmall),
            tint = WarehouseTokens.stockSuccessInk,
        )
        Spacer(Modifier.size(Dimens.spaceXxs))
        Text(
            text = stringResource(R.string.wms_stock_action_undo),
            color = WarehouseTokens.stockSuccessInk,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
