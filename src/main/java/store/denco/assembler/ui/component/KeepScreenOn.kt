package store.denco.assembler.ui.component

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Keeps the device screen on while this composable is in the composition.
 * With [active] set to false the flag is not set, so callers need not branch around the call.
 */
@Composable
fun KeepScreenOn(active: Boolean = true) {
    val context = LocalContext.current
    // Keyed on active: toggling it disposes the old effect, clearing the flag, then re-runs with
    // the new value.
    DisposableEffect(active) {
        // Null when the context is not an Activity, so nothing is set.
        val window = (context as? Activity)?.window
        if (active && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
