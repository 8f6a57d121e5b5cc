/*
 * Two composables draw parts of the place-done screen. The failed section reads RzPlaceDoneState
 * for the failure and failed lines, and its button calls actions.retrySpotFailed. The SKU list
 * gets a map of RzSent batches and draws one row per batch, taking product details from its first
 * entry and summing the batch's quantities.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// Sections of the place-done screen: the failed-items block with a retry
// button and the list of placed SKUs with their quantities.
@Composable
fun PlaceDoneFailedSection(state: RzPlaceDoneState, palette: RzPalette, actions: RzActions) {
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        // Failed lines with a null mpOrderNumber are skipped, so orders is empty when none have
        // one.
        val orders = state.failed.mapNotNull { it.line.mpOrderNumber }.joinToString(", ")
        // The failure text (through text) and the order list are joined by " · ", and missing
        // parts are dropped. For example, a failure plus orders "A1, B2" gives "<failure> · A1,
        // B2", and with neither the Text is empty.
        Text(
            listOfNotNull(state.failure?.let { text(it) }, orders.takeIf { it.isNotBlank() }).joinToString(" · "),
            color = palette.t2,
            style = RzText.hint,
        )
        Text(stringResource(R.string.rz_retry_same), color = palette.t2, style = RzText.hint)
        // The button is disabled while state.retrying is true, so taps during a running retry do
        // nothing.
        RzButton(
            text = stringResource(R.string.action_retry),
            onClick = actions.retrySpotFailed,
            variant = RzBtn.Warm,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.retrying,
        )
    }
}

@Composable
fun PlaceDoneSkuList(batches: Map<*, List<RzSent>>, palette: RzPalette) {
    Column {
        // Map keys are ignored. b.first() requires every batch list to be non-empty.
        batches.values.forEach { b ->
            val sku = b.first().sku
            Row(
                modifier = Modifier.fillMaxWidth().padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RzPhoto(sku.imageUrl, rzDev().placePhoto, Rz.photoQueueRadius)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                    // The name falls back to skuCode when productName is null or blank. If both
                    // are missing, the text is empty.
                    Text(sku.productName.orEmpty().ifBlank { sku.skuCode.orEmpty() }, color = palette.text, style = RzText.nmCard)
                    sku.skuCode?.let { RzChip(it, mono = true) }
                }
                // This is the total quantity for the batch. For example, takes of 2 and 3 show
                // "×5".
                Text("×${b.sumOf { it.take.qty }}", color = palette.text, style = RzText.bigValue)
            }
        }
    }
}
