/*
 * Supplies the app's theme colors: two fixed palettes, a composable picker between them, a
 * three-step age color scale and a lookup from a name to a color. The dark and light palettes are
 * private top-level singletons built by position from design tokens plus a few literal colors, so
 * their argument order must follow the RzPalette constructor exactly. rzPalette reads the dark
 * flag from PickInk during composition, while rzAge and rzSwatch are plain functions that can run
 * anywhere. rzAge takes the dark flag as a parameter rather than reading it, so callers pass in
 * the value they already have.
 */
package store.denco.assembler.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.DarkTokens
import store.denco.assembler.ui.theme.tokens.LightTokens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * RozyskTheme — палитры, шкала возраста и цвета по имени.
 *
 * rzPalette() выбирает тёмную/светлую палитру по [PickInk].
 * rzAge(days, dark) — 3-ступенчатая шкала возраста.
 * rzSwatch(name) — цвет по подстроке имени.
 */

private const val GLASS_ALPHA = 0.74f

// ── dark ───────────────────────────────────────────────────────────────────
private val RzDark = RzPalette(
    true,
    DarkTokens.surfaceGroundSemantic,
    DarkTokens.surfaceBaseSemantic,
    DarkTokens.surfaceRaisedSemantic,
    DarkTokens.surfaceOverlaySemantic,
    DarkTokens.surfaceSpotlightSemantic,
    DarkTokens.surfaceGroundSemantic,
    DarkTokens.textPrimarySemantic,
    PrimitiveTokens.neutral300,
    DarkTokens.textSecondarySemantic,
    DarkTokens.borderSubtleSemantic,
    DarkTokens.borderDefaultSemantic,
    DarkTokens.accentTextSemantic,
    DarkTokens.accentSubtleSemantic,
    DarkTokens.accentDefaultSemantic,
    DarkTokens.successTextSemantic,
    DarkTokens.successDefaultSemantic,
    PrimitiveTokens.green900,
    DarkTokens.successSubtleSemantic,
    DarkTokens.warningTextSemantic,
    DarkTokens.warningSubtleSemantic,
    DarkTokens.warningDefaultSemantic,
    DarkTokens.dangerTextSemantic,
    Color(0xFF4A1114),
    PrimitiveTokens.neutral0.copy(alpha = 0.08f),
    PrimitiveTokens.neutral0.copy(alpha = 0.055f),
    DarkTokens.accentTextSemantic.copy(alpha = 0.16f),
    PrimitiveTokens.neutral950.copy(alpha = 0.42f),
)

// ── light ──────────────────────────────────────────────────────────────────
private val RzLight = RzPalette(
    false,
    LightTokens.surfaceGroundSemantic,
    LightTokens.surfaceBaseSemantic,
    LightTokens.surfaceRaisedSemantic,
    LightTokens.surfaceSpotlightSemantic,
    PrimitiveTokens.neutral200,
    LightTokens.surfaceGroundSemantic,
    LightTokens.textPrimarySemantic,
    PrimitiveTokens.neutral700,
    LightTokens.textSecondarySemantic,
    LightTokens.borderSubtleSemantic,
    LightTokens.borderDefaultSemantic,
    LightTokens.accentTextSemantic,
    LightTokens.accentSubtleSemantic,
    LightTokens.accentDefaultSemantic,
    LightTokens.successTextSemantic,
    PrimitiveTokens.green400,
    PrimitiveTokens.green900,
    PrimitiveTokens.green50,
    LightTokens.warningTextSemantic,
    PrimitiveTokens.amber50,
    PrimitiveTokens.amber400,
    LightTokens.dangerTextSemantic,
    Color(0xFFFDE4E2),
    PrimitiveTokens.neutral0,
    LightTokens.accentDefaultSemantic.copy(alpha = 0.045f),
    LightTokens.accentDefaultSemantic.copy(alpha = 0.1f),
    LightTokens.accentActiveSemantic.copy(alpha = 0.1f),
)

/** Активная палитра по текущему [PickInk]. */
@Composable
fun rzPalette(): RzPalette {
    // The flag is read inside composition, so a change in PickInk's dark state is what leads to a
    // different palette on the next recomposition.
    val dark = PickInk.isDark()
    // Keyed on the flag alone, so the lambda runs again only when dark flips; both results are
    // shared top-level instances, so the same object comes back each time for a given mode.
    return remember(dark) { if (dark) RzDark else RzLight }
}

// ── AGE SCALE — единая шкала возраста ──────────────────────────────────────

private const val AGE_GAUGE_DAYS = 60f   // ramp = age/60
/**
 * Age of 30 days or more selects the old tier, for example 45 days.
 */
