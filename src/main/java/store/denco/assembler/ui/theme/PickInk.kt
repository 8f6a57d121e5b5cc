package store.denco.assembler.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Pick-domain INK entry point. Composable getters resolve dark vs light from the
 * red channel of `colorScheme.surface`. `on` mirrors `colorScheme.surface`.
 */
object PickInk {
    val isDark: Boolean
        /**
         * Only the red channel, on a 0 to 1 scale, is checked. Any surface with red under 0.5
         * counts as dark, whatever its green and blue.
         */
        @Composable get() = MaterialTheme.colorScheme.surface.red < 0.5f

    /** [isDark] in call form, as several screens read it. */
    @Composable
    @JvmName("isDarkNow")
    fun isDark(): Boolean = isDark

    val on: Color
        /**
         * This returns the surface color itself, not onSurface.
         */
        @Composable get() = MaterialTheme.colorScheme.surface
    val done: Color
        /**
         * Every getter below re-reads isDark, so it follows the current MaterialTheme on each
         * call.
         */
        @Composable get() = if (isDark) pickDoneInkDark else pickDoneInk
    val doneContainer: Color
        @Composable get() = if (isDark) pickDoneContainerDark else pickDoneContainer
    val partial: Color
        @Composable get() = if (isDark) pickPartialInkDark else pickPartialInk
    val partialContainer: Color
        @Composable get() = if (isDark) pickPartialContainerDark else pickPartialContainer
    val problem: Color
        @Composable get() = if (isDark) pickProblemInkDark else pickProblemInk
    val foreign: Color
        @Composable get() = if (isDark) pickForeignInkDark else pickForeignInk
    val offShelf: Color
        @Composable get() = if (isDark) pickOffShelfInkDark else pickOffShelfInk
    // Muted ink: neutral0 on dark surfaces, onSurface otherwise.
    val muted: Color
        @Composable get() = if (isDark) PrimitiveTokens.neutral0 else MaterialTheme.colorScheme.onSurface
}
