package store.denco.assembler.feature.picking.place

/** Place-side location, handling unit and scan state. */
class PlaceHere(
    var locationId: String?,
    var handlingUnitId: String?,
    var scanned: Boolean = false,
    /** Rack cell barcode that was scanned, if any. */
    var rackBarcode: String? = null,
)
