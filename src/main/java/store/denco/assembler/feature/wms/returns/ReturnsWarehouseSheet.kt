/*
 * Shows the warehouse picker as a sheet whose buttons hand the tapped option's id to
 * ReturnsActions.chooseWarehouse. WarehouseSheet reads the palette and wraps WarehouseSheetContent
 * in RzSheet. The content lays out text and buttons in the order they are listed.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.feature.wms.WarehouseOption
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Sheet for picking the warehouse; it cannot be dismissed without a choice. */
@Composable
fun WarehouseSheet(options: List<WarehouseOption>, a: ReturnsActions) {
    // The palette is read once here and passed down, so the content takes its colours as a
    // parameter.
    val p = rzPalette()
    RzSheet(
        onDismiss = {},
    ) {
        WarehouseSheetContent(
            p = p,
            options = options,
            a = a,
        )
    }
}

/** Sheet body: title, note, then one full-width button per warehouse. */
@Composable
private fun WarehouseSheetContent(
    p: RzPalette,
    options: List<WarehouseOption>,
    a: ReturnsActions,
) {
    Text(
        text = stringResource(R.string.ret_wh_title),
        color = p.text,
        style = RzText.sheetTitle,
    )
    Text(
        text = stringResource(R.string.ret_wh_note),
        color = p.t2,
        style = RzText.why,
    )
    // With an empty options list, only the title and note appear and nothing can be chosen.
    options.forEach { o ->
        val action = remember(a, o) { { a.chooseWarehouse(o.id) } }
        RzButton(
            label = o.name,
            onClick = action,
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
