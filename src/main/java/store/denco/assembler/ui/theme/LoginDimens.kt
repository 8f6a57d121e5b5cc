/*
 * Keeps the login and PIN screens' fixed lengths, colors, animation durations and text sizes in
 * one object; each value is read directly by name and none changes at runtime.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Login design constants: widths, offsets, colors, type sizes and durations
 * used by the login and PIN screens.
 */
object LoginDimens {
    // Breakpoint
    val wideBreak = 480.dp

    // Layout
    val cardWidth = 440.dp
    val cardRadius = 20.dp
    val cardElevation = 2.dp
    val sideMargin = 20.dp
    val topMargin = 16.dp
    val bottomMargin = 12.dp

    // Card slots
    val cardPadH = 28.dp
    val cardPadTop = 28.dp
    val cardPadBottom = 24.dp
    val logoHeight = 28.dp
    val logoHeightWide = 32.dp
    val logoHeightPin = 22.dp
    /**
     * A bare Float rather than dp, so it holds a ratio, not a length.
     */
    val lockupAspect = 5.1549296f
    val gapLogoTabs = 16.dp
    val gapLogoTabsWide = 20.dp
    val gapTabsPane = 8.dp
    val gapTabsPaneWide = 20.dp
    val gapTabsField = 12.dp
    val paneMin = 240.dp
    val paneMinWide = 320.dp

    // Stage + hint
    val stage = 128.dp
    val gapStageTitle = 16.dp
    val gapTitleHint = 6.dp
    val gapHintAction = 8.dp
    val hintMaxWidth = 280.dp

    // Message line
    val message = 56.dp
    val statusGap = 8.dp
    val paneGap = 12.dp

    // Tabs
    val tabsHeight = 52.dp
    val tabsRadius = 14.dp
    val tabsPad = 4.dp
    val thumbRadius = 10.dp
    val thumbShadow = 1.dp

    // Field
    val field = 56.dp
    val fieldRadius = 14.dp
    val fieldPadStart = 16.dp
    val fieldIcon = 22.dp
    val fieldGap = 12.dp
    val fieldBorder = 1.dp
    val fieldBorderFocus = 2.dp
    val fieldRing = 4.dp
    val eye = 48.dp

    // Message / error / link
    val messageRadius = 12.dp
    val messagePad = 14.dp
    val link = 48.dp

    // Button + spinner
    val buttonShadow = 8.dp
    val spinner = 24.dp
    val spinnerStroke = 3.dp

    // Viewfinder
    val viewfinder = 128.dp
    val vfCorner = 30.dp
    val vfStroke = 3.dp
    val vfRadius = 18.dp
    val vfIcon = 72.dp
    val vfSpinner = 48.dp
    val vfLineInset = 14.dp
    /**
     * Equals viewfinder 128 minus two vfLineInset of 14 minus vfLineHeight 2, which gives 98;
     * editing any of those leaves this value unchanged.
     */
    val vfLineTravel = 98.dp
    val vfLineHeight = 2.dp
    // Badge gradient
    val badgeTop = Color(0xFFFFFFFF)
    /**
     * Both badge colors are ARGB literals whose alpha byte is FF, so the gradient between them is
     * fully opaque.
     */
    val badgeBottom = Color(0xFFE4E8F6)

    // PIN dots + keypad
    val pinDot = 14.dp
    val pinDotGap = 16.dp
    val pinDotRing = 2.dp
    val pinPadH = 16.dp
    val pinPadV = 12.dp
    val pinGapLogo = 10.dp
    val pinGapHint = 8.dp
    val pinGapKeys = 10.dp
    val pinKeyGap = 8.dp
    val pinKeyMin = 56.dp
    val pinKeyRadius = 14.dp
    val pinKeyIcon = 28.dp
    val pinKeyShadow = 1.dp
    val pinPadMaxHeight = 560.dp
    val pinPadWideHeight = 420.dp
    val pinMaxWidth = 400.dp
    val shake = 6.dp

    // Durations (ms)
    const val MS_FOCUS = 120
    /**
     * Durations are plain Int milliseconds declared const, so they are compile-time constants, and
     * the unit is not carried by the type.
     */
    const val MS_PRESS = 80
    const val MS_TAB = 180
    const val MS_CROSSFADE = 160
    const val MS_DOT = 140
    const val MS_SHAKE = 240
    const val MS_SPINNER = 800
    const val MS_SCAN = 1800

    // Type sizes
    val spHeadline = 22.sp
    /**
     * These sizes are in sp, so unlike the dp values above they scale with the user's font
     * setting; the headline line height is 4 sp above its 22 sp size.
     */
    val spHeadlineLine = 26.sp
    val spHeadlineMin = 17.sp
    val spHint = 14.sp
    val spHintLine = 18.sp
    val spTab = 15.sp
    val spField = 17.sp
    val spPinKey = 28.sp
}
