package store.denco.assembler.feature.update

import android.content.Intent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Carries PackageInstaller outcomes from [InstallStatusReceiver] to [UpdateViewModel]. */
object InstallEventBus {
    sealed interface InstallEvent {
        data object Success : InstallEvent
        data class Failure(val message: String) : InstallEvent
        /** The system asks the user to confirm; [confirm] opens its screen. */
        data class PendingUserAction(val confirm: Intent) : InstallEvent
    }

    private val _events = MutableSharedFlow<InstallEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val events: SharedFlow<InstallEvent> = _events.asSharedFlow()

    fun emit(event: InstallEvent) {
        _events.tryEmit(event)
    }
}
