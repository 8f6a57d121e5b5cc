package store.denco.assembler.data.outbox

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Import of the legacy receipt file into the outbox table.
 *
 * Each [LegacyPendingReceipt] becomes a `receipt` row holding a [ReceiptOp] built from its
 * request; its id, idempotency key, label, creation time, attempts, last error and
 * needs-attention flag are carried over. Returns the number of rows inserted; the legacy file
 * is deleted afterwards.
 */
@Singleton
class OutboxImport @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dao: OutboxDao,
    private val json: Json,
) {
    suspend fun run(): Int {
        val file = File(context.filesDir, LEGACY_RECEIPTS)
        if (!file.exists()) return 0
        val receipts = try {
            json.decodeFromString(ListSerializer(LegacyPendingReceipt.serializer()), file.readText())
        } catch (e: Throwable) {
            // Renamed aside rather than deleted.
            file.renameTo(File(file.parentFile, LEGACY_CORRUPT))
            return 0
        }
        var imported = 0
        for (r in receipts) {
            val row = OutboxRow(
                id = r.id,
                idempotencyKey = r.idempotencyKey,
                type = "receipt",
                payload = json.encodeToString(
                    OutboxOp.serializer(), ReceiptOp(request = r.request),
                ),
                label = r.label,
                docKey = null,
                createdAt = r.createdAt,
                attempts = r.attempts,
                lastError = r.lastError,
                needsAttention = r.needsAttention,
            )
            // A -1 row id counts as not inserted, so the result reflects only rows actually added.
            if (dao.insert(row) != -1L) imported++
        }
        // Deleted only after every row is attempted. An empty list still deletes it and returns 0.
        // An interruption before this point leaves the file for the next run.
        file.delete()
        return imported
    }

    private companion object {
        const val LEGACY_RECEIPTS = "wms-offline-receipts.json"
        const val LEGACY_CORRUPT = "wms-offline-receipts.corrupt.json"
    }
}
