/*
 * Serializable return media item; when a field is absent it decodes as kind "photo" with an empty
 * url.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class ReturnMediaDto(
    val kind: String = "photo",
    val url: String = "",
)
