package store.denco.assembler.feature.wms.foundhere

/** Полный UI-стейт экрана подтверждения находки. */
data class FhUi(
    val screen: FhScreen = FhScreen.Place,
    val seed: FhSeed = FhSeed(),
    val place: String? = null,
    val items: List<FhItem> = emptyList(),
    val last: String? = null,
    val sheet: FhSheet? = null,

    // Keypad (диалог кол-ва): введённые цифры.
    val digits: String = "",

    val busy: Boolean = false,
    val banner: FhBanner? = null,
    val result: FhResult? = null,

    // Журнал на Place-экране.
    val recent: List<FhRecent> = emptyList(),

    val capNeed: Int? = null,   // Capacity-диалог
    val finish: Boolean = false,
) {
    /**
     * Recomputed on every read; an empty item list gives 0.
     */
    val total: Int get() = items.sumOf { it.qty }
    /**
     * Derived on every read; if several items share the key in last, the first wins, and it is
     * null when none matches.
     */
    val lastItem: FhItem? get() = items.firstOrNull { it.key == last }

    /** Открыт не из канала «hub». */
    val fromOutside: Boolean get() = seed.channel != "hub"
}
