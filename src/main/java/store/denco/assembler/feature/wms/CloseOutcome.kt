package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.HandlingUnitOut

/**
 * Исход закрытия коробки: либо [closed] (с [feedback]/[unit]),
 * либо [error].
 */
data class CloseOutcome(
    val feedback: ScanOutcome,
    val unit: HandlingUnitOut? = null,
    val closed: Boolean = false,
    val error: String? = null,
)
