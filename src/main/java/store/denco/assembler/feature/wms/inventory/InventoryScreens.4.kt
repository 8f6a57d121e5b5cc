/*
 * Renders the inventory check tab: a banner slot wired to retry, a dashed scan prompt, a resume
 * card for an unfinished spot, and a short list of recent finished spots. CheckTab reads the
 * journal in InvUi twice: once for the first spot whose status is "in_progress", then for the
 * other spots. Taps on recent rows call actions.open with the spot's code. ResumeCard wraps
 * resumeCardBody in an RzCard, which gets the same palette.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
private fun CheckTab(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    BannerSlot(ui, actions.retry)
    ScanZone()
    // Only the first in-progress spot in journal order gets a resume card, so any later unfinished
    // spots are not shown on this tab.
    val active = ui.journal.firstOrNull { spot -> spot.status == "in_progress" }
    if (active != null) ResumeCard(active, actions)
    Text(
        text = stringResource(R.string.inv_recent),
        style = RzText.fcLabel,
        color = palette.t2,
    )
    // Up to five finished spots, one per code
    val recent = ui.journal
        .filter { it.status != "in_progress" }
        .distinctBy { spot -> code(spot) }
        .take(5)
    // distinctBy keeps the first spot for each code in journal order, so a journal of A, B, A, C,
    // D, E, F gives rows A, B, C, D, E. The hint shows when the journal is empty or holds only
    // in-progress spots.
    if (recent.isEmpty()) {
        Text(
            text = stringResource(R.string.inv_recent_empty),
            style = RzText.hint,
            color = palette.t3,
        )
    } else {
        for (spot in recent) {
            // Keyed on spot and actions, the lambda survives recomposition until either one
            // changes, so RecentRow receives a stable onClick.
            val onClick = remember(spot, actions) { { actions.open(code(spot)) } }
            RecentRow(spot, onClick)
        }
    }
}

@Composable
private fun ScanZone() {
    val palette = rzPalette()
    val shape = RoundedCornerShape(Rz.cardRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.scanZoneMin)
            .clip(shape)
            .background(palette.accBg)
            .drawBehind {
                // The corner radius matches the clip shape, so the dashed outline follows the
                // rounded corners. The dashes and gaps have equal length, and the stroke is twice
                // the hairline width.
                drawRoundRect(
                    color = palette.acc,
                    style = Stroke(
                        width = Rz.hairline.toPx() * 2f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 14f)),
                    ),
                    cornerRadius = CornerRadius(Rz.cardRadius.toPx()),
                )
            }
            .padding(Rz.spaceMd),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterVertically),
    ) {
        // The null contentDescription marks the icon as decorative, and the two texts below carry
        // the meaning.
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = null,
            tint = palette.acc,
            modifier = Modifier.size(Rz.iconXl),
        )
        Text(
            text = stringResource(R.string.inv_scan_title),
            style = RzText.journalTitle.copy(textAlign = TextAlign.Center),
            color = palette.text,
        )
        Text(
            text = stringResource(R.string.inv_scan_sub),
            style = RzText.cab.copy(textAlign = TextAlign.Center),
            color = palette.t2,
        )
    }
}

@Composable
private fun ResumeCard(spot: Spot, actions: InvActions) {
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        resumeCardBody(actions, spot, palette)
    }
}
