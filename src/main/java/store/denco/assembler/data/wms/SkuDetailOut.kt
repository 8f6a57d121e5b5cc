package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * A SKU's detail (GET inventory/sku/{id}/detail): the cells that hold it.
 */
@Serializable
data class SkuDetailOut(
    val locations: List<SkuLocationDetail> = emptyList(),
)
