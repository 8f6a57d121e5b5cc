package store.denco.assembler.ui.motion

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** 시스템 「애니메이션 축소」(duration scale 0) 시 끔. */
@Composable
fun rememberMotionEnabled(): Boolean {
  val context = LocalContext.current
  // No keys, so the scale is read once, and a later settings change is not picked up. A missing
  // setting defaults to 1f, which leaves motion on.
  return remember {
    Settings.Global.getFloat(
      context.contentResolver,
      Settings.Global.ANIMATOR_DURATION_SCALE,
      1f,
    ) != 0f
  }
}
