/*
 * Fixed set of reason codes, serialized by kotlinx under their constant names.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
enum class AdjustReason {
    WMS_MISSED,
    WAREHOUSE_ERROR,
    MISSORT,
    WRONG_RECEIPT,
    DAMAGE,
    LOSS,
    FOUND,
    RECOUNT,
    OTHER,
}
