package store.denco.assembler.feature.inspector

/**
 * Обратные вызовы карточки инспектора. По умолчанию все — no-op.
 */
data class InspectorCardActions(
    val onCode: (String) -> Unit = {},
    val onOpenSkuDetail: (String) -> Unit = {},
    val onOpenRemove: (skuCode: String?, handlingCode: String?) -> Unit = { _, _ -> },
)
