package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxDeltaRequest
import store.denco.assembler.data.wms.BoxItem
import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.data.wms.BoxSnapshot
import store.denco.assembler.data.wms.BoxUnit

/**
 * Раскладка по коробам — проекция снимка поставки. Сравнения id и штрихкодов точные.
 */
data class BoxLayout(val snapshot: BoxSnapshot) {

    val units: List<BoxUnit> get() = snapshot.boxes
    val products: List<BoxProduct> get() = snapshot.products
    val marketplace: String? get() = snapshot.supply.marketplace

    fun unit(id: String?): BoxUnit? = units.firstOrNull { it.id == id }

    fun product(id: String?): BoxProduct? = products.firstOrNull { it.productId == id }

    /** Количество товара в коробе; 0, если короба или позиции нет. */
    fun qty(huId: String?, pid: String): Int =
        unit(huId)?.items?.firstOrNull { it.productId == pid }?.quantity ?: 0

    fun total(huId: String?): Int = unit(huId)?.items?.sumOf { it.quantity } ?: 0

    fun kinds(huId: String?): Int = unit(huId)?.items?.size ?: 0

    fun allocated(pid: String): Int =
        units.sumOf { unit -> unit.items.filter { it.productId == pid }.sumOf { it.quantity } }

    /**
     * Negative when allocation exceeds the plan; for a productId not in products it is minus the
     * allocated sum.
     */
    fun free(pid: String): Int = (product(pid)?.planned ?: 0) - allocated(pid)

    val planned: Int get() = products.sumOf { it.planned }

    val placed: Int get() = products.sumOf { allocated(it.productId) }

    /** Всё запланированное разложено. */
    val done: Boolean get() = planned > 0 && products.none { free(it.productId) > 0 }

    /** Товары с неразложенным остатком, по убыванию остатка. */
    fun remaining(): List<Pair<BoxProduct, Int>> = products
        .map { it to free(it.productId) }
        .filter { it.second > 0 }
        .sortedByDescending { it.second }

    /**
     * Применяет дельту [k] к позиции [pid] в коробе [huId]; позиция с итогом <= 0 удаляется.
     */
    fun withDelta(huId: String, pid: String, k: Int): BoxLayout {
        // If no box has id huId, every box is returned unchanged.
        val next = units.map { box ->
            if (box.id != huId) return@map box
            val cur = box.items.firstOrNull { it.productId == pid }?.quantity ?: 0
            // A negative k larger than the current quantity drops the item: cur 3, k -5 gives nq
            // -2, so the item is removed.
            val nq = cur + k
            val rest = box.items.filterNot { it.productId == pid }
            // The updated item is appended after the others, so item order within a box changes on
            // every delta.
            box.copy(items = if (nq > 0) rest + BoxItem(pid, nq) else rest)
        }
        return copy(snapshot = snapshot.copy(boxes = next))
    }

    /**
     * Добавляет короб, если короба с таким [BoxUnit.id] ещё нет; иначе возвращает раскладку как есть.
     */
    fun withUnit(unit: BoxUnit): BoxLayout =
        if (units.any { it.id == unit.id }) this
        else copy(snapshot = snapshot.copy(boxes = units + unit))

    /**
     * Накладывает неотправленные дельты ([pendingBoxDeltas]) на раскладку. Дельты с неизвестным
     * товаром или коробом пропускаются.
     */
    fun rebase(pending: List<Pair<String, BoxDeltaRequest>>): BoxLayout {
        var acc = this
        // Deltas apply in list order on the running result, and a removal at zero is not undone by
        // later deltas: cur 2, then -3, then +1 ends at 1, not 0.
        pending.forEach { (huId, req) ->
            val pid = acc.productByItem(req.item)?.productId ?: return@forEach
            if (acc.unit(huId) == null) return@forEach
            acc = acc.withDelta(huId, pid, req.k)
        }
        return acc
    }

    /** Товар раскладки по productId либо по любому его штрихкоду. */
    fun productByItem(item: String): BoxProduct? =
        products.firstOrNull { it.productId == item }
            ?: products.firstOrNull { p -> p.barcodes.contains(item) }
}
