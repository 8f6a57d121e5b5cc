/*
 * Groups one supply's products, boxes and limits into a kotlinx-serializable value; when decoding,
 * only supply is required, since other fields have defaults.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxSnapshot(
    val version: Int = 0,
    val supply: BoxSupplyInfo,
    val ready: Boolean = false,
    val products: List<BoxProduct> = emptyList(),
    val boxes: List<BoxUnit> = emptyList(),
    val limits: BoxLimits = BoxLimits(),
)
