package store.denco.assembler.ui.canon

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlin.comparisons.maxOf

import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * The decisive fact left rail:
 *   CellCode hero (or hint) → "Kind · Place" line.
 *
 * Laid out inline so the rail wraps to its content at any font scale: the hero
 * reserves the cell-code line height and the place line renders on its own row
 * beneath. The whole rail is the "open another mode" tap target.
 */
@Composable
fun CanonTargetStrip(
    code: String?,
    hint: String,
    kind: String,
    detail: String,
    narrow: Boolean,
    onOpenModes: () -> Unit,
    modifier: Modifier = Modifier,
    clickLabel: String? = null,
) {
    val codeStyle = codeHeroStyle()
    val placeStyle = MaterialTheme.typography.bodySmall
    val density = LocalDensity.current

    // The cell-code line the hero reserves, in dp.
    val codeLineHeightDp = with(density) { codeStyle.lineHeight.toDp() }
    // The place line wraps to a second row on a narrow rail at large font scales.
    val placeLines = if (narrow && density.fontScale > 1f) 2 else 1
    // placeLines drives both this reserved height and the Text's maxLines below, so the rail
    // always has room for exactly the lines the place text may use.
    val placeBlockHeightDp =
        with(density) { placeStyle.lineHeight.toDp() } * placeLines + Dimens.spaceMd
    // The rail is never shorter than stockStripHeight and grows when fonts scale up. For example,
    // a 36dp code line, one 20dp place line and a 12dp spaceMd give 68dp, which wins over any
    // smaller strip height.
    val railHeight = maxOf(WarehouseTokens.stockStripHeight, codeLineHeightDp + placeBlockHeightDp)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Clickable comes before padding, so the horizontal padding is also part of the tap
        // target. Background comes first, so the ripple draws over the surface.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(railHeight)
                .background(MaterialTheme.colorScheme.surface)
                .clickable(
                    onClick = onOpenModes,
                    onClickLabel = clickLabel,
                )
                .padding(horizontal = PrimitiveTokens.spacing5),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The fixed code-line height keeps the place line in the same spot whether the code or
            // the hint is shown.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(codeLineHeightDp),
                contentAlignment = Alignment.CenterStart,
            ) {
                if (code != null) {
                    CellCode(code = code)
                } else {
                    // No destination yet — the hint shares the hero slot.
                    BasicText(
                        text = hint,
                        style = MaterialTheme.typography.titleLarge.copy(
                            color = WarehouseTokens.stockInkTertiaryLarge,
                        ),
                        softWrap = false,
                        maxLines = 1,
                        autoSize = TextAutoSize.StepBased(
                            minFontSize = MIN_HERO_SP.sp,
                            maxFontSize = MaterialTheme.typography.titleLarge.fontSize,
                        ),
                    )
                }
            }

            // "Kind · Place" without a fixed box — the rail height follows it (2-line wrap
            // on a narrow rail above 100% font scale).
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.W600,
                        ),
                    ) { append(kind) }
                    // The separator is always added, even when kind or detail is empty.
                    append(" · ")
                    append(detail)
                },
                style = placeStyle.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = placeLines,
            )
        }
        // The divider sits outside the fixed-height rail, so it adds below railHeight rather than
        // eating into it.
        HorizontalDivider(color = WarehouseTokens.stockBorder)
    }
}

/**
 * The lower bound for the hint's step-based auto size. A hint still too wide at 18sp stays on one
 * line and is clipped.
 */
private const val MIN_HERO_SP = 18

/** Locator hero style used by the strip's hero slot. */
@Composable
internal fun codeHeroStyle(): TextStyle =
    MaterialTheme.typography.headlineMedium
        .copy(letterSpacing = WarehouseTokens.stockTrackingHeroEm.em)
        .tnum()
