/*
 * Turns each code a flow emits into a hub scan destination and passes it on to onOpen.
 */
package store.denco.assembler.feature.home

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.ui.nav.Dest
import store.denco.assembler.ui.nav.hubScanDest

/** Открывает назначение хаба для каждого отсканированного кода. */
internal class ScanCodeCollector(
    val onOpen: (Dest) -> Unit,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Every emitted code is opened, duplicates included, with no filtering.
        onOpen(hubScanDest(value))
    }
}
