/*
 * Raw design values are held as constants on one internal object: opaque ARGB color ramps, a dp
 * spacing scale, dp corner radii, millisecond durations as plain Ints, and cubic Bézier easing
 * curves. Every value is fixed when the object is built and never changes after that, so each read
 * returns the same value.
 */
package store.denco.assembler.ui.theme.tokens

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Primitive Tokens — raw palette, spacing, radius, duration and easing values.
 */
internal object PrimitiveTokens {
    // --- DENCO Brand ---
    val dencoBlue = Color(0xFF2B44D0)

    // --- Neutral ---
    val neutral0 = Color(0xFFFFFFFF)
    /**
     * In every color ramp here and below, the hex value gets darker as the step number rises.
     * neutral50 is the lightest step after pure white neutral0, and neutral950 is the darkest.
     * Each value starts with FF, which is full alpha.
     */
    val neutral50 = Color(0xFFF3F5F9)
    val neutral100 = Color(0xFFE9EBF0)
    val neutral200 = Color(0xFFD5D7DD)
    val neutral300 = Color(0xFFB4B7BD)
    val neutral400 = Color(0xFF95989F)
    val neutral500 = Color(0xFF777A81)
    val neutral600 = Color(0xFF5A5E65)
    val neutral700 = Color(0xFF404248)
    val neutral750 = Color(0xFF303338)
    val neutral800 = Color(0xFF24262A)
    val neutral850 = Color(0xFF191B1E)
    val neutral900 = Color(0xFF101215)
    val neutral950 = Color(0xFF06070A)

    // --- Sky ---
    val sky50 = Color(0xFFE1F5FF)
    val sky100 = Color(0xFFC2EBFF)
    val sky200 = Color(0xFF8AD9FF)
    val sky300 = Color(0xFF4FC4FF)
    val sky400 = Color(0xFF00B2F9)
    val sky500 = Color(0xFF009FEA)
    val sky600 = Color(0xFF0085CA)
    val sky700 = Color(0xFF0067A0)
    val sky800 = Color(0xFF004974)
    val sky900 = Color(0xFF002D4A)

    // --- Indigo ---
    val indigo50 = Color(0xFFEDF0FC)
    val indigo100 = Color(0xFFDBE0F9)
    val indigo200 = Color(0xFFB7C1F3)
    val indigo300 = Color(0xFF8B9BEC)
    val indigo400 = Color(0xFF5F74E2)
    val indigo500 = Color(0xFF3F57D8)
    /**
     * Holds the same ARGB value as dencoBlue, but the two are separate properties, so editing one
     * leaves the other unchanged.
     */
    val indigo600 = Color(0xFF2B44D0)
    val indigo700 = Color(0xFF2438AD)
    val indigo800 = Color(0xFF1F2F88)
    val indigo900 = Color(0xFF1A2566)

    // --- Green ---
    val green50 = Color(0xFFE2F9E6)
    val green100 = Color(0xFFC9F1D0)
    val green200 = Color(0xFF98E2A8)
    val green300 = Color(0xFF67D283)
    val green400 = Color(0xFF32C364)
    val green500 = Color(0xFF09AF51)
    val green600 = Color(0xFF00943E)
    val green700 = Color(0xFF007329)
    val green800 = Color(0xFF00531B)
    val green900 = Color(0xFF00340D)

    // --- Amber ---
    val amber50 = Color(0xFFFEF0D8)
    val amber100 = Color(0xFFFDE0B0)
    val amber200 = Color(0xFFFEC766)
    val amber300 = Color(0xFFF3B01D)
    val amber400 = Color(0xFFE9A200)
    val amber500 = Color(0xFFD58F00)
    val amber600 = Color(0xFFAE7300)
    val amber700 = Color(0xFF895800)
    val amber800 = Color(0xFF634000)
    val amber900 = Color(0xFF412800)

    // --- Red ---
    val red50 = Color(0xFFFFEBE8)
    val red100 = Color(0xFFFFD6D1)
    val red200 = Color(0xFFFFAEA6)
    val red300 = Color(0xFFFF8A82)
    val red400 = Color(0xFFFF6F69)
    val red500 = Color(0xFFF25451)
    val red600 = Color(0xFFD33A3C)
    val red700 = Color(0xFFAA1E25)
    val red800 = Color(0xFF7E0C15)
    val red900 = Color(0xFF530309)

    // --- Spacing scale (4pt grid) ---
    val spacing0 = 0.dp
    /**
     * Apart from this 1.dp step, a spacing name's number times 4 gives its dp value, with a
     * trailing 5 read as a half. For example, spacing25 is 2.5 × 4 = 10.dp and spacing05 is 0.5 ×
     * 4 = 2.dp.
     */
    val spacingPx = 1.dp
    val spacing05 = 2.dp
    val spacing1 = 4.dp
    val spacing15 = 6.dp
    val spacing2 = 8.dp
    val spacing25 = 10.dp
    val spacing3 = 12.dp
    val spacing35 = 14.dp
    val spacing4 = 16.dp
    val spacing5 = 20.dp
    val spacing6 = 24.dp
    val spacing7 = 28.dp
    val spacing8 = 32.dp
    val spacing9 = 36.dp
    val spacing10 = 40.dp
    val spacing12 = 48.dp
    val spacing14 = 56.dp
    val spacing16 = 64.dp
    val spacing20 = 80.dp

    // --- Border radius scale ---
    val radiusPrimitiveNone = 0.dp
    val radiusPrimitiveXs = 4.dp
    val radiusPrimitiveSm = 6.dp
    val radiusPrimitiveMd = 8.dp
    val radiusPrimitiveLg = 12.dp
    val radiusPrimitiveXl = 16.dp
    val radiusPrimitiveFull = 9999.dp

    // --- Duration scale (milliseconds) ---
    val duration75 = 75
    /**
     * Durations are plain Int milliseconds rather than Duration objects, and each name ends in its
     * value, so duration250 is 250.
     */
    val duration100 = 100
    val duration150 = 150
    val duration200 = 200
    val duration250 = 250
    val duration300 = 300
    val duration400 = 400
    val duration500 = 500
    val duration700 = 700

    // --- Easing curves ---
    val easePrimitiveStandard = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)
    /**
     * The four numbers are the inner control points (x1, y1, x2, y2) of a curve pinned at (0,0)
     * and (1,1). Here the second point sits at (1,1), so motion starts slowly and stops without
     * easing off. easePrimitiveOut mirrors this with its first point at (0,0).
     */
    val easePrimitiveIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
    val easePrimitiveOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
    val easePrimitiveInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
    val easePrimitiveDrawer = CubicBezierEasing(0.32f, 0.72f, 0f, 1f)
    val easePrimitiveReposition = CubicBezierEasing(0.77f, 0f, 0.175f, 1f)
}
