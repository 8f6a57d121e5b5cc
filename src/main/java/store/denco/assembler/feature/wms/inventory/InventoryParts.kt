package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

const val DISABLED = 0.45f

@Composable
fun kindLabel(kind: String): String = stringResource(
    when (kind) {
        "pallet" -> R.string.inv_kind_pallet
        "box" -> R.string.inv_kind_box
        else -> R.string.inv_kind_cell
    },
)

/**
 * Same fallback as kindLabel: any kind other than exactly "pallet" or "box" gets the cell icon, so
 * label and icon always agree.
 */
fun kindIcon(kind: String): ImageVector = when (kind) {
    "pallet" -> Icons.Outlined.Layers
    "box" -> Icons.Outlined.Inventory2
    else -> Icons.Outlined.GridView
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlaceHeader(
    kind: String,
    code: String,
    sub: String?,
    chips: List<String> = emptyList(),
) {
    val p = rzPalette()
    // Short screens get a denser single-line header.
    val compact = LocalConfiguration.current.screenHeightDp <= 600
    // Height of 600dp or less counts as compact. The value comes from the current configuration,
    // so rotating the screen can switch layouts.
    if (compact) {
        RzCard(Modifier.fillMaxWidth(), p) {
            Column(
                modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                ) {
                    // The icon has no content description because the kind label beside it carries
                    // the same meaning.
                    Icon(kindIcon(kind), null, Modifier.size(Rz.iconSm), tint = p.acc)
                    Text(
                        kindLabel(kind),
                        color = p.t3,
                        style = RzText.cab,
                    )
                    // The weight gives the code whatever width is left after the icon and label.
                    Text(
                        code,
                        color = p.text,
                        style = RzText.monoLineBold,
                        modifier = Modifier.weight(1f),
                    )
                }
                if (chips.isNotEmpty()) {
                    // Chips stay on one line here, while the full layout wraps them with FlowRow.
                    // Chips come before sub here, but after it in the full layout.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    ) {
                        chips.forEach { chip ->
                            RzChip(chip)
                        }
                    }
                }
                // Any non-null sub gets a line here, even a blank one. The full layout skips blank
                // values.
                sub?.let {
                    Text(
                        it,
                        color = p.t3,
                        style = RzText.cab,
                    )
                }
            }
        }
        // Without this return the full card would also be drawn under the compact one.
        return
    }
    RzCard(Modifier.fillMaxWidth(), p) {
        Column(
            modifier = Modifier.padding(horizontal = Rz.spaceMd, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                Icon(kindIcon(kind), null, Modifier.size(Rz.iconMd), tint = p.acc)
                Column(
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        kindLabel(kind),
                        color = p.t3,
                        style = RzText.cabSection,
                    )
                    Text(
                        code,
                        color = p.text,
                        style = RzText.monoCode,
                    )
                }
            }
            if (!sub.isNullOrBlank()) {
                Text(
                    sub,
                    color = p.t2,
                    style = RzText.body,
                )
            }
            if (chips.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    verticalArrangement = Arrangement.spacedBy(Rz.chipGap),
                ) {
                    chips.forEach { chip ->
                        RzChip(chip)
                    }
                }
            }
        }
    }
}
