package store.denco.assembler.feature.wms

/** Цель перемещения: адрес, коробка или паллета; scanned по умолчанию равен code. */
data class SplitTarget(
    val kind: SplitTargetKind,
    val id: String,
    val code: String,
    val locationId: String?,
    val locationCode: String?,
    val scanned: String = code,
)
