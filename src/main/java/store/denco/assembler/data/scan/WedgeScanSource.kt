package store.denco.assembler.data.scan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import store.denco.assembler.util.trimScan

/**
 * Источник сканов из keyboard wedge: принимает коды, собранные
 * [WedgeKeyDecoder], и после обрезки отдаёт непустые в [scans].
 */
class WedgeScanSource : ScanSource {
    private val _scans = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val scans: Flow<String> = _scans.asSharedFlow()

    fun emit(code: String) {
        val trimmed = trimScan(code)
        if (trimmed.isNotEmpty()) _scans.tryEmit(trimmed)
    }
}
