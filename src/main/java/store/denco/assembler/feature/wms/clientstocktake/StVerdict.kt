package store.denco.assembler.feature.wms.clientstocktake

/** Вердикт по скану. seq — чтобы одинаковые подряд тоже мигали. */
data class StVerdict(
    val kind: StVerdictKind = StVerdictKind.Ready,
    /** Имя SKU для счёта / номер короба — что показать на плитке. */
    val name: String? = null,
    val counted: Int = 0,
    val expected: Int = 0,
    /** Номер короба для подсказки оператору (ячейка свободна → откуда взять). */
    val tail: String? = null,
    val where: String? = null,
    val at: String? = null,
    val detail: String? = null,
    val seq: Long = 0,
)
