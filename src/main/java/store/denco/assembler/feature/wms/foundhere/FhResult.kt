package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundMove

/** Итог операции по месту. */
data class FhResult(
    val place: String,
    val rows: List<FhRow>,
    val docs: List<String>,
    /** Операция ушла в очередь. */
    val queued: Boolean = false,
    /** Количество, ушедшее в очередь. */
    val queuedQty: Int = 0,
) {
    val moved: Int get() = rows.sumOf { it.moved }
    val found: Int get() = rows.sumOf { it.found }
    /** Число уникальных источников (пара id ячейки и id паллеты). */
    val sources: Int get() = rows.flatMap { r -> r.moves.map { it.locationId to it.huId } }.toSet().size

    /** Главный вердикт операции. */
    val kind: FhKind get() = when {
        // Checked first: a queued result reports Wait even if rows already hold moves or finds.
        queued -> FhKind.Wait
        // Must precede Ok and New, which would also match; moved 2, found 1 gives Mix.
        moved > 0 && found > 0 -> FhKind.Mix
        moved > 0 -> FhKind.Ok
        found > 0 -> FhKind.New
        else -> FhKind.Same
    }
}
