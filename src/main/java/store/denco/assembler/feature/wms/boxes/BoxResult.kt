package store.denco.assembler.feature.wms.boxes

/**
 * Итог команды над коробом: что показать упаковщику и какое действие с ним связано.
 */
data class BoxResult(
    val kind: BoxResultKind,
    val title: String,
    val sub: String? = null,
    val action: BoxAction? = null,
    /** Короб, к которому относится [action]. */
    val actionUnitId: String? = null,
)
