/*
 * Holds the dark theme's fixed design values as constants on one object. The colors are opaque
 * ARGB values grouped as accent, surface, text, border and status, and the object also carries
 * corner radii in dp, Int durations and cubic-bezier easing curves. Nothing is computed or
 * mutable, so callers simply read members by name. LightTokens uses the same color member names
 * with its own values.
 */
package store.denco.assembler.ui.theme.tokens

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Dark theme tokens. */
object DarkTokens {
    /**
     * In each accent and status group here, hover is lighter than default, with no channel lower,
     * and active is darker. For example, accent 2B44D0 becomes 3F57D8 on hover and 2438AD when
     * active.
     */
    val accentDefaultSemantic: Color = Color(0xFF2B44D0)
    val accentHoverSemantic: Color = Color(0xFF3F57D8)
    val accentActiveSemantic: Color = Color(0xFF2438AD)
    val accentSubtleSemantic: Color = Color(0xFF1F2F88)
    val accentTextSemantic: Color = Color(0xFF8B9BEC)

    val surfaceGroundSemantic: Color = Color(0xFF06070A)
    val surfaceBaseSemantic: Color = Color(0xFF101215)
    val surfaceRaisedSemantic: Color = Color(0xFF191B1E)
    val surfaceOverlaySemantic: Color = Color(0xFF24262A)
    val surfaceSpotlightSemantic: Color = Color(0xFF303338)

    val textPrimarySemantic: Color = Color(0xFFE9EBF0)
    val textSecondarySemantic: Color = Color(0xFF95989F)
    val textTertiarySemantic: Color = Color(0xFF777A81)
    val textDisabledSemantic: Color = Color(0xFF5A5E65)

    /**
     * Two border tokens repeat other values: subtle equals surfaceOverlay and strong equals
     * textDisabled. Editing one of a pair does not change the other, so keep them in step by hand
     * if they should match.
     */
    val borderSubtleSemantic: Color = Color(0xFF24262A)
    val borderDefaultSemantic: Color = Color(0xFF404248)
    val borderStrongSemantic: Color = Color(0xFF5A5E65)

    val successDefaultSemantic: Color = Color(0xFF32C364)
    val successHoverSemantic: Color = Color(0xFF67D283)
    val successActiveSemantic: Color = Color(0xFF09AF51)
    val successSubtleSemantic: Color = Color(0xFF00340D)
    /**
     * Only in the success and warning groups does the text color equal the hover color; accent,
     * danger and info text colors differ from hover.
     */
    val successTextSemantic: Color = Color(0xFF67D283)

    val warningDefaultSemantic: Color = Color(0xFFE9A200)
    val warningHoverSemantic: Color = Color(0xFFF3B01D)
    val warningActiveSemantic: Color = Color(0xFFD58F00)
    val warningSubtleSemantic: Color = Color(0xFF412800)
    val warningTextSemantic: Color = Color(0xFFF3B01D)

    val dangerDefaultSemantic: Color = Color(0xFFF25451)
    val dangerHoverSemantic: Color = Color(0xFFFF6F69)
    val dangerActiveSemantic: Color = Color(0xFFD33A3C)
    val dangerSubtleSemantic: Color = Color(0xFF530309)
    val dangerTextSemantic: Color = Color(0xFFFF8A82)

    val infoDefaultSemantic: Color = Color(0xFF009FEA)
    val infoHoverSemantic: Color = Color(0xFF00B2F9)
    val infoActiveSemantic: Color = Color(0xFF0085CA)
    val infoSubtleSemantic: Color = Color(0xFF002D4A)
    val infoTextSemantic: Color = Color(0xFF4FC4FF)

    val radiusNoneSemantic: Dp = 0.dp
    val radiusXsSemantic: Dp = 4.dp
    val radiusSmSemantic: Dp = 6.dp
    val radiusMdSemantic: Dp = 8.dp
    val radiusLgSemantic: Dp = 12.dp
    val radiusXlSemantic: Dp = 16.dp
    /**
     * This radius is far larger than any component. Compose rounded-corner shapes shrink oversized
     * corners to fit, so this value gives fully round ends.
     */
    val radiusFullSemantic: Dp = 9999.dp

    /**
     * These are plain Ints, so no unit is fixed by the type. They ascend from feedback at 100 to
     * modal at 400.
     */
    val durationFeedbackSemantic: Int = 100
    val durationTooltipSemantic: Int = 200
    val durationDropdownSemantic: Int = 250
    val durationPanelSemantic: Int = 300
    val durationModalSemantic: Int = 400

    /**
     * Each curve runs from (0,0) to (1,1), and the four arguments are the control points (x1,y1)
     * and (x2,y2). easeInOut uses the same numbers as Compose's FastOutSlowInEasing.
     */
    val easeOutSemantic: CubicBezierEasing = CubicBezierEasing(0.0f, 0.0f, 0.2f, 1.0f)
    val easeDrawerSemantic: CubicBezierEasing = CubicBezierEasing(0.32f, 0.72f, 0.0f, 1.0f)
    val easeStandardSemantic: CubicBezierEasing = CubicBezierEasing(0.23f, 1.0f, 0.32f, 1.0f)
    val easeInSemantic: CubicBezierEasing = CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f)
    val easeInOutSemantic: CubicBezierEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
    val easeRepositionSemantic: CubicBezierEasing = CubicBezierEasing(0.77f, 0.0f, 0.175f, 1.0f)
}
