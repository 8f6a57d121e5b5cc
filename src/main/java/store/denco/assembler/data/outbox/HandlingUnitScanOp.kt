package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HandlingUnitUnpackScanRequest

/**
 * Outbox op for a handling-unit unpack scan, queued with the id of the
 * unit being unpacked and the scan request to send for it.
 */
@Serializable
@SerialName("hu_unpack_scan")
data class HandlingUnitScanOp(
    val unitId: String,
    val request: HandlingUnitUnpackScanRequest,
) : OutboxOp
