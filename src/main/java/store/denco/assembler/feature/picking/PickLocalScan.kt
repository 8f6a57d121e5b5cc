/*
 * Holds one local picking scan's state: string-keyed counts, a scanned unit total, an optional
 * code, the scan origin and place confirmation details.
 */
package store.denco.assembler.feature.picking

import kotlinx.serialization.Serializable
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanOrigin

/**
 * Every field except picked has a default, so kotlinx.serialization can decode data that omits
 * them.
 */
@Serializable
internal data class PickLocalScan(
    val picked: Map<String, Int>,
    val scannedUnits: Int = 0,
    val code: String? = null,
    val origin: ScanOrigin = ScanOrigin.Scan,
    val placeConfirmed: Boolean = false,
    val placeEntry: ScanOrigin? = null,
    val placeTaken: PickPlaceRef? = null,
)
