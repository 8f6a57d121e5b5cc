/*
 * One history row: event type, from and to values, actor and time.
 */
package store.denco.assembler.feature.wms

data class CmEvent(
    val type: String,
    val from: String?,
    val to: String?,
    val actor: Int?,
    val at: Long?,
)
