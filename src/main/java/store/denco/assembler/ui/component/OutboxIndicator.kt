package store.denco.assembler.ui.component

import kotlinx.coroutines.flow.StateFlow
import store.denco.assembler.data.outbox.OutboxStatus

/**
 * Outbox status shown by OutboxBadge. [onOpen] is called when the badge is
 * tapped.
 */
data class OutboxIndicator(
    val status: StateFlow<OutboxStatus>,
    val onOpen: () -> Unit,
)
