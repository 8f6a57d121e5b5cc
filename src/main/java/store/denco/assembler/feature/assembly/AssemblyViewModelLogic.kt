/*
 * Reducers that turn each scan, network result or user action into a new copy of AssemblyUiState,
 * plus two MarkingApi wrappers. Progress on a product lives in `qtyDone` and `assembledIds`, and
 * both are read and written by several reducers. A marked product takes a longer path: a barcode
 * scan or manual confirm only sets `crptScanFor`. Each marking code accepted by `reduceCrptScan`
 * then adds one unit until the product reaches its quantity. The wrappers let coroutine
 * cancellation pass through and turn any other failure into null, which `reduceReplace` shows as
 * the generic error.
 */
package store.denco.assembler.feature.assembly

import android.content.Context
import java.util.concurrent.CancellationException
import store.denco.assembler.R
import store.denco.assembler.data.assembly.AssemblyResult
import store.denco.assembler.data.crpt.CrptResult
import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.net.dto.AssemblyDto
import store.denco.assembler.data.net.dto.MarkingOrderDto
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.data.net.dto.ReplaceCrptRequest
import store.denco.assembler.data.net.dto.ReplaceCrptResultDto
import store.denco.assembler.data.orders.OrdersResult
import store.denco.assembler.util.trimScan

/**
 * Clears all three progress flags, so no spinner is left running after an unexpected failure.
 */
fun AssemblyUiState.reduceCrash(context: Context): AssemblyUiState = copy(
    loading = false,
    claiming = false,
    finishing = false,
    error = errGeneric(context),
)

fun AssemblyUiState.gatePassedIds(): Set<Int> =
    products.filter { gatePassed(it) }.map { it.databaseId }.toSet()

/**
 * Adds one unit, capped at the quantity, and a null quantity counts as 1. For example, with
 * quantity 3 and 2 done the count becomes 3 and the id joins assembledIds; another call leaves it
 * at 3.
 */
private fun AssemblyUiState.confirmUnit(product: OrderProductDto): AssemblyUiState {
    val id = product.databaseId
    val total = product.quantity ?: 1
    val done = ((qtyDone[id] ?: 0) + 1).coerceAtMost(total)
    val newQty = qtyDone + (id to done)
    val newAssembled = if (done >= total) assembledIds + id else assembledIds
    return copy(qtyDone = newQty, assembledIds = newAssembled)
}

/**
 * The nonce grows on every scan, so two equal outcomes in a row still give distinct states.
 */
private fun AssemblyUiState.bumpScan(outcome: ScanOutcome) =
    copy(scanOutcome = outcome, scanNonce = scanNonce + 1)

/**
 * A null or blank barcode never matches. Only the stored barcode goes through trimScan, and the
 * comparison ignores case.
 */
fun OrderProductDto.matchesBarcode(code: String): Boolean =
    !barcode.isNullOrBlank() && barcode.trimScan().equals(code, true)

/**
 * Only the first order is used, and assembledIds is rebuilt from the server's `assembled` flags
 * while qtyDone is kept. An existing ship rejection is kept when the new order has none.
 * shipStopDismissed stays true once set, and it becomes true when no rejection was held and the
 * loaded order brings one.
 */
fun AssemblyUiState.reduceOrderLoaded(result: OrdersResult): AssemblyUiState = when (result) {
    is OrdersResult.Success -> {
        val first = result.orders.firstOrNull()
        val products = first?.products ?: emptyList()
        val assembled = products.filter { it.assembled }.map { it.databaseId }.toSet()
        copy(
            order = first,
            products = products,
            assembledIds = assembled,
            shipRejection = first?.shipRejection() ?: shipRejection,
            shipStopDismissed = shipStopDismissed ||
                (shipRejection == null && first?.shipRejection() != null),
        )
    }
    is OrdersResult.Error -> copy(loading = false, error = result.message)
}

/**
 * For a Guard result the recovered outcome decides the state: Resume adopts that assembly,
 * Stranded stores it apart, and anything else shows the guard banner with its owner.
 */
