/*
 * Turns each pick verdict or manual action into the ScanNotice the screen shows: status text, an
 * optional place hint (PlaceCopy), a feedback feel and, for some notices, undo, jump or take-here
 * actions. The small PlaceCopy builders at the top are reused by the larger notice builders. Rows
 * are looked up by the verdict's row index, so callers must pass the row list that verdict was
 * computed against. Context is used only to resolve strings.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.picking.component.addressLabel
import store.denco.assembler.feature.picking.component.isPalletScan
import store.denco.assembler.feature.picking.component.placeLabel

/** Without a scanner the place cannot be verified; only rows that have a place code get the note. */
fun noScannerNote(row: MobilePickRowDto?, verificationAvailable: Boolean): PlaceCopy? {
    // With a scanner the note is never needed. Without one, the note is kept only when the row
    // exists and has a place code, so a null row or a row without a place gets null.
    if (verificationAvailable) return null
    return PlaceCopy(
        detail = R.string.pick_place_no_scanner,
    ).takeIf { row?.placeCode() != null }
}

/**
 * The container or cell wording comes from placeIsContainer, and the row's place label fills the
 * string's placeholder.
 */
fun placeStep(row: MobilePickRowDto) = PlaceCopy(
    detail = if (row.placeIsContainer()) R.string.pick_place_then_container else R.string.pick_place_then_cell,
    detailArgs = listOf(row.placeLabel()),
)

/**
 * Only whether taken is present matters. Its fields are not read, and the detail names this row's
 * own place.
 */
fun takenElsewhere(row: MobilePickRowDto, taken: PickPlaceRef?): PlaceCopy? = taken?.let {
    PlaceCopy(
        detail = R.string.pick_place_other_detail,
        detailArgs = listOf(row.placeLabel()),
    )
}

fun hitNotice(
    rows: List<MobilePickRowDto>,
    verdict: PickOutcome.Hit,
    cursor: Int,
    verificationAvailable: Boolean,
    context: Context,
): ScanNotice {
    // rows[verdict.rowIndex] throws if the index is out of range, so the Hit must refer to an
    // existing row.
    val row = rows[verdict.rowIndex]
    val rackDone = rackFinished(rows, verdict.rowIndex)

    // A row that awaited stock and is now closed gets its own "found" notice.
    val message = if (row.awaitsStock && row.isClosed())
        context.getString(R.string.pick_awaits_found_notice)
    else row.hitTitle(verdict.keepCursor, context)
    val kind = ScanNotice.Kind.Ok

    // The place step wins while the row's place still awaits confirmation; otherwise the
    // no-scanner note applies. The cursor row is passed to hitDetail only when keepCursor is set.
    return ScanNotice(
        text = message,
        kind = kind,
        rackDone = rackDone,
        place = placeStep(row).takeIf { row.placePending(verificationAvailable) }
            ?: noScannerNote(row, verificationAvailable),
        detail = row.hitDetail(rows.getOrNull(cursor).takeIf { verdict.keepCursor }, context),
        crpt = verdict.crpt,
        jump = verdict.jumpIndex?.let { PickJump(it, rows[it].addressLabel()) },
        feel = if (row.isClosed()) PickFeel.Accepted else PickFeel.Step,
        undo = when {
            // An open row always gets a plain undo. A closed row gets none when the verdict
            // carried no ops. Otherwise it gets a closed undo labelled with the address and picked
            // units.
            !row.isClosed() -> PickUndo(verdict.rowIndex, verdict.keepCursor)
            verdict.ops.isEmpty() -> null
            else -> PickUndo(verdict.rowIndex, verdict.keepCursor, closed = true, label = context.getString(
                R.string.pick_racks_meta, row.addressLabel(), row.pickedUnits(),
            ))
        },
    )
}

fun placeConfirmNotice(
    rows: List<MobilePickRowDto>,
    before: MobilePickRowDto,
    verdict: PickOutcome.PlaceOk,
    closing: Boolean,
    context: Context,
): ScanNotice {
    val row = rows[verdict.rowIndex]
    // A repeat scan of an already confirmed place only restates the earlier place and signals
    // nothing new.
    if (verdict.repeat) return ScanNotice(
        text = "",
        kind = ScanNotice.Kind.Repeat,
        place = PlaceCopy(R.string.pick_place_repeat, listOf(before.placeLabel())),
        feel = PickFeel.NothingNew,
    )
    // Closing reports counts from the updated row, but the taken-elsewhere note is built from the
    // row as it was before the scan.
    if (closing) return ScanNotice(
        text = context.getString(R.string.pick_flow_qty_collected, row.pickLabel(context), row.hereOrdered()),
        kind = ScanNotice.Kind.Ok,
        rackDone = rackFinished(rows, verdict.rowIndex),
        place = takenElsewhere(before, verdict.taken),
        feel = PickFeel.Accepted,
    )
    // The short accepted title is used once units were already taken from the row before this
    // scan. The other-place detail appears only when the verdict names a taken place.
    return ScanNotice(
        text = "",
        kind = ScanNotice.Kind.Ok,
        place = PlaceCopy(
            title = if (before.takenUnits() > 0) R.string.pick_place_accepted_short else R.string.pick_place_accepted,
            detail = if (verdict.taken == null) null else R.string.pick_place_other_detail,
            detailArgs = listOf(before.placeLabel()),
        ),
        feel = PickFeel.Step,
    )
}

