/*
 * Listens for events on FoundElsewhereBus and shows a bottom sheet describing the FoundResult each
 * event carries. The host keeps two pieces of state: the latest result and an open flag. Each
 * event replaces the result and opens the sheet, while closing only clears the flag. The sheet
 * picks one of two layouts by whether the result has any moves. With moves, it lists them and
 * offers only Close; without moves, it adds an accent button that triggers the caller's onOpen.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.core.FoundElsewhereBus
import store.denco.assembler.data.wms.FoundResult
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * "Найдено в другом месте" — хост оверлея: показывает шит по событию из FoundElsewhereBus.
 */
@Composable
fun FoundElsewhereHost(onOpen: () -> Unit) {
    // Closing the sheet does not clear this value; it is only replaced by the next event.
    var shown by remember { mutableStateOf<FoundResult?>(null) }
    var open by remember { mutableStateOf(false) }
    // Keyed on Unit, so the collector starts once when the host enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        FoundElsewhereBus.events.collect {
            shown = it.result
            open = true
        }
    }
    if (open) {
        FoundElsewhereSheet(
            result = shown,
            onClose = { open = false },
            onOpen = { open = false; onOpen() },
        )
    }
}

@Composable
fun FoundElsewhereSheet(
    result: FoundResult?,
    onClose: () -> Unit,
    onOpen: () -> Unit,
) {
    val p = rzPalette()
    // A null result, null moves or an empty list all count as not moved, so for example moves = []
    // selects the plain layout.
    val moved = result?.moves?.isNotEmpty() == true
    RzSheet(onDismiss = onClose) {
        Text(
            if (moved) stringResource(R.string.fh_else_moved_title)
            else stringResource(R.string.fh_else_title),
            color = p.text,
            style = RzText.sheetTitle,
        )
        if (moved) {
            // Each line shows the quantity and the non-null location and HU codes joined by " · ".
            // For example, location "A1" with no HU gives just "A1".
            result?.moves?.forEach { m ->
                Text(
                    stringResource(R.string.fh_src,
                        m.qty,
                        listOfNotNull(m.locationCode, m.huCode).joinToString(" · ")),
                    color = p.text, style = RzText.monoLine,
                )
            }
        }
        Text(
            if (moved) stringResource(R.string.fh_else_moved_body)
            else stringResource(R.string.fh_else_body),
            color = p.t2, style = RzText.hint,
        )
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
            if (!moved) {
                RzButton(stringResource(R.string.fh_title), onOpen,
                    RzBtn.Accent, Modifier.fillMaxWidth())
            }
            // When Close is the only button, in the moved layout, it takes the accent style.
            RzButton(stringResource(R.string.action_close), onClose,
                if (moved) RzBtn.Accent else RzBtn.Neutral, Modifier.fillMaxWidth())
        }
    }
}
