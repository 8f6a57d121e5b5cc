package store.denco.assembler.feature.assembly

/** Сообщение guard-отказа claim и логин владельца, если сервер его прислал. */
data class GuardInfo(
    val message: String,
    val ownerLogin: String?,
)
