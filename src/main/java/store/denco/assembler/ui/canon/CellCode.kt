package store.denco.assembler.ui.canon

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import store.denco.assembler.ui.theme.cellCodeStyle
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Код ячейки хранения в стиле [cellCodeStyle].
 *
 * Два акцента через [cellCodeAnnotated]:
 *  - ведущие нули в сегменте (например "A001" → "A00"+"1") тускнеют;
 *  - код из числовых секций через точку выводится с разделителем "·" и разными весами.
 *
 * **Auto-shrink**: код выводится в одну строку; если он длинный, шрифт уменьшается
 * в пределах 24–32 sp.
 */

private val CELL = Regex("^\\d+(\\.\\d+)+$")
/**
 * One uppercase letter, at least one zero, then digits. Because 0+ is greedy but must leave a
 * digit for group 2, "A000" splits as "A00"+"0". "A123" and "A0" do not match.
 */
private val ZEROS = Regex("^([A-Z]0+)(\\d+)$")

@Composable
fun CellCode(code: String, modifier: Modifier = Modifier) {
    // Wrapping is disabled, so a long code shrinks in steps from 32 to 24 sp. It does not shrink
    // below 24 sp, even if it still does not fit.
    BasicText(
        text = cellCodeAnnotated(code),
        modifier = modifier.fillMaxWidth(),
        style = cellCodeStyle.copy(color = WarehouseTokens.stockInk),
        softWrap = false,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            minFontSize = 24.sp,
            maxFontSize = 32.sp,
        ),
    )
}

/** Разметка кода: буква с ведущими нулями тускнеет (A001 → A00 + 1), секции через точку — с разделителем · (1.2.3 → 1 · 2 · 3). Прочие коды — как есть. */
fun cellCodeAnnotated(code: String): AnnotatedString {
    val zero = ZEROS.find(code)
    return buildAnnotatedString {
        when {
            zero != null -> {
                // буква с нулями — тусклее, значащие цифры — основным цветом
                withStyle(SpanStyle(color = WarehouseTokens.stockInkTertiaryLarge, fontWeight = FontWeight.W500)) {
                    append(zero.groupValues[1])
                }
                withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.W600)) {
                    append(zero.groupValues[2])
                }
            }
            // Needs at least two numeric sections, so "12", "1..2" and ".5" fall through to plain
            // text.
            CELL.matches(code) -> {
                val parts = code.split('.')
                parts.forEachIndexed { i, part ->
                    if (i > 0) {
                        // The spaces sit outside the styled span, so only the dot takes the
                        // secondary color.
                        append(" ")
                        withStyle(SpanStyle(color = WarehouseTokens.stockInkSecondary, fontWeight = FontWeight.W400)) {
                            append("·")
                        }
                        append(" ")
                    }
                    // The last section is the heaviest: "1.2.3" renders 1 and 2 at W600 and 3 at
                    // W700.
                    val weight = if (i == parts.lastIndex) FontWeight.W700 else FontWeight.W600
                    withStyle(SpanStyle(fontWeight = weight)) { append(part) }
                }
            }
            else -> append(code)
        }
    }
}
