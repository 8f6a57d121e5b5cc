package store.denco.assembler.ui.nav

/** Маршрути, що показуються плитками в сітці хаба. */
val APP_HUB: List<Dest> = listOf(
    WmsReceiveEntry, WmsPicking(), WmsBoxes, WmsZone, RozyskHome, WmsPlaceContents(), WmsContainerMove(), WmsContainers(), InventoryHome,
    FoundHereHome(), WmsReturns, WmsReturnsPutaway, DriverTrip, WmsStockRemove(), ScanHome(), RemarkHome, Marking,
    WmsReceiving, WmsPutaway, WmsStock,
)
