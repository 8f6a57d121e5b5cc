/*
 * Serializable request body pairing a scanned code with a switch flag that defaults to false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class HuntScanRequest(
    val code: String,
    val switch: Boolean = false,
)
