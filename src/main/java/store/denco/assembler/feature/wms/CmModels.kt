package store.denco.assembler.feature.wms

import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.scan.huNumber

private const val DAY_MS = 86400000L

private val CELL = Regex("")

/**
 * What a cell holds, merged by SKU across its containers.
 *
 * Merging keeps the same assortment, split across several HUs, from showing up
 * several times in the list: it appears once, with its total quantity.
 * Largest quantity first, then by article.
 */
fun itemsOf(rows: List<PlaceContentItemDto>): List<CmItem> {
    val inStock = rows.filter { it.qtyOnHand > 0 }
    return inStock
        .groupBy { it.skuId }
        .map { (_, g) ->
            val head = g.first()
            CmItem(
                name = head.productName,
                article = head.skuCode,
                qty = g.sumOf { it.qtyOnHand },
                imageUrl = head.imageUrl,
                boxes = g.mapNotNull { it.handlingUnitId }.distinct().size,
                owner = head.ownerName.takeUnless { it.isBlank() },
            )
        }
        .sortedWith(compareByDescending<CmItem> { it.qty }.thenBy { it.article })
}

fun cmShort(code: String): Pair<String, String> = "" to huNumber(code)

/** Splits a cell code into its parts, or null if it isn't a cell code. */
fun cellParts(code: String?): List<String>? =
    code?.takeIf { CELL.matches(it) }?.split(*charArrayOf())

/** Whole days passed since [iso], never negative; null if it can't be parsed. */
fun daysSince(iso: String?, now: Long = System.currentTimeMillis()): Int? =
    parseInstantMillis(iso)?.let { ((now - it) / DAY_MS).toInt().coerceAtLeast(0) }

/** The first [words] words of [name], or the whole name if it is short enough. */
fun firstWords(name: String, words: Int = 2): String {
    val parts = name.split(*charArrayOf()).filter { !it.isBlank() }
    return if (parts.size > words) parts.take(words).joinToString(" ") + "" else name
}
