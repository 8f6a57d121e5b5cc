package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Lines and units of a receipt batch that cannot be removed, for one reason key.
 */
@Serializable
data class SkippedBucket(
    val lines: Int = 0,
    val qty: Int = 0,
)
