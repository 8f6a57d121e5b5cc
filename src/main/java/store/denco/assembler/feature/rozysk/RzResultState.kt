/*
 * Pairs an order line's found result with its order id, millisecond time and optional who.
 */
package store.denco.assembler.feature.rozysk

data class RzResultState(
    val orderId: String,
    val line: RozyskPosition,
    val result: RozyskFoundResult,
    val whenMs: Long,
    val who: String? = null,
)
