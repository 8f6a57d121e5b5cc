package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/** Тело запроса смены состояния сборки. */
@Serializable
data class UpdateStateRequest(
    val assemblyId: Int,
    val state: Int,
)
