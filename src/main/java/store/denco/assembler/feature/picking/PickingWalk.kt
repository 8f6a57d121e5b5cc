package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto

/**
 * One memo serves all callers. The list and its groups are stored as one pair, so a read never
 * matches groups to another list.
 */
@Volatile
private var groupsMemo: Pair<List<MobilePickRowDto>, List<PickRackGroup>>? = null

/**
 * The rows grouped by rack. The last result is cached by the identity of the
 * list, so repeated calls with the same list instance reuse it.
 */
internal fun groupsOf(context: Context, rows: List<MobilePickRowDto>): List<PickRackGroup> {
    // This checks identity, not equality, so a new list with the same rows is grouped again.
    groupsMemo?.let { (source, cached) -> if (source === rows) return cached }
    return groupByRack(context, rows).also { groupsMemo = rows to it }
}

internal fun groupByRack(context: Context, rows: List<MobilePickRowDto>): List<PickRackGroup> {
    // A linked map keeps racks in order of first appearance, and each group's indices stay
    // ascending.
    val byRack = rows.foldIndexed(linkedMapOf<String, MutableList<Int>>()) { index, acc, row ->
        acc.getOrPut(row.walkKey()) { mutableListOf() }.add(index)
        acc
    }
    // The group takes the first non-blank rack label among its rows.
    val noRack = context.getString(R.string.pick_flow_address_no_rack)
    return byRack.map { (key, indices) ->
        PickRackGroup(
            key = key,
            label = indices.firstNotNullOfOrNull { rows[it].rackLabel?.takeIf(String::isNotBlank) }
                ?: noRack,
            indices = indices,
            units = indices.sumOf { rows[it].quantity },
        )
    }
}

/** The walk headline: stop position, stop count and units left. */
internal fun walkHeadline(context: Context, stopPos: Int, stopsTotal: Int, unitsLeft: Int): String =
    context.getString(R.string.pick_flow_walk_headline, stopPos, stopsTotal, unitsLeft)

/**
 * Index of the item for [rowIndex] in the walk list. A collapsed group is a
 * single item; an expanded one takes its header, its rows and one more item.
 */
internal fun walkItemIndex(
    groups: List<PickRackGroup>,
    rowIndex: Int,
    expanded: (PickRackGroup) -> Boolean,
): Int {
    // With two expanded groups of two rows, the first group takes 2 + 2 = 4 items. The second row
    // of the second group is then at 4 + 1 + 1 = 6.
    var index = 0
    for (group in groups) {
        val within = group.indices.indexOf(rowIndex)
        if (!expanded(group)) {
            // A collapsed rack is a single item.
            if (within >= 0) return index
            index += 1
            continue
        }
        if (within >= 0) return index + 1 + within
        index += group.indices.size + 2
    }
    // A row in no group maps to the first item.
    return 0
}

/** Russian-style plural form of the word for stops, for [count]. */
internal fun stopsWord(context: Context, count: Int): String {
    // For example, 21 gives the "one" form, 23 gives "few", and 12 or 112 gives "many".
    val mod100 = count % 100
    if (mod100 in 11..14) return context.getString(R.string.pick_flow_word_stops_many)
    return when (count % 10) {
        1 -> context.getString(R.string.pick_flow_word_stops_one)
        2, 3, 4 -> context.getString(R.string.pick_flow_word_stops_few)
        else -> context.getString(R.string.pick_flow_word_stops_many)
    }
}

/** Whether the stop at [rowIndex] is closed, together with every other stop at its rack. */
internal fun rackFinished(rows: List<MobilePickRowDto>, rowIndex: Int): Boolean {
    val stop = rows.getOrNull(rowIndex) ?: return false
    if (!stop.isClosed()) return false
    val rack = stop.walkKey()
    return rows.isEmpty() || rows.all { it.walkKey() != rack || it.isClosed() }
}

/**
 * Missing codes become empty, so rows with neither an aisle nor a rack code share the key "|".
 */
internal fun MobilePickRowDto.walkKey() = "${aisleCode.orEmpty()}|${rackCode.orEmpty()}"

/** The key the walk list uses for a route row. */
internal fun MobilePickRowDto.walkRowKey(index: Int): String =
    lines.firstOrNull()?.lineId ?: "stop-$index"
