/*
 * Serializable request body pairing a code with a pallet code, serialized under the name
 * pallet_code.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PalletBindRequest(
    val code: String,
    @SerialName("pallet_code") val palletCode: String,
)
