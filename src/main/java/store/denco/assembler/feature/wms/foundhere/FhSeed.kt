package store.denco.assembler.feature.wms.foundhere

// Присев на задание со своими полями (место/артикул/хинты).
data class FhSeed(
    val channel: String = "hub",
    val placeCode: String? = null,
    val skuBarcode: String? = null,
    val skuCode: String? = null,
    val skuName: String? = null,
    val qty: Int = 0,          // лежит пока
    val need: Int? = null,     // сборочное задание остаётся
    val orderLabel: String? = null,
    val auto: String? = null,  // хвост автовыборки: orderId:taken,...
) {
    /**
     * A name alone does not count as having a SKU.
     */
    val hasSku: Boolean get() = skuBarcode != null || skuCode != null

    // распарсить auto → пары (orderId, taken), пустой orderId и взятое<=0 выкинуть
    val autoLines: List<Pair<String, Int>>
        get() = (auto ?: "").split(',').mapNotNull { tok ->
            val kv = tok.split(':')
            // Tokens without exactly one colon are dropped, so a null or empty auto yields an
            // empty list.
            if (kv.size != 2) { return@mapNotNull null }
            val taken = kv[1].toIntOrNull() ?: return@mapNotNull null
            val oid = kv[0]
            // Example: "a:2,b,c:0, :3" yields only ("a", 2).
            if (oid.isBlank() || taken <= 0) { null } else { oid to taken }
        }
}
