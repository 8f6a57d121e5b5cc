/*
 * Holds fixed dp sizes, ARGB colours and sp text sizes as plain object properties, read directly
 * by layouts that need values beyond the shared Dimens.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed sizes, colours and text sizes used beyond the shared [Dimens].
 */
object St {
    val listMin = 128.dp
    val cardMin = 128.dp
    val routeListMin = 64.dp

    val moreW = 72.dp

    val helpRing = 28.dp

    val stepDot = 40.dp

    val helpDot = 26.dp

    val nextSkeletonH = 36.dp

    val rowMin = 89.dp

    // --- plates ---------------------------------------------------------
    val plateH = 64.dp
    /**
     * Half again as tall as plateH: 64dp × 1.5 = 96dp.
     */
    val plateHBig = 96.dp
    val plateRadius = 20.dp
    val plateStart = 10.dp
    val plateEnd = 14.dp
    val plateGap = 10.dp
    val plateIcon = 36.dp
    val plateGlyph = 20.dp
    val plateTextGap = 1.dp

    /**
     * Colours are written as 0xAARRGGBB, and these three plate colours are fully opaque with alpha
     * FF.
     */
    val finPlateA = Color(0xFF1C9150)
    val finPlateBLight = Color(0xFF16803F)
    val finPlateBDark = Color(0xFF0F5F34)
    /**
     * Alpha 0x33 is 51 of 255, so this is about 20% opaque white.
     */
    val finCheckBg = Color(0x33FFFFFF)
    /**
     * Alpha 0xED is 237 of 255, so this is about 93% opaque white.
     */
    val finBody = Color(0xEDFFFFFF)

    val finCheck = 56.dp
    val finCheckGlyph = 32.dp
    val finPadV = 22.dp
    val finTitle = 32.sp
    val finBodySp = 15.sp

    val warnIconInk = Color(0xFF2A1800)

    val meterH = 6.dp
    val meterThin = 4.dp

    val meterHair = 2.dp

    val photoWide = 64.dp
    val photoRadius = 12.dp
    val lineRadius = 18.dp
    val rowInsetV = 5.dp
    val textGap = 3.dp

    // Text sizes
    val bigNumber = 30.sp
    val nameSp = 14.sp
    val artSp = 12.sp
}
