package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.DefectReasonDto
import store.denco.assembler.data.wms.ReturnCandidateDto
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnPriceDto
import store.denco.assembler.feature.wms.WarehouseOption
import store.denco.assembler.feature.wms.hunt.HuntFailure

/**
 * State of the returns screen.
 *
 * The video is needed only when [ReturnCardDto.videoNeeded] is set, and never for «good» grades.
 * «good» needs ≥1 photo with the extra-photo extra on, else all photos are optional; other
 * grades need ≥2 photos.
 */
data class ReturnsUi(
    // step / chrome
    val step: ReturnsStep = ReturnsStep.Scan,
    val busy: Boolean = false,
    val failure: HuntFailure? = null,
    val queued: Boolean = false,
    val shiftCount: Int = 0,
    val defects: Int = 0,
    val unidentified: Int = 0,
    val stream: Boolean = false,
    val streamCount: Int = 0,
    val streamLast: ReturnCardDto? = null,
    val notGood: Boolean = false,
    val streamTotal: Int? = null,

    val card: ReturnCardDto? = null,
    /** Movement candidates for the preselect. May be empty. */
    val candidates: List<ReturnCandidateDto> = emptyList(),

    // assessment + grade
    val grade: String? = null,
    val cellId: String? = null,
    val cellCode: String? = null, // short code of [cellId]
    val placeCode: String? = null,
    val acceptedCell: String? = null,

    // reasons + sub-reason + extras
    val reasons: List<DefectReasonDto> = emptyList(),
    val reason: String? = null,
    val sub: String? = null,
    val chips: Set<String> = emptySet(),
    val photos: List<String> = emptyList(),  // preview paths
    val video: String? = null,

    // camera permission, exit sheet
    val cameraDenied: Boolean = false,
    val exit: Boolean = false,

    // warehouse selector
    val warehouses: List<WarehouseOption> = emptyList(),
    val warehouseId: String? = null,

    // price extras
    val price: ReturnPriceDto? = null,
    val extras: Map<String, Int> = emptyMap(),  // resolved code -> qty

    // movement qty
    val qty: Int? = null,

    // cart mode: the cart code and how many units are filed under it
    val cartCode: String? = null,
    val cartCount: Int = 0,

    /** Short code of the accepted unit. */
    val acceptedCode: String? = null,

    /** The current photo session started from the summary. */
    val photosFromSummary: Boolean = false,

    // print state
    val print: PrintState = PrintState.None,
    val pendingScan: String? = null,

    val dupShown: Boolean = false,
) {
    private val goodBranch: Boolean get() = grade in ReturnGrade.good

    // False while no card is loaded.
    val videoNeeded: Boolean get() = card?.videoNeeded == true && !goodBranch

    val minPhotos: Int get() = when {
        // Only the presence of the key counts here, so the extra triggers this rule even when its
        // quantity is 0.
        goodBranch && "RET_EXTRA_PHOTO" in extras -> 1
        goodBranch -> 0
        else -> 2
    }

    /** A «good» grade without the extra-photo extra — no photos are required. */
    val photosOptional: Boolean get() = goodBranch && minPhotos == 0

    // Ready needs between minPhotos and five photos, inclusive, so a sixth photo makes the state
    // not ready. The video counts only when videoNeeded holds.
    val ready: Boolean get() =
        photos.size >= minPhotos && photos.size < 6 &&
            (!videoNeeded || video != null)

    // Only "mp_logistics" also needs a sub-reason. Any other non-null reason is enough on its own.
    val reasonChosen: Boolean get() =
        reason != null && (reason != "mp_logistics" || sub != null)

    // Clamped so that photos beyond the minimum give 0, never a negative number. For example, a
    // minimum of 2 with 3 photos gives 0.
    val photosLeft: Int get() = (minPhotos - photos.size).coerceAtLeast(0)
}
