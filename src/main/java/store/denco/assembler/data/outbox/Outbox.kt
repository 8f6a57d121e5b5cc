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
    // Ids claimed for sending are held only in memory, so claims end with the process.
    private val inFlight = Collections.synchronizedSet(mutableSetOf<String>())

    val items: Flow<List<OutboxRow>> = dao.observe()

    val status: Flow<OutboxStatus> = items.map { rows ->
        OutboxStatus(
            size = rows.size,
            oldestCreatedAtMs = rows.minOfOrNull { it.createdAt },
            needsAttentionCount = rows.count { it.needsAttention },
        )
    }

    suspend fun enqueue(
        id: String,
        idempotencyKey: String,
        op: OutboxOp,
        title: String?,
        docKey: String? = null,
        createdAt: Long = System.currentTimeMillis(),
    ): Boolean {
        val row = OutboxRow(
            id = id,
            idempotencyKey = idempotencyKey,
            kind = typeName(op),
            payload = json.encodeToString(OutboxOp.serializer(), op),
            title = title,
            docKey = docKey,
            createdAt = createdAt,
        )
        // Insert conflicts are ignored and yield -1, so false means the row was not added.
        return dao.insert(row) != -1L
    }

    // Returns null instead of throwing when the payload no longer decodes.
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

    // Keeps the attempt count; the row becomes sendable again unless it is still claimed.
    suspend fun retryAgain(id: String) {
        dao.clearAttention(id)
    }

    suspend fun discardRefused(id: String): Boolean = dao.discardRefused(id) > 0

    suspend fun count(): Int = dao.count()

    suspend fun sendable(): List<OutboxRow> =
        dao.all().filter { !it.needsAttention && !inFlight.contains(it.id) }

    // False when the id is already claimed; done, markRetry, markAttention or release frees it.
    fun claim(id: String): Boolean = inFlight.add(id)

    fun release(id: String) {
        inFlight.remove(id)
    }
}