fun AssemblyUiState.reduceClaim(
    result: AssemblyResult,
    recovered: ClaimOutcome?,
    context: Context,
): AssemblyUiState = when (result) {
    is AssemblyResult.Success -> copy(
        assembly = result.assembly,
        claiming = false,
        claimError = null,
        guardBanner = null,
        guardDismissed = false,
        strandedClaim = null,
    )
    is AssemblyResult.Guard -> when (recovered) {
        is ClaimOutcome.Resume -> copy(
            assembly = recovered.assembly,
            claiming = false,
            guardBanner = null,
            guardDismissed = false,
        )
        is ClaimOutcome.Stranded ->
            copy(claiming = false, strandedClaim = recovered.assembly)
        else -> copy(
            claiming = false,
            guardBanner = GuardInfo(result.message, result.ownerLogin),
            guardDismissed = false,
        )
    }
    is AssemblyResult.Ownership -> {
        // Each error kind shows the server message, falling back to its own localized text when
        // that message is blank.
        val msg = result.message
        copy(
            claiming = false,
            claimError = msg.ifBlank {
                errClaimNoAccess(context)
            },
        )
    }
    is AssemblyResult.NotFound -> {
        val msg = result.message
        copy(claiming = false, claimError = msg.ifBlank { errClaimNotFound(context) })
    }
    is AssemblyResult.StateError -> {
        val msg = result.message
        copy(claiming = false, claimError = msg.ifBlank { errClaimAlreadyAssembled(context) })
    }
    is AssemblyResult.Error -> {
        val msg = result.message
        copy(claiming = false, claimError = msg.ifBlank { errGeneric(context) })
    }
}

/**
 * Only an exact repeat of a code already attached to this product is rejected.
 */
fun AssemblyUiState.crptScanRejection(
    orderProductId: Int,
    code: String,
    context: Context,
): String? {
    val dupe = scannedMarks[orderProductId].orEmpty().contains(code)
    return if (dupe) context.getString(R.string.assembly_error_code_already_scanned) else null
}

/**
 * On success the code is appended and the list deduplicated. For example, with quantity 2, adding
 * b to [a] gives size 2, so qtyDone becomes 2, the product is assembled and the scan prompt
 * closes; re-adding a keeps size 1.
 */
fun AssemblyUiState.reduceCrptScan(
    result: CrptResult,
    orderProductId: Int,
    code: String,
    quantity: Int,
    context: Context,
): AssemblyUiState = when (result) {
    is CrptResult.AttachSuccess -> {
        val newList = ((scannedMarks[orderProductId].orEmpty()) + code).distinct()
        val newMarks = scannedMarks + (orderProductId to newList)
        // minOf stops a list longer than the quantity from pushing the count past it.
        val newDone = qtyDone + (orderProductId to minOf(newList.size, quantity))
        copy(
            scannedMarks = newMarks,
            error = null,
            qtyDone = newDone,
            assembledIds = if (newList.size >= quantity) assembledIds + orderProductId else assembledIds,
            crptScanFor = if (newList.size >= quantity) null else crptScanFor,
        )
    }
    is CrptResult.ProductFull -> copy(
        assembledIds = assembledIds + orderProductId,
        error = null,
        mp = result.mp ?: mp,
        productFull = true,
    )
    is CrptResult.InvalidFormat ->
        copy(loading = false, error = context.getString(R.string.assembly_error_invalid_marking))
    is CrptResult.Error -> copy(loading = false, error = result.message)
    else -> copy(loading = false, error = context.getString(R.string.crpt_error_marking_generic))
}

/**
 * Only an explicit NeedCrpt with need false completes the product without a scan. Every other
 * result, including an Error, opens marking-code scanning for the product, and an Error also shows
 * its message.
 */
fun AssemblyUiState.reduceNeedCrpt(result: CrptResult, orderProductId: Int): AssemblyUiState = when {
    result is CrptResult.NeedCrpt && !result.need ->
        copy(assembledIds = assembledIds + orderProductId)
    result is CrptResult.Error -> copy(crptScanFor = orderProductId, error = result.message)
    else -> copy(crptScanFor = orderProductId)
}

/**
 * A skipped marking counts the product as assembled and records it in skippedMarks.
 */
fun AssemblyUiState.reduceSkipCrpt(
    result: CrptResult,
    orderProductId: Int,
    context: Context,
): AssemblyUiState = when (result) {
    is CrptResult.SkipSuccess -> copy(
        skippedMarks = skippedMarks + orderProductId,
        crptScanFor = null,
        error = null,
        assembledIds = assembledIds + orderProductId,
    )
    is CrptResult.Error ->
        copy(loading = false, error = result.message)
    else ->
        copy(loading = false, error = context.getString(R.string.crpt_error_skip_failed))
}

/**
 * The assembly is marked inactive locally and the ship-rejection state is reset, so a closed order
 * shows no stop.
 */
fun AssemblyUiState.reduceClosed(
    assembly: AssemblyDto,
    reward: Double?,
    session: Int,
) = copy(
    assembly = assembly.copy(active = false),
    finishing = false,
    reward = reward,
    assembledSession = session,
    closed = true,
    shipRejection = null,
    shipStopDismissed = false,
)

/**
 * Stranded and Claimable both clear the assembly, and Stranded keeps the held one in
 * strandedClaim. Failed leaves the assembly as it was.
 */
