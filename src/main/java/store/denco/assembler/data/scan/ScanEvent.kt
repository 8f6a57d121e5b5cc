package store.denco.assembler.data.scan

import android.os.SystemClock

/** A scanned barcode plus where it came from; [emittedAt] is the elapsed-realtime time of emission. */
data class ScanEvent(
    val code: String,
    val origin: ScanOrigin,
    val emittedAt: Long = SystemClock.elapsedRealtime()
)
