/*
 * Closed set of targets a scanned code can be resolved to, so a when over it can be exhaustive.
 */
package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.data.wms.BoxUnit

/** К чему относится скан. */
sealed interface BoxTarget {
    data class Tara(val unit: BoxUnit) : BoxTarget
    /**
     * Holds only the raw barcode, with no BoxUnit yet.
     */
    data class NewUnit(val barcode: String) : BoxTarget
    data class Item(val product: BoxProduct) : BoxTarget
    /** Скан листа поставки. */
    data class SupplySheet(val payload: String) : BoxTarget
    /**
     * Carries no data, so one shared instance covers it.
     */
    data object Unknown : BoxTarget
}
