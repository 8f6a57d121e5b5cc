package store.denco.assembler.data.scan

import kotlinx.coroutines.flow.Flow

/**
 * Источник сканов ШК — единый `Flow<String>`. Событие несёт только payload;
 * классификация скана делается выше, через `ScanClass`/`routeScan`.
 */
interface ScanSource {
    /** Поток распознанных ШК. */
    val scans: Flow<String>
}
