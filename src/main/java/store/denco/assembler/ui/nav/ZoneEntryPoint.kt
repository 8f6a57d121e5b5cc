package store.denco.assembler.ui.nav

import store.denco.assembler.data.offline.zone.ZoneStore

/** Точка входа для получения ZoneStore. */
interface ZoneEntryPoint {
    /**
     * Implementations supply the ZoneStore. This interface sets no lifetime or sharing for it.
     */
    fun zoneStore(): ZoneStore
}