private const val AGE_HIGH_DAYS = 30
/**
 * Ages 7 to 29 select the mid tier; anything below 7, including zero or negative values, falls to
 * fresh.
 */
private const val AGE_MID_DAYS = 7

/** 3-ступенчатая age scale; ramp — [0,1] по возрасту до 60 дней. */
fun rzAge(days: Int, dark: Boolean): RzAge {
    // The ramp clamps to 0..60 before dividing: 15 days gives 0.25, 90 gives 1.0 and -3 gives 0.0.
    // Only this value depends on the exact day count; the colors depend only on the tier.
    val r = days.coerceIn(0, 60) / AGE_GAUGE_DAYS
    // Both dark branches below derive their colors from this token, at different alpha levels.
    val amber300 = PrimitiveTokens.amber300
    // Branches are tested from the highest threshold down, so 30 lands in old and 29 lands in mid.
    return when {
        // Only this tier varies just its first two colors by mode; its third color is the same in
        // dark and light.
        days >= AGE_HIGH_DAYS -> RzAge(    // old
            Color(if (dark) 0xFFF7BD2C else 0xFFF6B823),
            Color(if (dark) 0xFFC97F00 else 0xFFDD8600),
            Color(0xFF2F1B00),
            r,
        )
        // The dark mid tier uses translucent amber tokens, while the light one uses opaque literal
        // colors.
        days >= AGE_MID_DAYS -> if (dark) RzAge(  // mid: нейтральный amber
            amber300.copy(alpha = 0.36f),
            PrimitiveTokens.amber500.copy(alpha = 0.16f),
            amber300,
            r,
        ) else RzAge(
            Color(0xFFFDE3B6),
            Color(0xFFFBD08A),
            Color(0xFF5C3B00),
            r,
        )
        else -> if (dark) RzAge(       // fresh
            amber300.copy(alpha = 0.16f),
            amber300.copy(alpha = 0.05f),
            PrimitiveTokens.amber200,
            r,
        ) else RzAge(
            Color(0xFFFEF3DF),
            Color(0xFFFDECCB),
            Color(0xFF7A4F00),
            r,
        )
    }
}

// ── Swatch — цвет по имени ─────────────────────────────────────────────────

// (подстрока, цвет); RU или EN, ключи в нижнем регистре.
// Берётся первое совпадение, поэтому более длинные ключи идут раньше их префиксов.
private val SWATCHES: List<Pair<String, Color>> = listOf(
    "красн" to Color(0xFFE5312B), "син" to Color(0xFF2B44D0), "голуб" to Color(0xFF5AB4F0),
    "зел" to Color(0xFF2FAE55), "чёрн" to Color(0xFF15161A), "черн" to Color(0xFF15161A),
    "бел" to Color(0xFFFFFFFF), "жёлт" to Color(0xFFF6C90E), "желт" to Color(0xFFF6C90E),
    "розов" to Color(0xFFF58FB4), "серебр" to Color(0xFFC0C3CB), "сер" to Color(0xFF8A8D94), "корич" to Color(0xFF7A4A2A),
    "беж" to Color(0xFFE3CFA8), "оранж" to Color(0xFFF08A24), "фиолет" to Color(0xFF7B4BC8),
    "золот" to Color(0xFFD4AF37),
    // англ
    "red" to Color(0xFFE5312B), "blue" to Color(0xFF2B44D0), "green" to Color(0xFF2FAE55),
    "black" to Color(0xFF15161A), "white" to Color(0xFFFFFFFF), "yellow" to Color(0xFFF6C90E),
    "pink" to Color(0xFFF58FB4), "gray" to Color(0xFF8A8D94), "grey" to Color(0xFF8A8D94),
    "brown" to Color(0xFF7A4A2A), "beige" to Color(0xFFE3CFA8), "orange" to Color(0xFFF08A24),
    "purple" to Color(0xFF7B4BC8), "gold" to Color(0xFFD4AF37), "silver" to Color(0xFFC0C3CB),
)

/** Цвет по первой найденной в имени подстроке из SWATCHES; null, если совпадений нет. */
fun rzSwatch(name: String?): Color? {
    // A null name gives null. Trimming and lowercasing let "  Red " match the key "red". A blank
    // name gives null because no key is empty.
    val n = name?.trim()?.lowercase() ?: return null
    // The scan runs in list order and returns the first key found anywhere in the name:
    // "серебристый" stops at "серебр" before reaching "сер", and "тёмно-синий" matches "син".
    return SWATCHES.firstOrNull { n.contains(it.first) }?.second
}
