package store.denco.assembler.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Обработчик необработанных исключений корутин: пишет их в [CrashLogger].
 */
@Singleton
class AppCoroutineExceptionHandler @Inject constructor(
    private val crashLogger: CrashLogger,
) {
    val handler: CoroutineExceptionHandler = handlerWith()

    /** Свой тег + доп. колбэк; ошибка колбэка проглатывается. */
    fun handlerWith(tag: String = "coroutine-uncaught", onError: (Throwable) -> Unit = {}): CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            crashLogger.log(tag, throwable)
            // runCatching keeps a failing callback from throwing out of the handler; the crash is
            // already logged above it.
            runCatching { onError(throwable) }
        }
}
