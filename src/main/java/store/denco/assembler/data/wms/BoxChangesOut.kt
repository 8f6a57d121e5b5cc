/*
 * Carries a version number and a change flag; absent JSON keys decode as 0 and false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxChangesOut(
    val version: Int = 0,
    val changed: Boolean = false,
)
