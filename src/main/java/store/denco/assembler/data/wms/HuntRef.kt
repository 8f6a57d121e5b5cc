package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Сокращённая ссылка на охоту. */
@Serializable
data class HuntRef(
    val id: String = "",
    val number: Int = 0,
    val status: String? = null,
    val outcome: String? = null,
)
