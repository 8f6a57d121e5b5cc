/*
 * Sorts hub destinations in ascending order of their hubRank value.
 */
package store.denco.assembler.feature.home

import store.denco.assembler.ui.nav.Dest

/** Сортирует пункты хаба по [hubRank]. */
internal class HubRankComparator : Comparator<Dest> {
    override fun compare(first: Dest, second: Dest): Int {
        // Equal ranks return zero, so a stable sort keeps their input order.
        return compareValues(first.hubRank(), second.hubRank())
    }
}
