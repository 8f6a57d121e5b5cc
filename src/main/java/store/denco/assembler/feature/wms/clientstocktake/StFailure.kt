package store.denco.assembler.feature.wms.clientstocktake

/**
 * Отказ сервера/связи. Для занятой сессии несёт, кто и когда её открыл.
 */
data class StFailure(
    val kind: Kind,
    val detail: String? = null,
    val code: Int? = null,
    val openedBy: Int? = null,
    val openedByName: String? = null,
    val openedAt: String? = null,
) {
    /**
     * The opener fields are nullable, so a Session failure may arrive without them.
     */
    enum class Kind { Offline, Session, Unavailable, Refused, Other }
}
