package store.denco.assembler.feature.wms.receive

/** Карточка вердикта по коробке с кодом [code]. */
data class BoxPlate(
    val verdict: BoxVerdict,
    val code: String,
    val into: String? = null,
    val detail: String? = null,
    val goods: String? = null,
    val muted: Boolean = false,
)
