package store.denco.assembler.data.outbox

import store.denco.assembler.core.noteFoundElsewhere
import store.denco.assembler.data.wms.WmsResult
import java.util.UUID

/**
 * The consume-on-success dispatcher shared by every settlement verb:
 * `claim → enqueue → call → done on success, release on transient failure`.
 *
 * An op is marked done once the call returns a verdict. An [WmsResult.Offline] or
 * [WmsResult.ServerError] result, or a call that throws, releases the claim instead, so the
 * op stays queued.
 *
 * The [outbox] is nullable; without one the call simply runs directly.
 *
 * [label] and [docKey] are stored with the queued op; [id] is the operation id and also its
 * idempotency key, a fresh UUID by default.
 */
suspend fun dispatch(
    outbox: Outbox?,
    op: OutboxOp,
    label: String,
    docKey: String? = null,
    id: String = UUID.randomUUID().toString(),
    call: suspend (id: String) -> WmsResult,
): WmsResult {
    // Claimed and enqueued before the call runs, so the op already exists under [id] whatever the
    // call does, and a drain running meanwhile never sends it too.
    outbox?.claim(id)
    outbox?.enqueue(id = id, idempotencyKey = id, op = op, label = label, docKey = docKey)
    val result = try {
        call(id).noteFoundElsewhere()
    } catch (e: Throwable) {
        // Released rather than marked done, so the op stays queued; the exception still reaches
        // the caller.
        outbox?.release(id)
        throw e
    }
    // Same test as isQueued: only transport results keep the op, and any other result consumes it.
    val queued = result is WmsResult.Offline || result is WmsResult.ServerError
    if (queued) outbox?.release(id) else outbox?.done(id)
    return result
}

/** Whether a dispatch result is a queued attempt (transport) rather than a verdict. */
fun WmsResult.isQueued(): Boolean = this is WmsResult.Offline || this is WmsResult.ServerError

/** [isQueued] read as a property. */
@get:JvmName("isQueuedValue")
val WmsResult.isQueued: Boolean get() = isQueued()

/** [isQueued] with the result passed in. */
@JvmName("isQueuedResult")
fun isQueued(r: WmsResult): Boolean = r.isQueued()

/**
 * [dispatch] through this outbox; a null outbox runs the call directly. [entityKey] is the op's
 * document key and [idempotencyKey] its operation id.
 */
@JvmName("dispatchThrough")
suspend fun Outbox?.dispatch(
    op: OutboxOp,
    label: String,
    entityKey: String? = null,
    idempotencyKey: String = UUID.randomUUID().toString(),
    call: suspend (id: String) -> WmsResult,
): WmsResult = dispatch(this, op, label, entityKey, idempotencyKey, call)
