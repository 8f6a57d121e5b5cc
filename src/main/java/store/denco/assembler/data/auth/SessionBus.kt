package store.denco.assembler.data.auth

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import store.denco.assembler.R

/**
 * Magistrala wygaśnięcia sesji dla ścieżek non-composable.
 *
 * Ostatni sygnał zostaje zapamiętany jako komunikat do odebrania, bo zdarzenie
 * flow bez aktywnego subskrybenta przepada — stan jest trwały, nie ephemeral.
 */
object SessionBus {
    /** "Sesja wygasła…" */
    val EXPIRED_MESSAGE: Int = R.string.error_session_expired

    /**
     * With no replay and one DROP_OLDEST slot, tryEmit never suspends or fails. Repeated signals
     * collapse into a single pending event.
     */
    private val _expired = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val expired: SharedFlow<Unit> = _expired.asSharedFlow()

    /** Ostatni (niespożyty) powód wygaśnięcia sesji. */
    @Volatile private var pendingMessage: Int? = null

    /** Sygnał z kontekstu non-composable (interceptor, WebSocket). */
    fun signalExpired() {
        // Set before emitting so that a collector woken by the event can already consume the
        // message.
        pendingMessage = EXPIRED_MESSAGE
        _expired.tryEmit(Unit)
    }

    /** Odbiera powód wygaśnięcia (raz) — null gdy brak. */
    fun consumePendingMessage(): Int? = pendingMessage.also { pendingMessage = null }

    /** Czyści powód. */
    fun reset() { pendingMessage = null }
}
