package store.denco.assembler.ui

import android.content.pm.ActivityInfo
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.window.core.layout.WindowSizeClass

/** Maps a [WindowSizeClass] to the app's [WidthClass] tiers (600 dp / 840 dp thresholds). */
fun widthClassOf(sizeClass: WindowSizeClass): WidthClass = when {
    // Expanded must be tested first, because any width of at least 840 dp also passes the medium
    // check below.
    sizeClass.isWidthAtLeastBreakpoint(WindowSizeClass.WIDTH_DP_EXPANDED_LOWER_BOUND) -> WidthClass.Expanded
    sizeClass.isWidthAtLeastBreakpoint(WindowSizeClass.WIDTH_DP_MEDIUM_LOWER_BOUND) -> WidthClass.Medium
    else -> WidthClass.Compact
}

/**
 * Reports the current [WidthClass] derived from the live window size class.
 */
@Composable
fun currentWidthClass(): WidthClass {
    return widthClassOf(currentWindowAdaptiveInfo().windowSizeClass)
}

/**
 * Computes the [ActivityInfo] orientation for a device's smallest-width (sw-dp) value.
 *
 * - sw < 600 dp → lock to [ActivityInfo.SCREEN_ORIENTATION_PORTRAIT].
 * - sw >= 600 dp → [ActivityInfo.SCREEN_ORIENTATION_SENSOR].
 */
internal fun orientationForSmallestWidth(smallestWidthDp: Int): Int = if (smallestWidthDp < 600) {
    // 599 dp locks to portrait and 600 dp follows the sensor. This uses the smallest width, not
    // the current window width.
    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
} else {
    ActivityInfo.SCREEN_ORIENTATION_SENSOR
}
