package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnCartDetailDto
import store.denco.assembler.data.wms.ReturnCartDto
import store.denco.assembler.feature.wms.WarehouseOption
import store.denco.assembler.feature.wms.hunt.HuntFailure

/** Состояние приёмки возврата. */
data class PutawayUi(
    val step: PutawayStep = PutawayStep.Carts,
    val loaded: Boolean = false,
    val busy: Boolean = false,
    val failure: HuntFailure? = null,
    val carts: List<ReturnCartDto> = emptyList(),
    val cart: ReturnCartDetailDto? = null,
    val current: ReturnCardDto? = null,
    val refusedCode: String? = null,
    val already: ReturnCardDto? = null,
    val mismatch: String? = null,
    val showMissing: Boolean = false,
    val foreign: ReturnCardDto? = null,
    val showDone: Boolean = false,
    val warehouses: List<WarehouseOption> = emptyList(),
    val warehouseId: String? = null,
    val exiting: Boolean = false,
    /** Книжки, уже отправленные на размещение (id из `in_cart`); в остаток не входят. */
    val queued: Set<String> = emptySet(),
    /** Книжки корзины, разобранные этим телефоном. */
    val mine: Set<String> = emptySet(),
    /** Скан, дожидающийся дозагрузки корзин. */
    val pendingScan: String? = null,
    val askingClose: Boolean = false,
) {
    /** Не разложено: карточки в статусе `in_cart`. */
    val pending: List<ReturnCardDto> get() = cart?.items.orEmpty().filter { it.status == "in_cart" }
    /** Не разложено минус уже отправленное на размещение. */
    val remaining: Int get() = pending.count { it.id !in queued }
    /**
     * Missing cards count neither as pending nor as done, even with putAwayAt set. A card whose
     * status is none of these and has no putAwayAt lands in no list.
     */
    val missing: List<ReturnCardDto> get() = cart?.items.orEmpty().filter { it.status == "missing" }
    /** Разложено = есть put_away_at и вышло из `in_cart`/`missing`. */
    val done: List<ReturnCardDto> get() = cart?.items.orEmpty()
        .filter { it.putAwayAt != null && it.status != "in_cart" && it.status != "missing" }
    /** Подсказка: стеллаж карточки — null, если не подсказано. */
    val suggested: String? get() = current?.location?.code
}
