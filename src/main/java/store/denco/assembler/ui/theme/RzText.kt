/*
 * Builds a fixed set of text styles as properties of a single object, using two private factories:
 * geist for the proportional family and mono for the monospaced geistMono family. geist takes a
 * size in sp, a weight, an optional line height in sp and tracking in em. mono takes only size,
 * weight and tracking, and always adds the tnum and ss09 font features. A few geist styles add
 * tabular figures afterwards with copy, which replaces only the feature settings and keeps every
 * other field.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Named text styles, built once as object properties so every caller shares the same instances.
 *
 * `lineHeight` is set explicitly where a value is given; otherwise the default line height is kept.
 */
object RzText {
    val barTitle: TextStyle = geist(17, FontWeight.W600, 22, -0.01f)
    val barRight: TextStyle = geist(12, FontWeight.W400, 16)

    val orderNo: TextStyle = geist(14, FontWeight.W600, 19)
    val nm1: TextStyle = geist(14, FontWeight.W500, 18)
    val nmCard: TextStyle = geist(15, FontWeight.W600, 20)
    val chip: TextStyle = geist(12, FontWeight.W600, 15)
    val chipMono: TextStyle = mono(12, FontWeight.W600)
    val cab: TextStyle = geist(12, FontWeight.W400, 16)
    val pill: TextStyle = geist(12, FontWeight.W600, 15)
    /**
     * Line height equals the 28sp size, so the number gets no extra leading. tnum makes each digit
     * the same width, so a changing count keeps its width.
     */
    val ageNum: TextStyle = geist(28, FontWeight.W700, 28, -0.045f).copy(fontFeatureSettings = "tnum")
    val ageUnit: TextStyle = geist(12, FontWeight.W600, 14)

    val sgLabel: TextStyle = geist(15, FontWeight.W600, 18, -0.01f)
    val sgCount: TextStyle = geist(16, FontWeight.W700, 18).copy(fontFeatureSettings = "tnum")
    val fcLabel: TextStyle = geist(12, FontWeight.W600, 15)
    val fcCount: TextStyle = geist(13, FontWeight.W600, 16).copy(fontFeatureSettings = "tnum")

    val tab: TextStyle = geist(14, FontWeight.W600, 18)
    val hint: TextStyle = geist(13, FontWeight.W400, 18)
    val why: TextStyle = geist(13, FontWeight.W400, 17)
    val whyBold: TextStyle = geist(13, FontWeight.W600, 17)

    val zone: TextStyle = geist(15, FontWeight.W600, 19)
    val cd: TextStyle = mono(16, FontWeight.W600)
    /**
     * For mono the third argument is tracking, not line height: -0.04em at 32sp tightens spacing
     * by about 1.28sp per character.
     */
    val code32: TextStyle = mono(32, FontWeight.W700, -0.04f)
    val code28: TextStyle = mono(28, FontWeight.W700, -0.04f)
    val code40: TextStyle = mono(40, FontWeight.W700, -0.04f)
    val btn: TextStyle = geist(16, FontWeight.W600, 18, -0.01f)
    val btnSm: TextStyle = geist(13, FontWeight.W600, 16)
    val stepNum: TextStyle = geist(14, FontWeight.W700, 17).copy(fontFeatureSettings = "tnum")
    val stepLabel: TextStyle = geist(12, FontWeight.W600, 15)

    val illTitle: TextStyle = geist(23, FontWeight.W700, 26, -0.035f)
    val illBody: TextStyle = geist(14, FontWeight.W400, 19)

    // --- barcode ---
    val bcKey: TextStyle = geist(12, FontWeight.W700, 15, 0.06f)
    /**
     * Positive 0.01em tracking replaces the -0.02em mono default, spacing the barcode digits
     * slightly apart.
     */
    val bcDigits20: TextStyle = mono(20, FontWeight.W500, 0.01f)
    val bcDigits17: TextStyle = mono(17, FontWeight.W500, 0.01f)
    val bcDigits26: TextStyle = mono(26, FontWeight.W500, 0.01f)
    val bcSecond: TextStyle = geist(13, FontWeight.W400, 17)

    val monoLine: TextStyle = mono(14, FontWeight.W500)
    val monoLineBold: TextStyle = mono(14, FontWeight.W700)

    val qtyBig: TextStyle = geist(32, FontWeight.W700, 34, -0.02f).copy(fontFeatureSettings = "tnum")

    // --- sheet ---
    val sheetTitle: TextStyle = geist(22, FontWeight.W700, 26, -0.02f)
    val sheetBody: TextStyle = geist(17, FontWeight.W400, 23)
    val journalTitle: TextStyle = geist(16, FontWeight.W700, 20, -0.01f)

    /**
     * Tracking of 0.08em at 12sp adds about 0.96sp between letters.
     */
    val label: TextStyle = geist(12, FontWeight.W700, 15, 0.08f)
    val bigValue: TextStyle = geist(20, FontWeight.W700, 24)
    val stripName: TextStyle = geist(14, FontWeight.W600, 18)
    val stripNameSm: TextStyle = geist(12, FontWeight.W600, 15)
    val nmFull: TextStyle = geist(13, FontWeight.W500, 17)

    val seekLabel: TextStyle = geist(12, FontWeight.W600, 15, 0.06f)
    /**
     * FontWeight(650) is a custom weight between W600 and W700; FontWeight accepts values from 1
     * to 1000.
     */
    val seekName: TextStyle = geist(14, FontWeight(650), 18)
    val cueKey: TextStyle = geist(12, FontWeight.W400, 14)
    val cueValue: TextStyle = geist(19, FontWeight.W700, 22)
    val bcTail: TextStyle = mono(18, FontWeight.W700)

    /**
     * line defaults to 0 and track to 0f, so geist(12, FontWeight.W400, 16) yields 12sp text with
     * a 16sp line height and no extra letter spacing.
     */
    private fun geist(size: Int, weight: FontWeight, line: Int = 0, track: Float = 0f) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = geist,
        letterSpacing = track.em,
        // 0 means no line height was given; keep the default for those.
        lineHeight = if (line > 0) line.sp else TextStyle.Default.lineHeight,
    )

    /**
     * No lineHeight is set here, so every mono style keeps the default. track defaults to -0.02em,
     * which at 16sp tightens each gap by 0.32sp.
     */
    private fun mono(size: Int, weight: FontWeight, track: Float = -0.02f) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = geistMono,
        letterSpacing = track.em,
        fontFeatureSettings = "tnum, ss09",
    )
}
