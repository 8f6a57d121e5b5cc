/*
 * Decides the primary action for a not-found scan and moves UnidentifiedFlowState through photos
 * and quantity into an outbox accept operation, each helper returning a new value.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.outbox.UnidentifiedAcceptOp
import store.denco.assembler.data.outbox.UnidentifiedPhotoRef
import store.denco.assembler.data.wms.UnidentifiedAcceptRequest

/** Group separator found in marking codes. */
private const val GS = '\u001d'
private const val MARKING_MIN_LEN = 41
const val UNID_MAX_FRAMES = 4
const val UNID_MAX_QTY = 9999
const val UNID_MIN_FRAMES = 2

fun notFoundPrimary(unscanned: Int): NotFoundPrimary =
    if (unscanned >= 1) NotFoundPrimary.BIND else NotFoundPrimary.UNIDENTIFIED

/** Number of lines with nothing received yet. */
fun unscannedLines(received: List<Int>): Int = received.count { it <= 0 }

/**
 * A scan counts as a marking code at 41 or more characters, or with any group separator.
 */
fun isMarkingCode(raw: String): Boolean =
    raw.length >= MARKING_MIN_LEN || raw.indexOf(GS) >= 0

internal fun UnidentifiedFlowState.withPhoto(photo: UnidPhoto): UnidentifiedFlowState {
    // Photos beyond four are dropped; two or more move the flow to SUMMARY.
    val next = copy(photos = (photos + photo).take(UNID_MAX_FRAMES))
    return if (next.photos.size >= UNID_MIN_FRAMES) next.copy(step = UnidStep.SUMMARY) else next
}

/**
 * For example, qty 9998 plus 5 clamps to 9999 and 1 minus 1 stays 1.
 */
internal fun UnidentifiedFlowState.stepQty(delta: Int): UnidentifiedFlowState =
    copy(qty = (qty + delta).coerceIn(1, UNID_MAX_QTY))

/**
 * Sends one address: the handling unit id, else its code, and the shelf location only when no
 * target exists.
 */
internal fun UnidentifiedFlowState.toOp(receiptId: String, opId: String): UnidentifiedAcceptOp =
    UnidentifiedAcceptOp(
        receiptId = receiptId,
        request = UnidentifiedAcceptRequest(
            clientOpId = opId,
            barcode = barcode,
            quantity = qty,
            handlingUnitId = target?.huId,
            handlingUnitCode = target?.code.takeIf { target?.huId == null },
            locationId = shelf?.locationId.takeIf { target == null },
            // Required true when no photos exist.
            noPhoto = noPhoto || photos.isEmpty(),
        ),
        photos = photos.map { UnidentifiedPhotoRef(it.id, it.path) },
    )

fun bindEnabled(unscanned: Int): Boolean = unscanned >= 1
