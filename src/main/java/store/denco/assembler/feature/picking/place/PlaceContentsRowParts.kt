/*
 * Builds the rows of a picking place screen: a filled group header, a barcode tier with a head, an
 * emphasised tail and a "+N" badge, a two-sided tier row, and a cursor border modifier. Plain
 * functions build the demand header and caption strings from string resources, and the caption
 * uses linesWord to choose the plural noun. The composables take colors and typography from
 * MaterialTheme and spacing from Dimens, so they only look right inside the app theme. Nothing is
 * stored between calls; every result comes from the arguments.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.barcodeTailStart
import store.denco.assembler.feature.picking.component.HeadTailText
import store.denco.assembler.feature.picking.component.noBarcodeTier
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

val ROW_DEMAND = Dimens.rowDemandMinHeight
val ROW_PLAIN = Dimens.rowPlainMinHeight
/**
 * Stroke width for the active-row border; only cursorFrame uses it.
 */
private val CURSOR_STROKE = PrimitiveTokens.spacing1

/** Заголовок группы — заливка surfaceVariant + titleMedium. */
@Composable
fun PlaceBlockHeader(
    text: String,
    isHeading: Boolean = true,
) {
    // The heading semantic is added only when isHeading is true, so screen readers skip headers
    // marked false; long text stops at two lines with an ellipsis.
    Text(
        text,
        style = tnum(MaterialTheme.typography.titleMedium),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs)
                .semantics { if (isHeading) this.heading() },
    )
}

/** Заголовок блока спроса: пусто, ожидание или прогресс «done из total». */
fun demandHeader(
    context: Context,
    total: Int,
    done: Int,
): String =
    if (total == 0) {
        // total == 0 is checked first, so total 0 with done 3 still gives the zero header.
        context.getString(R.string.pick_place_demand_header_zero)
    } else if (done == 0) {
        // For example, total 5 and done 0 gives the pending form, with 5 as its only argument.
        context.getString(R.string.pick_place_demand_header_pending, total)
    } else {
        // done 2 and total 5 passes (2, 5), so the resource placeholders must take done first.
        context.getString(R.string.pick_place_demand_header_progress, done, total)
    }

/**
 * Штрихкодный ярус строки: голова w400 + хвост w600, до 2 строк.
 * Если у строки несколько ШК, после хвоста показывается «+N».
 */
@Composable
fun PlaceBarcodeTier(
    row: PlaceRow,
    ink: Color,
) {
    // A blank value such as "  " is treated like null and shows the no-barcode text.
    val barcode = row.barcode?.takeIf { it.isNotBlank() }
    if (barcode == null) {
        Text(
            noBarcodeTier(LocalContext.current),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            color = ink,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        // Counts the row's other barcodes, clamped so an empty list gives 0, not -1; three
        // barcodes give "+2".
        val extra = (row.barcodes.size - 1).coerceAtLeast(0)
        // barcodeTailStart picks where the bold titleMedium tail begins; the part before it is
        // drawn as a lighter bodySmall head.
        HeadTailText(
            s = barcode,
            tailStart = barcodeTailStart(barcode),
            headStyle = tnum(MaterialTheme.typography.bodySmall).copy(color = ink, fontWeight = FontWeight.W400),
            tailStyle = tnum(MaterialTheme.typography.titleMedium).copy(color = ink, fontWeight = FontWeight.W600),
            modifier = Modifier.fillMaxWidth(),
            headMaxLines = 2,
            headOverflow = TextOverflow.Clip,
        ) {
            // «+N» — число остальных ШК строки.
            if (extra > 0) {
                // alignByBaseline places the badge on the same text baseline as the barcode rather
                // than centring it.
                Text(
                    "+$extra",
                    style = tnum(MaterialTheme.typography.bodySmall),
                    color = ink,
                    maxLines = 1,
                    modifier = Modifier.padding(start = Dimens.spaceXs).alignByBaseline(),
                )
            }
        }
    }
}

/** Подпись блока спроса: число строк с согласованным словом. */
fun demandCaption(
    context: Context,
    lines: Int,
): String = context.getString(R.string.pick_place_demand_caption, lines, linesWord(context, lines))

/** Слово «строка» для числа: форма «one» для 1, 21, 31… (кроме 11), иначе общая. */
private fun linesWord(
    context: Context,
    count: Int,
): String =
    if (count % 10 == 1 && count % 100 != 11) {
        // 1, 21 and 101 take the "one" form; 11 and 111 fail the % 100 check and take "other".
        context.getString(R.string.pick_place_word_lines_one)
    } else {
        context.getString(R.string.pick_place_word_lines_other)
    }

/** Ряд яруса: левая и правая части по краям, между ними отступ spaceXs. */
@Composable
fun TierRow(
    left: @Composable RowScope.() -> Unit,
    right: @Composable RowScope.() -> Unit,
) {
    // widthIn caps the width before fillMaxWidth, so the row fills the parent up to
    // contentMaxWidthList.
    Row(
        modifier = Modifier.widthIn(max = Dimens.contentMaxWidthList).fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        left()
        // SpaceBetween pushes the parts to the edges, and the spacer keeps at least spaceXs
        // between them when they would touch.
        Spacer(Modifier.width(Dimens.spaceXs))
        right()
    }
}

/** Рамка курсора вокруг активной строки. */
@Composable
fun Modifier.cursorFrame(active: Boolean): Modifier =
    if (active) {
        border(CURSOR_STROKE, MaterialTheme.colorScheme.primary, RoundedCornerShape(Dimens.radiusMd))
    } else {
        // An inactive row returns the receiver unchanged, so the modifier chain gets no extra
        // border.
        this
    }
