/*
 * Renders two inventory screen pieces: a count tile that takes an equal share of its row, and a
 * banner slot that shows at most one status row chosen from InvUi. Both read shared theme tokens
 * and rzPalette colours.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
private fun RowScope.Tile(
    n: Int,
    label: String,
    bg: Color,
    ink: Color,
) {
    // When bigFont is set, horizontal padding drops from spaceSm to spaceXs and the label switches
    // from fcLabel to the cab style.
    val big = rzDev().bigFont
    // weight(1f) splits the Row width equally among tiles, and heightIn keeps every tile at least
    // Inv.tileH tall.
    Column(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = Inv.tileH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(bg)
            .padding(
                horizontal = if (big) Rz.spaceXs else Rz.spaceSm,
                vertical = Rz.spaceXs,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The number always uses tileNum, whatever bigFont is.
        Text(n.toString(), color = ink, style = Inv.tileNum)
        Text(label, color = ink, style = if (big) RzText.cab else RzText.fcLabel)
    }
}

/** Фиксированный слот полосы — без сдвига контента */
@Composable
fun BannerSlot(ui: InvUi, onRetry: () -> Unit) {
    val p = rzPalette()
    val banner = ui.banner
    // If no when branch matches (no banner and online), the Box draws nothing but still keeps its
    // minimum height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.bannerSlot),
        contentAlignment = Alignment.Center,
    ) {
        val shape = RoundedCornerShape(Rz.bcRadius)
        // Branch order sets priority: a non-error banner beats offline, and offline beats an error
        // banner. For example, ui.offline = true with an error banner shows the offline row, not
        // the failure row.
        when {
            // orEmpty turns a null text into an empty string before it is formatted into the
            // applied message.
            banner != null && !banner.error ->
                BannerRow(
                    stringResource(R.string.inv_banner_applied, banner.text.orEmpty()),
                    Icons.Outlined.Check,
                    p.okBg, p.okSolid, p.ok, shape,
                )
            ui.offline || (banner?.offline == true) ->
                BannerRow(
                    stringResource(R.string.inv_banner_offline),
                    Icons.Outlined.WifiOff,
                    p.overlay, p.line2, p.t2, shape,
                )
            // Reached only for error banners while online. A null text falls back to the generic
            // failure string.
            banner != null ->
                BannerRow(
                    banner.text ?: stringResource(R.string.inv_banner_fail),
                    Icons.Outlined.WarningAmber,
                    p.dngBg, p.dng, p.dng, shape,
                    {
                        // The retry button appears only when banner.retry is set. Otherwise the
                        // trailing slot renders nothing.
                        if (banner.retry) {
                            RzButton(
                                stringResource(R.string.inv_retry),
                                onRetry,
                                tone = RzBtn.Amber,
                                fillWidth = true,
                            )
                        }
                    },
                )
        }
    }
}
