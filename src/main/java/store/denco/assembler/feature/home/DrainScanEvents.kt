package store.denco.assembler.feature.home

import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.ui.nav.Dest
import store.denco.assembler.ui.nav.hubScanDest

/**
 * Сначала открывает последний из накопившихся кодов ([ScanBus.drainPending]),
 * затем каждый новый код из [ScanBus.flow].
 */
private suspend fun drainScanEvents(onOpen: (Dest) -> Unit) {
    // Only the newest pending code opens a screen; older backlog codes are discarded, not
    // replayed.
    ScanBus.drainPending().lastOrNull()?.let { onOpen(hubScanDest(it.code)) }
    ScanBus.flow.collect(ScanCodeCollector(onOpen))
}
