package store.denco.assembler.data.scan

import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import store.denco.assembler.feature.picking.PickFeel
import store.denco.assembler.feature.picking.rememberPickHaptics

/**
 * Haptic feel for a [ScanOutcome]: ACCEPTED->Step, WARN->NothingNew, ERROR->WrongItem,
 * TASK_DONE->Accepted; APPLIED has no haptic. Haptics are played by [rememberPickHaptics],
 * tones by [rememberScanTone].
 */
fun scanFeel(outcome: ScanOutcome): PickFeel? =
  when (outcome) {
    // Both whens over ScanOutcome have no else, so a new outcome needs a feel here.
    ScanOutcome.WARN -> PickFeel.NothingNew
    ScanOutcome.ERROR -> PickFeel.WrongItem
    ScanOutcome.ACCEPTED -> PickFeel.Step
    ScanOutcome.TASK_DONE -> PickFeel.Accepted
    ScanOutcome.APPLIED -> null
  }

/**
 * Plays a haptic feel and logs the delay since the scan timestamp `t0`
 * (from [SystemClock.elapsedRealtime]).
 */
@Composable
fun rememberScanFeel(): (PickFeel, Long) -> Unit {
  val playHaptic = rememberPickHaptics()
  // The lambda takes a nullable feel. A null feel skips the timing logs but is still passed to
  // playHaptic.
  return remember(playHaptic) {
    { feel: PickFeel?, t0: Long ->
      // Warn when the feedback fires more than 100ms after the scan.
      if (feel != null) {
        // t0 must come from elapsedRealtime. For example, t0 = 1000 and now = 1150 gives 150ms and
        // a warning.
        val dtMs = android.os.SystemClock.elapsedRealtime() - t0
        if (dtMs > 100L) Log.w("ScanTiming", "ScanBus→ScanFeel late: ${dtMs}ms (${feel.name})")
        Log.v("ScanTiming", "ScanFeel.fire:${android.os.SystemClock.elapsedRealtime()} feel=${feel.name} dt=${dtMs}ms")
      }
      playHaptic(feel)
    }
  }
}
