/*
 * Closed set of box-work step variants, so a when over BoxStep can be exhaustive. Each variant
 * carries only its own data, and Duplicate holds none, so one shared instance serves every use.
 */
package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.data.wms.BoxUnit

/** Оформленный шаг работы с коробом. */
sealed interface BoxStep {
    data class Open(val unit: BoxUnit) : BoxStep
    /** Повторное открытие короба. */
    data class Reopen(val unit: BoxUnit) : BoxStep
    /**
     * huId is nullable, so a put step may carry no id.
     */
    data class Put(val product: BoxProduct, val huId: String?) : BoxStep
    data object Duplicate : BoxStep
    data class Reject(val reason: BoxReject) : BoxStep
    /**
     * owner is nullable and may be absent.
     */
    data class Claimed(val unit: BoxUnit, val owner: String?) : BoxStep
    data class Bind(val barcode: String) : BoxStep
    data class SwitchSupply(val payload: String) : BoxStep
}
