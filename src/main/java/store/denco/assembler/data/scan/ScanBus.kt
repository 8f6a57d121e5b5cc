package store.denco.assembler.data.scan

import android.os.SystemClock
import android.util.Log

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import store.denco.assembler.util.trimScan

object ScanBus {
    // Окно повтора того же кода из того же источника (кроме ScanBulk).
    private const val DEBOUNCE_WINDOW_MS = 150L
    // Окно повтора того же кода из другого источника или в режиме ScanBulk.
    private const val DOUBLE_DELIVERY_WINDOW_MS = 400L
    // Ёмкость очереди сканов, пришедших без подписчиков.
    private const val MAX_PENDING = 8
    private val _flow = MutableSharedFlow<String>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val _events = MutableSharedFlow<ScanEvent>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val flow: SharedFlow<String> = _flow.asSharedFlow()
    val events: SharedFlow<ScanEvent> = _events.asSharedFlow()

    /** Сигнал о том, что скан был потерян или вытеснен из очереди. Последний сигнал
     *  переигрывается новым подписчикам, пока не вызван [overflowSeen]. */
    private val _overflow = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val overflow: SharedFlow<Unit> = _overflow.asSharedFlow()

    fun overflowSeen() { _overflow.resetReplayCache() }

    private val dedupLock = Any()
    private var lastCode: String? = null
    private var lastOrigin: ScanOrigin? = null
    private var lastEmitAt: Long = 0L

    /**
     * Чистое решение дедупликации по (code, origin, prevCode, prevOrigin, dtMs) — без SystemClock
     * и локов. Manual всегда пропускаем; другой код — сразу; тот же код — только после окна
     * (короткое для того же источника вне ScanBulk, длинное в остальных случаях).
     */
    internal fun shouldEmit(
        code: String, origin: ScanOrigin,
        prevCode: String?, prevOrigin: ScanOrigin?, dtMs: Long
    ): Boolean = when {
        origin == ScanOrigin.Manual -> true
        code != prevCode            -> true
        else -> {
            val window = if (origin == prevOrigin && origin != ScanOrigin.ScanBulk)
                DEBOUNCE_WINDOW_MS else DOUBLE_DELIVERY_WINDOW_MS
            dtMs >= window
        }
    }

    fun tryEmit(code: String, origin: ScanOrigin): Boolean {
        val trimmed = code.trimScan()
        if (trimmed.isEmpty()) return false
        val now = SystemClock.elapsedRealtime()
        synchronized(dedupLock) {
            if (!shouldEmit(trimmed, origin, lastCode, lastOrigin, now - lastEmitAt)) return false
            lastCode = trimmed
            lastOrigin = origin
            lastEmitAt = now
        }
        // Диагностика и лог — только для сканов, прошедших дедупликацию.
        store.denco.assembler.data.scan.ScanDiag.scanned(trimmed, origin)
        android.util.Log.v("ScanTiming", "ScanBus.emit:${now} code=${trimmed}")
        proveScannerByScan()
        val event = ScanEvent(trimmed, origin)
        val emitted = _flow.tryEmit(trimmed) && _events.tryEmit(event)
        var dropped = !emitted
        val hasSubscribers = _flow.subscriptionCount.value > 0 || _events.subscriptionCount.value > 0
        if (!hasSubscribers) synchronized(pending) {
            if (pending.size >= MAX_PENDING) { pending.removeFirst(); dropped = true }
            pending.addLast(event)   // скан без подписчиков не теряется
        }
        if (dropped) _overflow.tryEmit(Unit)
        return emitted
    }

    internal fun resetForTest() {
        synchronized(dedupLock) {
            lastCode = null
            lastOrigin = null
            lastEmitAt = 0L
        }
        synchronized(pending) { pending.clear() }
        _overflow.resetReplayCache()
        resetScannerPresenceForTest()
    }

    /** Сканы, пришедшие без подписчиков: отдаёт их и очищает очередь. */
    private val pending = ArrayDeque<ScanEvent>()
    fun drainPending(): List<ScanEvent> = synchronized(pending) {
        if (pending.isEmpty()) emptyList() else pending.toList().also { pending.clear() }
    }
}