fun AssemblyUiState.reduceActiveClaim(
    verdict: ClaimOutcome,
    context: Context,
): AssemblyUiState = when (verdict) {
    is ClaimOutcome.Resume -> copy(loading = false, assembly = verdict.assembly)
    is ClaimOutcome.Stranded ->
        copy(loading = false, assembly = null, strandedClaim = verdict.assembly)
    is ClaimOutcome.Claimable -> copy(loading = false, assembly = null)
    is ClaimOutcome.Failed ->
        copy(loading = false, error = verdict.message.ifBlank { errGeneric(context) })
}

fun AssemblyUiState.reduceProductScan(code: String): AssemblyUiState {
    // When several products share a barcode, the first one matching wins. An unknown code reports
    // the active product's name, which can be null.
    val product = products.firstOrNull { it.matchesBarcode(code) }
        ?: return bumpScan(ScanOutcome.WrongItem(activeProduct?.productName))
    val total = product.quantity ?: 1
    val done = qtyDone[product.databaseId] ?: 0
    // Both checks are needed, since assembledIds can come from server flags while qtyDone is still
    // empty.
    if (product.databaseId in assembledIds || done >= total) {
        return bumpScan(ScanOutcome.Excess(product.productName, total))
    }
    return if (product.isMarked == true) {
        // Marked unit: it is confirmed only after its marking code is scanned.
        copy(crptScanFor = product.databaseId).bumpScan(ScanOutcome.Accepted(product.databaseId))
    } else {
        confirmUnit(product).bumpScan(ScanOutcome.Accepted(product.databaseId))
    }
}

/**
 * Unlike a scan, a marked product here only opens code scanning and records no scan outcome.
 */
fun AssemblyUiState.reduceManualConfirm(active: OrderProductDto): AssemblyUiState {
    return if (active.isMarked == true) {
        // A marked unit waits for its marking code scan instead of a manual confirm.
        copy(crptScanFor = active.databaseId)
    } else {
        confirmUnit(active).bumpScan(ScanOutcome.Accepted(active.databaseId))
    }
}

/**
 * Sets the count directly, clamped to the quantity, and an unknown id is treated as quantity 1.
 * For example, with quantity 4 a value of 7 becomes 4 and the product is marked assembled, while a
 * value of 2 removes it again.
 */
fun AssemblyUiState.reduceQtyDone(orderProductId: Int, value: Int): AssemblyUiState {
    val product = products.firstOrNull { it.databaseId == orderProductId }
    val total = product?.quantity ?: 1
    val done = value.coerceIn(0, total)
    val newQty = qtyDone + (orderProductId to done)
    val next = copy(qtyDone = newQty)
    // Completion of a marked product is driven by code attachments, so a typed count never changes
    // its assembled flag.
    if (product?.isMarked == true) return next
    val complete = done >= total
    // A second copy is made only when the product's assembled membership has to flip.
    return if (complete == (orderProductId in assembledIds)) next else next.copy(
        assembledIds = if (complete) assembledIds + orderProductId else assembledIds - orderProductId,
    )
}

/**
 * Resolves a scanned order sticker to its order; null when nothing was found
 * or the request failed.
 */
suspend fun MarkingApi.findOrderBySticker(code: String): MarkingOrderDto? =
    try {
        // A `found` value other than 1 is treated as no match.
        resolveOrder(code).takeIf { it.found == 1 }?.orders?.firstOrNull()
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being swallowed as a failed lookup.
        throw e
    } catch (e: Exception) {
        null
    }

/**
 * The first code of the loaded marking list flagged `rejected`, or null when
 * nothing is rejected.
 */
fun AssemblyUiState.rejectedCode(): String? =
    mp?.codes?.firstOrNull { it.mpStatus == "rejected" }?.code

/**
 * A null result means the request failed.
 */
fun AssemblyUiState.reduceReplace(
    res: ReplaceCrptResultDto?,
    context: Context,
): AssemblyUiState {
    if (res == null) {
        return copy(loading = false, error = context.getString(R.string.crpt_error_marking_generic))
    }
    // A successful swap also clears productFull.
    if (res.ok) {
        // A successful swap may return the reloaded list; otherwise keep the current one.
        return copy(error = null, mp = res.mp ?: mp, productFull = false)
    }
    // mp_edit_closed: the marking list can no longer be edited.
    val updatedMp = when (res.code) {
        "mp_edit_closed" ->
            (res.mp ?: mp)?.copy(editOpen = false)
        // Other codes: keep the returned or current list and show the error.
        else -> res.mp ?: mp
    }
    // Every failure path sets an error, preferring the server's message.
    return copy(
        mp = updatedMp,
        error = res.message ?: context.getString(R.string.crpt_error_marking_generic),
    )
}

/** A failed request yields null, which is shown as the generic error. */
suspend fun MarkingApi.replaceRejected(
    orderId: Int,
    old: String,
    crpt: String,
): ReplaceCrptResultDto? =
    try {
        // Arguments follow the request's order: order id, rejected code, new code.
        replace(ReplaceCrptRequest(orderId, old, crpt))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
