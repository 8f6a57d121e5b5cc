package store.denco.assembler.feature.picking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberVibration
import store.denco.assembler.data.scan.scanFeel

/** Plays a [PickFeel] as its vibration pattern ([PickFeel.timings]); null plays nothing. */
@Composable
fun rememberPickHaptics(): (PickFeel?) -> Unit {
    val vibrate = rememberVibration()
    return remember(vibrate) { { feel: PickFeel? -> if (feel != null) vibrate(feel.timings()) } }
}

/** The feel a scan notice carries. */
internal fun pickFeel(notice: ScanNotice): PickFeel? = notice.feel

/** The feel of a plain scan outcome, as [scanFeel] maps it. */
fun pickFeel(outcome: ScanOutcome): PickFeel? = scanFeel(outcome)
