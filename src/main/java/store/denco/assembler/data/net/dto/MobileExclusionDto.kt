package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/** Исключение, присланное сервером: причина, количество, строки и подпись. */
@Serializable
data class MobileExclusionDto(
    val reason: String = "",
    val count: Int = 0,
    val lines: Int = 0,
    val label: String = "",
)
