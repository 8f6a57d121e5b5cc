/*
 * Serializable count plus a HuntPending list; missing fields decode as zero and empty.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class HuntWaiting(
    val count: Int = 0,
    val items: List<HuntPending> = emptyList(),
)
