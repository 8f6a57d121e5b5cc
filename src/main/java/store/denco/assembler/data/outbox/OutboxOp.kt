package store.denco.assembler.data.outbox

import kotlinx.serialization.Serializable

/** One queued write, serialized into its outbox row. */
@Serializable
sealed interface OutboxOp
