package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanOrigin

/** Proof of place: what the picker scanned in hand, bound to the row's place ids when the
 * code matches that place, plus the wire `entry` provenance of the scan. */
data class PlaceProof(
    val code: String?,
    val unavailable: Boolean,
    val locationId: String? = null,
    val handlingUnitId: String? = null,
    val entry: String? = null,
) {
    /**
     * Every factory here sets unavailable to false.
     */
    companion object {
        /** The empty proof: no code, no place ids, no entry. */
        val None: PlaceProof = PlaceProof(code = null, unavailable = false)

        /** A normal scan on this row: ids ride only when the code matches the
         * place; the scan origin maps to the wire `entry` provenance. */
        fun of(row: MobilePickRowDto, code: String?, entry: ScanOrigin): PlaceProof {
            // A null code never matches: the short-circuit keeps matchesPlace from seeing null and
            // leaves both place ids null.
            val matches = code != null && row.matchesPlace(code)
            // The code and entry carry over even on a mismatch; only the ids are dropped, so the
            // scanned code stays without place ids.
            return PlaceProof(
                code = code,
                unavailable = false,
                locationId = if (matches) row.locationId else null,
                handlingUnitId = if (matches) row.handlingUnitId else null,
                entry = entry.placeEntryWire(),
            )
        }

        /** A place taken as given: its code and all its ids carry over. */
        fun at(place: PickPlaceRef, entry: ScanOrigin): PlaceProof =
            PlaceProof(
                code = place.code,
                unavailable = false,
                locationId = place.locationId,
                handlingUnitId = place.handlingUnitId,
                entry = entry.placeEntryWire(),
            )
    }
}
