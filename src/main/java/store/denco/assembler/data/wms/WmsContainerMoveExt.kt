package store.denco.assembler.data.wms

/**
 * Shared page size; handlingUnitsAt always requests exactly this many, while awaitingPutawayPage
 * lets callers override it.
 */
private const val PAGE = 200

/** Handling units at the location [locationId], one page of up to [PAGE]. */
suspend fun WmsRepository.handlingUnitsAt(locationId: String): WmsResult =
    call({
        wmsApi.getHandlingUnits(locationId = locationId, limit = PAGE)
    }, emptyBody = WmsResult.HandlingUnitsLoaded(emptyList())) {
        WmsResult.HandlingUnitsLoaded(it.items, it.total)
    }

/**
 * One page of handling units awaiting putaway, filtered by [empty].
 */
suspend fun WmsRepository.awaitingPutawayPage(
    empty: Boolean = false,
    limit: Int = PAGE,
): WmsResult =
    call({
        // No location filter here, unlike handlingUnitsAt.
        wmsApi.getHandlingUnits(awaitingPutaway = true, empty = empty, limit = limit)
    }, emptyBody = WmsResult.HandlingUnitsLoaded(emptyList())) {
        WmsResult.HandlingUnitsLoaded(it.items, it.total, it.receivingLoose)
    }
