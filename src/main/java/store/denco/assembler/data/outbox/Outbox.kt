/*
 * Queues write operations as JSON rows in a Room table and tracks which rows a sender has taken. A
 * sender reads sendable(), claims an id, then ends with done, markRetry, markAttention or release,
 * each of which frees the id. Rows flagged for attention stay out of sendable until retryAgain
 * clears the flag or discardRefused deletes them. items and status re-emit whenever the table
 * changes.
 */
package store.denco.assembler.data.outbox

import java.util.Collections
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Persistent write-op queue.
 *
 * Rows that need attention are excluded from [sendable] until explicitly
 * retried.
 */
@Singleton
class Outbox
@Inject
constructor(
    private val dao: OutboxDao,
    private val json: Json,
) {
    // Ids currently claimed by a sender. It lives only in memory, so after a restart every stored
    // row counts as unclaimed. It is synchronized because claim, release and sendable may run on
    // different threads.
    private val inFlight = Collections.synchronizedSet(mutableSetOf<String>())

    val items: Flow<List<OutboxRow>> = dao.observe()

    // For example, rows created at 100 and 50, one of them flagged, give pending 2, oldestAt 50
    // and needsAttention 1. An empty table gives a null oldestAt.
    val status: Flow<OutboxStatus> = items.map { rows ->
        OutboxStatus(
            pending = rows.size,
            oldestAt = rows.minOfOrNull { it.createdAt },
            needsAttention = rows.count { it.needsAttention },
        )
    }

    suspend fun enqueue(
        id: String,
        idempotencyKey: String,
        op: OutboxOp,
        label: String,
        docKey: String? = null,
        createdAt: Long = System.currentTimeMillis(),
    ): Boolean {
        val row = OutboxRow(
            id = id,
            idempotencyKey = idempotencyKey,
            type = op.typeName(),
            payload = json.encodeToString(OutboxOp.serializer(), op),
            label = label,
            docKey = docKey,
            createdAt = createdAt,
        )
        // The insert ignores conflicts, and Room then returns -1, so false means the row was
        // already stored and nothing changed.
        return dao.insert(row) != -1L
    }

    // Returns null instead of throwing when the payload no longer parses as an OutboxOp.
    fun decode(row: OutboxRow): OutboxOp? =
        runCatching { json.decodeFromString(OutboxOp.serializer(), row.payload) }.getOrNull()

    suspend fun done(id: String) {
        dao.delete(id)
        inFlight.remove(id)
    }

    suspend fun markRetry(id: String, error: String) {
        dao.markFailure(id, error, attention = false)
        inFlight.remove(id)
    }

    suspend fun markAttention(id: String, error: String) {
        dao.markFailure(id, error, attention = true)
        inFlight.remove(id)
    }

    // Clears the flag and the error but leaves the attempt count, so the row appears in sendable
    // again.
    suspend fun retryAgain(id: String) {
        dao.clearAttention(id)
    }

    suspend fun discardRefused(id: String): Boolean = dao.discardRefused(id) > 0

    suspend fun count(): Int = dao.count()

    suspend fun sendable(): List<OutboxRow> =
        dao.all().filter { !it.needsAttention && !inFlight.contains(it.id) }

    // Returns false if the id is already claimed, so two senders cannot take the same row.
    fun claim(id: String): Boolean = inFlight.add(id)

    fun release(id: String) {
        inFlight.remove(id)
    }
}

/** The `type` discriminator name for an op. */
internal fun OutboxOp.typeName(): String = when (this) {
    is ReceiptOp -> "receipt"
    is ReceiptScanOp -> "receipt_scan"
    is PutawayCompleteOp -> "putaway_complete"
    is HandlingUnitCreateOp -> "hu_create"
    is HandlingUnitScanOp -> "hu_unpack_scan"
    is HandlingUnitCloseOp -> "hu_close"
    is PickLineOp -> "pick_confirm"
    is PickHandoffOp -> "pick_handoff"
    is FlagCellOp -> "cell_flag"
    is InventoryTransferOp -> "inventory_transfer"
    is LinkedScanOp -> "linked_scan"
    is KizScanOp -> "kiz_scan"
    is BoxDeltaOp -> "box_delta"
    is BoxBindOp -> "box_bind"
    is BoxAcceptOp -> "box_accept"
    is BoxCountedOp -> "box_counted"
    is PalletBindOp -> "pallet_bind"
    is PlaceUnitOp -> "place_unit"
    is PackUnitOp -> "pack_unit"
    is TakeOutOp -> "take_out"
    is InventoryAdjustOp -> "inventory_adjust"
    is StocktakeScanOp -> "stocktake_scan"
    is StocktakeCloseOp -> "stocktake_close"
    is HuntCountOp -> "hunt_count"
    is ReturnMediaOp -> "return_media"
    is ReturnGradeOp -> "return_grade"
    is ReturnPutawayOp -> "return_putaway"
    is ActPhotoOp -> "pickup_act_photo"
    is RozyskFoundOp -> "rozysk_found"
    is RozyskNotHereOp -> "rozysk_nothere"
    is FoundHereOp -> "found_here"
    is SuspectAnswerOp -> "suspect_answer"
    is UnidentifiedAcceptOp -> "unidentified_accept"
    is UnidentifiedPhotoOp -> "unidentified_photo"
}
