package store.denco.assembler.feature.zone

/**
 * endingSoon works in milliseconds, where 7_200_000 is 2 h. An expiresAt 1 h after now gives true.
 * A past expiry, or the default 0, gives a negative gap and false.
 */
data class ZoneUi(
    val phase: ZonePhase,
    val pct: Int = 0,
    val orders: Int = 0,
    val lines: Int = 0,
    val pallets: Int = 0,
    val boxes: Int = 0,
    val left: Int = 0,
    val total: Int = 0,
    val nearestPlace: String? = null,
    val downloadedAt: Long = 0L,
    val syncedAt: Long = 0L,
    val expiresAt: Long = 0L,
    val sizeMb: String = "",
    val waiting: Int = 0,
    val decide: Int = 0,
    val link: Boolean = true,
    val checkedAt: Long = 0L,
) {
    /**
     * Фаза [ZonePhase.Ready] и до [expiresAt] осталось не больше 2 ч.
     */
    fun endingSoon(now: Long) =
        phase == ZonePhase.Ready && (expiresAt - now).let { it in 0L..7_200_000L }

    /** Сессия есть в фазах [ZonePhase.Ready] и [ZonePhase.Stale]. */
    val hasSession: Boolean get() = phase == ZonePhase.Ready || phase == ZonePhase.Stale
}
