package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** A place or unit reference in a hunt task: its printed code. */
@Serializable
data class HuntCode(
    val id: String? = null,
    val code: String = "",
)
