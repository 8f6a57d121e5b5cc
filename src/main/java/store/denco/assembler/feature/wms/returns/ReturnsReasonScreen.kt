/*
 * Renders the reason-picking step of a returns flow. ReasonBody reads state only from ReturnsUi
 * and sends every tap out through ReturnsActions callbacks, so a tile shows as selected only after
 * the caller updates ui.reason or ui.sub. It lays out a grid of reason tiles and, when
 * "mp_logistics" is chosen, a second grid of sub-reasons. A bottom button moves on to photos once
 * a reason counts as chosen. TileGrid places tiles two to a row, and ReasonTile draws each tile,
 * switching its fill and ink colours when selected.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.data.wms.DefectReasonDto
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Codes with no branch here fall back to the help icon, so a reason such as "review" gets that
 * icon.
 */
private fun reasonIcon(code: String): ImageVector = when (code) {
    "mp_logistics" -> Icons.Outlined.LocalShipping
    "factory" -> Icons.Outlined.Inventory2
    "incomplete" -> Icons.Outlined.Checklist
    "substitution" -> Icons.Outlined.Search
    "our_damage" -> Icons.Outlined.WarningAmber
    else -> Icons.AutoMirrored.Outlined.HelpOutline
}

@Composable
internal fun ColumnScope.ReasonBody(ui: ReturnsUi, actions: ReturnsActions) {
    val rzPalette = rzPalette()

    RzBody {
        Text(
            stringResource(R.string.ret_reason_pick),
            style = RzText.cab,
            color = rzPalette.t3,
        )
        // The failure view replaces the loading text only while no reasons are loaded, so a
        // failure that arrives after reasons exist is not shown here. The grid below still runs in
        // both cases but draws no rows for an empty list.
        if (ui.failure != null && ui.reasons.isEmpty()) {
            ReturnsFailure(ui.failure, actions.reloadReasons)
        } else if (ui.reasons.isEmpty()) {
            Text(
                stringResource(R.string.ret_reason_loading),
                style = RzText.why,
                color = rzPalette.t2,
            )
        }
        // Each tile is keyed by its reason code so it keeps its composition identity when the list
        // reloads or reorders. Only the "review" code gets a caption line.
        TileGrid(
            items = ui.reasons,
            key = { it.code },
        ) { reason, tileModifier ->
            ReasonTile(
                label = reason.label,
                icon = reasonIcon(reason.code),
                caption = if (reason.code == "review") stringResource(R.string.ret_reason_review_sub) else null,
                selected = ui.reason == reason.code,
                minH = RzReturns.reasonTile,
                modifier = tileModifier,
                onClick = { actions.chooseReason(reason.code) },
            )
        }

        // The sub-grid appears only while "mp_logistics" is the chosen reason. Each sub-reason
        // string serves as its label, its key and the value passed to chooseSub, so entries in
        // RETURN_SUB_REASONS must be distinct.
        if (ui.reason == "mp_logistics") {
            Text(
                stringResource(R.string.ret_reason_sub_title),
                style = RzText.nmCard,
                color = rzPalette.text,
            )
            TileGrid(
                items = RETURN_SUB_REASONS,
                key = { it },
            ) { sub, tileModifier ->
                ReasonTile(
                    label = sub,
                    icon = null,
                    caption = null,
                    selected = ui.sub == sub,
                    minH = RzReturns.subTile,
                    modifier = tileModifier,
                    onClick = { actions.chooseSub(sub) },
                )
            }
        }
    }

    RzPanel {
        // Whether the button is enabled comes only from ui.reasonChosen, which is computed outside
        // this screen, not from the tile states here.
        RzButton(
            label = stringResource(R.string.ret_reason_next),
            onClick = actions.toPhotos,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
            enabled = ui.reasonChosen,
        )
    }
}

/** Lays tiles out two per row; a lone last tile is padded with an empty cell to keep half width. */
@Composable
private fun <T> TileGrid(
    items: List<T>,
    key: (T) -> String,
    tile: @Composable (T, Modifier) -> Unit,
) {
    // For example, five items chunk into [a,b], [c,d] and [e]. IntrinsicSize.Min on the row,
    // together with fillMaxHeight on each tile, makes both tiles in a row as tall as the taller
    // one.
    items.chunked(2).forEach { pair ->
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            pair.forEach { item ->
                key(key(item)) {
                    // Weight 1f gives each tile half the row, minus the xs spacing between them.
                    tile(item, Modifier.weight(1f).fillMaxHeight())
                }
            }
            if (pair.size == 1) Box(Modifier.weight(1f))
        }
    }
}

@Composable
private fun ReasonTile(
    label: String,
    icon: ImageVector?,
    caption: String?,
    selected: Boolean,
    minH: Dp,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val rzPalette = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // On the solid accent fill, white ink is used for the icon, label and caption alike;
    // unselected tiles use the normal text colour.
    val ink = if (selected) Color.White else rzPalette.text
    // The modifier order matters here. Clipping comes before the background so the fill follows
    // the rounded shape. The clickable sits outside the padding so the padded area is tappable
    // too. The RadioButton role presents the tiles to accessibility services as single-choice
    // options.
    Column(
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        modifier = modifier
            .heightIn(min = minH)
            .clip(shape)
            .background(if (selected) rzPalette.accSolid else rzPalette.overlay)
            .border(Rz.hairline, if (selected) rzPalette.accSolid else rzPalette.line2, shape)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(Rz.spaceSm),
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(Rz.iconMd), ink)
        }
        Text(label, style = RzText.nmCard, color = ink)
        if (caption != null) {
            // Unselected captions stay in the muted t3 colour so they read as secondary to the
            // label.
            Text(caption, style = RzText.cab, color = if (selected) ink else rzPalette.t3)
        }
    }
}
