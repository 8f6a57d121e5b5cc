package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Scan request body. */
@Serializable
data class ScanRequest(
    val barcode: String,
    val quantity: Int = 1,
)
