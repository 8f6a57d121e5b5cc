package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Счётчик: залит, когда есть значение; без значения показывает «·».
@Composable
fun Counter(value: Int?, onClick: () -> Unit, enabled: Boolean = true) {
    val pal = rzPalette()
    // Only null counts as empty: a value of 0 still gets the filled background and shows "0".
    val bg = if (value != null) pal.accSolid else pal.overlay
    // Modifier order matters: clip comes before background and clickable so both take the rounded
    // shape, and padding comes last so it stays inside the touch area.
    Box(
        Modifier
            .widthIn(min = Inv.counter).heightIn(min = Inv.counter)
            .clip(RoundedCornerShape(Rz.btnSmRadius))
            .background(bg)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceXs),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            if (value != null) "$value" else "·",
            style = RzText.sgCount,
            color = if (value != null) Color.White else pal.t3,
            textAlign = TextAlign.Center,
        )
    }
}

/** Чип статуса: цвета фона и текста выбираются по [RowTone]. */
@Composable
fun StatusPill(text: String, tone: RowTone) {
    val pal = rzPalette()
    // Tones other than Ok, Short and Surplus fall to the accent colours in the else branch.
    val (bg, fg) = when (tone) {
        RowTone.Ok -> pal.okBg to pal.ok
        RowTone.Short -> pal.dngBg to pal.dng
        RowTone.Surplus -> pal.warnBg to pal.warn
        else -> pal.accBg to pal.acc
    }
    Text(
        text,
        Modifier
            .widthIn(max = Inv.pillMax)
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(bg)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        style = RzText.pill,
        color = fg,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun SummaryTiles(s: SpotSummary) {
    val pal = rzPalette()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.Top) {
        // Tile colours match the StatusPill pairs for Ok, Short and Surplus.
        Tile(s.matched, stringResource(R.string.inv_matched), pal.okBg, pal.ok)
        Tile(s.short, stringResource(R.string.inv_short), pal.dngBg, pal.dng)
        Tile(s.surplus, stringResource(R.string.inv_surplus), pal.warnBg, pal.warn)
    }
}
