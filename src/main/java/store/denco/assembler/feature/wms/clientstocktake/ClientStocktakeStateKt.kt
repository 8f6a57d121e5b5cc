package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.scan.huNumber

/**
 * Короткий вид HU-кода. Правило живёт в [huNumber], здесь оно не дублируется.
 */
internal fun shortHu(code: String): String = huNumber(code)

/**
 * Раскладывает строки по коробкам по skuId: строка попадает в первую
 * подходящую коробку. Строки, не попавшие ни в одну коробку, идут последней
 * группой без коробки. Без коробок — одна группа со всеми строками.
 */
internal fun groupedLines(lines: List<StLine>, boxes: List<StBox>): List<StGroup> {
    if (boxes.isEmpty()) return listOf(StGroup(null, lines))
    val unclaimed = lines.toMutableList()
    val groups = boxes.map { box ->
        val matched = unclaimed.filter { it.skuId in box.skuIds }
        unclaimed.removeAll(matched)
        // A box with no matching lines still gets its own empty group.
        StGroup(box, matched)
    }
    // Example: boxes A{1,2}, B{2,3} and lines with sku 1,2,3,4 give A:[1,2], B:[3], then a boxless
    // group [4].
    return if (unclaimed.isEmpty()) groups else groups + StGroup(null, unclaimed)
}

/**
 * Готовые вниз, свежие — выше внутри секции.
 */
internal fun orderedLines(lines: List<StLine>): List<StLine> = lines.sortedWith(
    compareBy<StLine> { it.done }.thenByDescending { it.touched },
)