/**
 * The title says container when the offer's taken ref has a handlingUnitId, and cell otherwise. If
 * the offer's row index is outside rows, the detail gets an empty label.
 */
fun takeHereOfferNotice(rows: List<MobilePickRowDto>, verdict: PickOutcome.PlaceOther): ScanNotice {
    val scannedLabel = placeLabel(verdict.scanned, looksLikeContainer(verdict.scanned))
    val claimed = rows.getOrNull(verdict.offer.rowIndex)
    val taken = verdict.offer.taken
    return ScanNotice(
        text = "",
        kind = ScanNotice.Kind.Repeat,
        place = PlaceCopy(
            title = if (taken?.handlingUnitId != null) R.string.pick_place_other_container else R.string.pick_place_other_cell,
            args = listOf(scannedLabel),
            detail = R.string.pick_place_other_detail,
            detailArgs = listOf(claimed?.let { it.placeLabel() } ?: ""),
        ),
        takeHere = PickTakeHere(offer = verdict.offer, label = scannedLabel),
        feel = PickFeel.NothingNew,
    )
}

fun placeRefusal(rows: List<MobilePickRowDto>, verdict: PickOutcome.PlaceWrong): ScanNotice {
    val row = rows.getOrNull(verdict.rowIndex)
    val expected = row?.placeCode()
    val container = row != null && row.placeIsContainer()
    val scannedContainer = looksLikeContainer(verdict.scanned)
    val scannedLabel = placeLabel(verdict.scanned, scannedContainer)
    // Some row at the same location is stored under the scanned place.
    val sharedRef = row?.let { rows.any { r -> r.matchesPlace(verdict.scanned) && r.locationLabel == it.locationLabel } } == true
    // The first matching branch wins. For example, if the row expects a container and the scanned
    // code neither is its pallet nor looks like a container, the result is unknown_code. If the
    // row expects a cell and a container code is scanned, it falls to the last branch. sharedRef
    // only adds the detail line in the wrong-container case.
    val copy = when {
        expected == null -> PlaceCopy(R.string.pick_place_nothing_to_scan)
        // A non-null elsewhereIndex must be a valid index in rows, because rows[...] is read
        // directly.
        verdict.elsewhereIndex != null -> PlaceCopy(
            R.string.pick_place_container_elsewhere,
            listOf(scannedLabel, rows[verdict.elsewhereIndex].addressLabel()),
            R.string.pick_place_container_elsewhere_detail,
        )
        container && row.isPalletScan(verdict.scanned) -> PlaceCopy(
            R.string.pick_place_pallet_scanned,
            listOf(scannedLabel, placeLabel(expected, true)),
        )
        container && scannedContainer -> PlaceCopy(
            R.string.pick_place_wrong_container,
            listOf(scannedLabel, placeLabel(expected, true)),
            R.string.pick_place_wrong_container_detail.takeIf { sharedRef },
            listOf(row.addressLabel()),
        )
        container -> PlaceCopy(R.string.pick_place_unknown_code, listOf(placeLabel(expected, true)))
        !scannedContainer -> PlaceCopy(R.string.pick_place_wrong_cell, listOf(scannedLabel, placeLabel(expected, false)))
        else -> PlaceCopy(R.string.pick_place_unknown_code_cell, listOf(placeLabel(expected, false)))
    }
    return ScanNotice(
        text = "",
        kind = ScanNotice.Kind.Error,
        place = copy,
        feel = PickFeel.WrongPlace,
    )
}

fun skuAbsentNotice(active: MobilePickRowDto, context: Context) = ScanNotice(
    text = "",
    kind = ScanNotice.Kind.Error,
    place = PlaceCopy(
        R.string.pick_place_sku_absent,
        listOf(active.pickLabel(context)),
        R.string.pick_place_sku_lies_in,
        listOf(active.placeLabel()),
    ),
    feel = PickFeel.WrongPlace,
)

/**
 * The caller supplies the title resource, and the code is labelled as a container or a cell by the
 * flag.
 */
fun placeMissingNotice(title: Int, code: String, container: Boolean) = ScanNotice(
    text = "",
    kind = ScanNotice.Kind.Error,
    place = PlaceCopy(title, listOf(placeLabel(code, container)), R.string.pick_place_none_detail),
    feel = PickFeel.WrongPlace,
)

