/*
 * Shared, read-only design values for warehouse screens: Compose colors given as 0xAARRGGBB
 * literals, Dp sizes, and letter-spacing factors kept as plain Doubles. Everything sits in one
 * object with no logic, so callers read the fields directly, and any change here reaches every
 * screen that uses them.
 */
package store.denco.assembler.ui.theme.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Палитра и размеры warehouse-экранов приложения.
 */
object WarehouseTokens {
    // === Бренд ===
    val brandNavy                   = Color(0xFF030852)
    val czInk                       = Color(0xFF5B2E90)
    val czInkDark                   = Color(0xFFC6A9FF)
    val czSoft                      = Color(0xFFEDE3F7)

    // === Поверхность ===
    val stockInk                    = Color(0xFF1D1D1F)
    val stockInkSecondary           = Color(0xFF6E6E73)
    val stockInkTertiaryLarge       = Color(0xFF86868B)
    val stockBorder                 = Color(0xFFD2D2D7)

    val stockGround                 = Color(0xFFF5F5F7)
    val stockSpotlight              = Color(0xFFE8E8ED)

    // === Акцент ===
    val stockAccent                 = Color(0xFF0071E3)
    val stockAccentSubtle           = Color(0xFFE8F1FC)
    val stockAccentText             = Color(0xFF0066CC)

    // === Полоса состояния ===
    val stockQueuedInk              = Color(0xFF8A5300)
    val stockErrorInk               = Color(0xFF6B0F0A)
    val stockErrorContainer         = Color(0xFFFFD2CC)
    val stockAttentionInk           = Color(0xFF4A3100)
    val stockAttentionContainer     = Color(0xFFFFE2A8)
    val stockIdleInk                = Color(0xFF3A3A3F)
    val stockIdleContainer          = Color(0xFFECECEF)
    val stockSuccessInk             = Color(0xFF0B4F24)
    val stockSuccessContainer       = Color(0xFFDCF3E3)
    /**
     * A Dp, like stockActionSize and stockPanelHeight, so it can be passed to Compose size
     * modifiers directly without conversion.
     */
    val stockStripHeight: Dp = 72.dp
    /**
     * Stored as a Double rather than a TextUnit, so callers convert it themselves; as an em
     * factor, -0.016 on 16sp text gives about -0.256sp of spacing.
     */
    val stockTrackingBodyEm = -0.016
    val stockTrackingBodySmallEm = -0.006

    // === Исход pick-карты ===
    // Для каждого состояния: цвет текста и подложки, светлая и тёмная тема.
    val pickPartialInk              = Color(0xFF4B3000)
    /**
     * Each pick outcome has four fields: ink and container for the light theme, then the same pair
     * with the Dark suffix; here the dark ink reuses the light container value 0xFFFFBA42.
     */
    val pickPartialContainer        = Color(0xFFFFBA42)
    val pickPartialInkDark          = Color(0xFFFFBA42)
    val pickPartialContainerDark    = Color(0xFF2E2205)
    val pickOffShelfInk             = Color(0xFF0D5667)
    val pickOffShelfContainer       = Color(0xFFD9F2F8)
    val pickOffShelfInkDark         = Color(0xFF6FD3E8)
    val pickOffShelfContainerDark   = Color(0xFF12262B)
    val pickForeignInk              = Color(0xFF44474A)
    val pickForeignContainer        = Color(0xFFEDEEEC)
    val pickForeignInkDark          = Color(0xFFBFC2C5)
    val pickForeignContainerDark    = Color(0xFF24282D)
    val pickProblemInk              = Color(0xFF220300)
    val pickProblemContainer        = Color(0xFFFF7161)
    val pickProblemInkDark          = Color(0xFFF2B8B5)
    val pickProblemContainerDark    = Color(0xFF3A1512)
    val pickDoneInk                 = Color(0xFF006130)
    val pickDoneContainer           = Color(0xFFDBFFED)
    val pickDoneInkDark             = Color(0xFF7FD3A6)
    val pickDoneContainerDark       = Color(0xFF0F2A1E)

    // === Кнопки ===
    val stockActionSize: Dp = 64.dp

    // === Панели ===
    val stockPanelHeight: Dp = 96.dp
    /**
     * Same Double em convention as the body tracking values; -0.02 on 32sp text gives -0.64sp.
     */
    val stockTrackingHeroEm = -0.02
    val stockTrackingTitleEm = -0.014
}
