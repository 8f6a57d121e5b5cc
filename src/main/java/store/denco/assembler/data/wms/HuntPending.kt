/*
 * Carries a pending hunt record decoded from snake_case JSON via kotlinx.serialization.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are absent, and only sku_name may be null.
 */
@Serializable
data class HuntPending(
    @SerialName("hunt_id") val huntId: String = "",
    val number: Int = 0,
    @SerialName("sku_name") val skuName: String? = null,
    val diff: Int = 0,
)
