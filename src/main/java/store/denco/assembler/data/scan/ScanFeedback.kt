package store.denco.assembler.data.scan

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import store.denco.assembler.feature.picking.PickFeel

/**
 * Tone sequence played for each [ScanOutcome], as ToneGenerator tone types and durations:
 * - ACCEPTED  -> tone 24, 150ms
 * - APPLIED   -> tone 25, 150ms
 * - ERROR     -> tone 56, 200ms, then tone 58, 200ms (alarm stream)
 * - WARN      -> tone 27, 150ms
 * - TASK_DONE -> tone 93, 300ms (alarm stream)
 * Tones without the alarm flag play on the music stream.
 */
fun toneSequence(outcome: ScanOutcome): List<ToneCmd> =
  when (outcome) {
    ScanOutcome.ACCEPTED -> listOf(ToneCmd(24, 150))
    ScanOutcome.APPLIED -> listOf(ToneCmd(25, 150))
    ScanOutcome.ERROR ->
      listOf(
        ToneCmd(56, 200, alarm = true),
        ToneCmd(58, 200, alarm = true),
      )
    ScanOutcome.WARN -> listOf(ToneCmd(27, 150))
    ScanOutcome.TASK_DONE -> listOf(ToneCmd(93, 300, alarm = true))
  }

/** Plays only the tone sequence for an outcome; haptics are handled via [PickFeel]. */
@Composable
fun rememberScanTone(): (ScanOutcome) -> Unit {
  val playSeq = rememberTonePlayer()
  return remember(playSeq) { { outcome: ScanOutcome -> playSeq(toneSequence(outcome)) } }
}

/**
 * Tone player holding one music-stream and one alarm-stream ToneGenerator. Each [ToneCmd] of a
 * sequence is posted on the main Handler after the summed durations of the previous ones.
 */
@Composable
fun rememberTonePlayer(): (List<ToneCmd>) -> Unit {
  // ToneGenerator construction can throw; the generator is then null and its tones are skipped.
  // Volume is on the 0..100 scale.
  val ui = remember { runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull() }
  val alarm = remember { runCatching { ToneGenerator(AudioManager.STREAM_ALARM, 90) }.getOrNull() }
  val handler = remember { Handler(Looper.getMainLooper()) }
  // Pending tones are cancelled before the generators are released, so a delayed post never starts
  // a tone on a released generator.
  DisposableEffect(ui, alarm) {
    onDispose {
      handler.removeCallbacksAndMessages(null)
      ui?.release()
      alarm?.release()
    }
  }
  return remember(ui, alarm) {
    { seq: List<ToneCmd> ->
      var offset = 0L
      // Offsets add up, so ERROR plays tone 56 at 0ms and tone 58 at 200ms.
      for (cmd in seq) {
        val generator = if (cmd.alarm) alarm else ui
        val type = cmd.type
        val gap = cmd.ms.toLong()
        handler.postDelayed(
          { runCatching { generator?.startTone(type, gap.toInt()) } },
          offset,
        )
        offset += gap
      }
    }
  }
}

/** Plays a one-shot vibration pattern ([Vibrator.vibrate] timings, no repeat); failures are ignored. */
@Composable
fun rememberVibration(): (LongArray) -> Unit {
  val ctx = LocalContext.current
  val vibrator = remember(ctx) { ctx.scanVibrator() }
  return remember(vibrator) {
    { pattern: LongArray ->
      runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // A repeat index of -1 plays the pattern once.
          vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } else {
          @Suppress("DEPRECATION") vibrator?.vibrate(pattern, -1)
        }
      }
    }
  }
}

/**
 * Boolean wrapper: `true` -> [ScanOutcome.ACCEPTED], `false` -> [ScanOutcome.ERROR].
 * See [rememberScanOutcomeFeedback].
 */
@Composable
fun rememberScanFeedback(): (Boolean) -> Unit {
  val emit = rememberScanOutcomeFeedback()
  return remember(emit) { { ok: Boolean -> emit(if (ok) ScanOutcome.ACCEPTED else ScanOutcome.ERROR) } }
}

/** Plays the tone and the haptic pattern for a [ScanOutcome]. */
@Composable
fun rememberScanOutcomeFeedback(): (ScanOutcome) -> Unit {
  val tone = rememberScanTone()
  val ctx = LocalContext.current
  val vibrator = remember(ctx) { ctx.scanVibrator() }
  // The lambda stays the same while the tone player and vibrator are unchanged.
  return remember(tone, vibrator) {
    { outcome: ScanOutcome ->
      tone(outcome)
      // APPLIED maps to no feel, so it gives a tone with no vibration.
      val p = scanFeel(outcome)?.timings()
      if (p != null) {
        runCatching {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createWaveform(p, -1))
          } else {
            @Suppress("DEPRECATION") vibrator?.vibrate(p, -1)
          }
        }
      }
    }
  }
}

/**
 * System vibrator: the default one of [VibratorManager] on Android 12+, otherwise [Vibrator].
 * Returns null when none is available.
 */
fun Context.scanVibrator(): Vibrator? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
  } else {
    @Suppress("DEPRECATION")
    getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
  }
