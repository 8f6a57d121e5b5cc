package store.denco.assembler.feature.wms.receive

/**
 * Данные рендера «тарелки подтверждения» — одна на результат put.
 */
data class PutPlate(
    val verdict: PutVerdict,
    val barcode: String? = null,
    val qty: Int = 0,
    val into: String? = null,
    val prev: String? = null,
    val prevQty: Int = 0,
    val text: String? = null,
    val shelf: Boolean = false,
    val muted: Boolean = false,
    // Привязка: коробка только что привязана к цели [bindTarget] / полке [bindShelf].
    val bound: Boolean = false,
    val bindTarget: PutTarget? = null,
    val bindShelf: TargetLocation? = null,
    // Данные уже снятого SKU.
    val takenSkuCode: String? = null,
    val takenName: String? = null,
    val takenSize: String? = null,
    // CRPT (Честный ЗНАК): пометка «код маркировки» на тарелке.
    val crpt: Boolean = false,
)
