package store.denco.assembler.feature.wms

/** Запись о выполненной операции. */
data class SplitRecord(
    val title: String,
    val detail: String,
    val operationId: String?,
    val count: Int,
    val consume: Boolean = false,
)