fun askingPlaceNotice(scanned: String) = ScanNotice(
    text = "",
    kind = ScanNotice.Kind.Repeat,
    place = PlaceCopy(R.string.pick_place_asking, listOf(placeLabel(scanned, looksLikeContainer(scanned)))),
    feel = PickFeel.NothingNew,
)

/**
 * The OperatorError built from the two strings is passed to asMessage together with the WMS
 * result, and its return value becomes the text.
 */
fun placeAskFailedNotice(result: WmsResult, context: Context) = ScanNotice(
    text = result.asMessage(
        context,
        OperatorError(
            context.getString(R.string.pick_place_ask_place_failed),
            context.getString(R.string.pick_place_repeat_scan),
        ),
    ),
    kind = ScanNotice.Kind.Error,
    feel = PickFeel.WrongPlace,
)

/** A partial pick needs a real scan of the row's own barcode; null when the scan is accepted. */
fun partialProofRefusal(
    row: MobilePickRowDto,
    scanned: String,
    origin: ScanOrigin,
    verificationAvailable: Boolean,
    context: Context,
): ScanNotice? {
    // A manual entry is refused for a partial pick in every case. When no scanner is available,
    // the exit hint text is appended to the refusal.
    if (origin == ScanOrigin.Manual) {
        val exit = if (verificationAvailable) "" else context.getString(R.string.pick_flow_no_scanner_exit)
        return ScanNotice(
            text = context.getString(R.string.pick_flow_partial_manual_refused) + exit,
            kind = ScanNotice.Kind.Error,
            feel = PickFeel.WrongItem,
        )
    }
    // The scanned value is compared as passed in, with no trimming here. Any mismatch with the
    // row's barcode is refused.
    if (!row.matchesBarcode(scanned)) return ScanNotice(
        text = context.getString(R.string.pick_flow_scanned_wrong_for_partial, scanned, row.pickLabel(context)),
        kind = ScanNotice.Kind.Error,
        feel = PickFeel.WrongItem,
    )
    return null
}

fun problemNotice(
    rows: List<MobilePickRowDto>,
    index: Int,
    row: MobilePickRowDto,
    problem: PickProblem,
    qtyPicked: Int,
    context: Context,
) = ScanNotice(
    text = when (problem) {
        // Rows that awaited stock get their own not-found text instead of the generic one.
        PickProblem.NotFound -> if (row.awaitsStock) context.getString(R.string.pick_awaits_not_found_notice)
        else context.getString(R.string.pick_flow_problem_not_found, row.pickLabel(context))
        // The partial text reports qtyPicked against stopOrdered.
        PickProblem.Partial -> context.getString(
            R.string.pick_flow_problem_partial, row.pickLabel(context), qtyPicked, row.stopOrdered(),
        )
        PickProblem.Deferred -> context.getString(R.string.pick_flow_problem_deferred, row.pickLabel(context))
    },
    kind = ScanNotice.Kind.Repeat,
    rackDone = rackFinished(rows, index),
    feel = PickFeel.Accepted,
)

/**
 * For a container place, manual confirmation is reported as blocked. For a cell, the operator is
 * asked to scan the cell.
 */
fun manualBlockedNotice(row: MobilePickRowDto) = ScanNotice(
    text = "",
    kind = ScanNotice.Kind.Repeat,
    place = if (row.placeIsContainer())
        PlaceCopy(R.string.pick_place_manual_blocked, listOf(row.placeLabel()))
    else PlaceCopy(R.string.pick_place_scan_cell, listOf(row.placeLabel())),
    feel = PickFeel.WrongPlace,
)

fun manualConfirmNotice(rows: List<MobilePickRowDto>, index: Int, row: MobilePickRowDto, unreadable: Boolean, takingRest: Boolean, verificationAvailable: Boolean, context: Context) = ScanNotice(
    text = when {
        // awaitsStock is checked first, so it overrides both the unreadable and takingRest texts.
        row.awaitsStock -> context.getString(R.string.pick_awaits_found_notice)
        unreadable -> context.getString(R.string.pick_flow_confirm_place_unconfirmed, row.pickLabel(context), row.hereOrdered())
        takingRest -> context.getString(R.string.pick_flow_confirm_rest_no_scan, row.pickLabel(context), row.hereOrdered())
        else -> context.getString(R.string.pick_flow_confirm_manual, row.pickLabel(context), row.hereOrdered())
    },
    kind = ScanNotice.Kind.Ok,
    rackDone = rackFinished(rows, index),
    place = if (unreadable) PlaceCopy(detail = R.string.pick_place_no_scanner) else noScannerNote(row, verificationAvailable),
    feel = PickFeel.Accepted,
)
