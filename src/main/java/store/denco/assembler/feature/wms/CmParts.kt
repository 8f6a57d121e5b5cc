package store.denco.assembler.feature.wms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Minimal-text building blocks for the warehouse screens: the value leads, labels recede,
 *  ids render as middot-separated address segments or a bold trailing id. */

private const val DOT = "\u202F·\u202F"

// Оптические подгонки локального языка, не часть общей шкалы.
private const val ADDRESS_SP = 32
private const val ADDRESS_LH = 40
private const val TIGHT = -0.02f
private const val TITLE_MAX_SP = 22
private const val TITLE_MIN_SP = 14
private const val PREFIX_EM = 0.72f
private const val PALLET_CODE_EM = 1.28f
private const val LEGEND_PARTS = 3

val CmInk = WarehouseTokens.stockInk
val CmInk2 = WarehouseTokens.stockInkSecondary
val CmR12 = RoundedCornerShape(PrimitiveTokens.radiusPrimitiveLg)
val CmR10 = RoundedCornerShape(PrimitiveTokens.spacing25)
@get:JvmName("cmInkLower") val cmInk get() = CmInk
@get:JvmName("cmInk2Lower") val cmInk2 get() = CmInk2
@get:JvmName("cmR12Lower") val cmR12 get() = CmR12
@get:JvmName("cmR10Lower") val cmR10 get() = CmR10

/**
 * Optional "HU:" prefix, then P or B, then at least six digits, anchored at both ends. "P123456"
 * and "HU:B0001234" match, "P12345" and "X123456" do not.
 */
val HU = Regex("^(HU:)?[PB]\\d{6,}$")

/**
 * Never yields Address; only the pallet flag is mapped.
 */
internal fun kindOf(isPallet: Boolean): CmKind =
    if (isPallet) CmKind.Pallet else CmKind.Box

/** Kind tile: the kind glyph on a tinted square; [small] selects the compact size and radius. */
@Composable
internal fun CmKindTile(kind: CmKind, small: Boolean = false) {
    val (bg, tint) = when (kind) {
        CmKind.Box -> cmKindBoxContainer to cmKindBox
        CmKind.Pallet -> cmKindPalletContainer to cmKindPallet
        CmKind.Address -> WarehouseTokens.stockAccentSubtle to WarehouseTokens.stockAccentText
    }
    Box(
        modifier = Modifier
            .size(if (small) PrimitiveTokens.spacing7 else PrimitiveTokens.spacing10)
            .background(
                bg,
                if (small) RoundedCornerShape(PrimitiveTokens.radiusPrimitiveMd) else CmR10,
            ),
        contentAlignment = Alignment.Center,
    ) {
        val size = if (small) Dimens.rcvIconSmall else Dimens.iconInline
        // Address uses a vector icon, while Box and Pallet use drawable glyphs. Both are
        // decorative, with no content description.
        when (kind) {
            CmKind.Address -> Icon(
                imageVector = Icons.Outlined.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(size),
                tint = tint,
            )
            else -> Icon(
                painter = painterResource(
                    if (kind == CmKind.Box) R.drawable.ic_cm_box else R.drawable.ic_cm_pallet,
                ),
                contentDescription = null,
                modifier = Modifier.size(size),
                tint = tint,
            )
        }
    }
}

/** Handling-unit code: prefix at weight 500 (ink2), last token at 700 (ink). */
internal fun cmCode(code: String, small: Boolean = false): AnnotatedString = buildAnnotatedString {
    // An empty prefix adds no span, leaving only the bold last token.
    val (pre, last) = cmShort(code)
    if (pre.isNotEmpty()) {
        withStyle(
            SpanStyle(
                color = CmInk2,
                fontSize = if (small) 1f.em else PREFIX_EM.em,
                fontWeight = FontWeight.W500,
            ),
        ) { append(pre) }
    }
    withStyle(SpanStyle(color = CmInk, fontWeight = FontWeight.W700)) { append(last) }
}

/** Cell address split by cellParts into middot-separated segments; unparsable codes
 *  render as plain text. */
internal fun cmCell(code: String, boldLast: Boolean = false): AnnotatedString = buildAnnotatedString {
    val parts = cellParts(code)
    // An unparsable code is appended as is, without any segment styling.
    if (parts == null) {
        append(code)
        return@buildAnnotatedString
    }
    parts.forEachIndexed { i, part ->
        if (i > 0) {
            // DOT wraps the middot in narrow no-break spaces, so a long address never wraps at a
            // separator. Its explicit W400 keeps the separator light even when the enclosing text
            // style is W700, as in CmAddressBlock.
            withStyle(SpanStyle(color = CmInk2, fontWeight = FontWeight.W400)) { append(DOT) }
        }
        // boldLast bolds only the final segment; the separators keep their own style.
        if (boldLast && i == parts.lastIndex) {
            withStyle(SpanStyle(fontWeight = FontWeight.W700)) { append(part) }
        } else {
            append(part)
        }
    }
}

/** Formats any id: a cell address as cmCell, a handling-unit code as cmCode, anything
 *  else as plain text. */
internal fun cmAny(code: String?): AnnotatedString = when {
    code == null -> AnnotatedString("")
    cellParts(code) != null -> cmCell(code)
    // Cell parsing is tried before the handling-unit pattern, so a code that satisfies both
    // renders as a cell address. A null code gives an empty string rather than null.
    HU.matches(code) -> cmCode(code)
    else -> AnnotatedString(code)
}

/** Product «бренд / артикул»: короткий код по самому тяжёлому — артикулу. */
internal fun cmArticle(article: String): AnnotatedString = buildAnnotatedString {
    // Only the last slash splits the text. "A/B/C" gives "A/B/" in the surrounding style and "C"
    // bold. With no slash the whole string is bold, and a trailing slash leaves the bold part
    // empty.
    val slash = article.lastIndexOf('/')
    append(if (slash >= 0) article.substring(0, slash + 1) else "")
    withStyle(SpanStyle(color = CmInk, fontWeight = FontWeight.W600)) {
        append(if (slash >= 0) article.substring(slash + 1) else article)
    }
}

/** Subject strip: kind tile + label + the primary id as CmCode. Null or empty code →
 *  label only. */
@Composable
internal fun CmWho(kind: CmKind, label: String, code: String?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        CmKindTile(kind)
        Column(verticalArrangement = Arrangement.Top) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = CmInk2)
            if (!code.isNullOrEmpty()) {
                Text(
                    cmCode(code),
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.W700,
                        letterSpacing = TIGHT.em,
                    ),
                    modifier = Modifier.semantics { contentDescription = code },
                )
            }
        }
    }
}

/** The screen's title as text: within two lines, long titles shrink in 1 sp steps down
 *  to 14 sp instead of truncating. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CmTitleText(title: String) {
    BasicText(
        title,
        style = MaterialTheme.typography.titleLarge.copy(
            color = CmInk,
            fontWeight = FontWeight.W700,
            letterSpacing = TIGHT.em,
        ),
        maxLines = 2,
        autoSize = TextAutoSize.StepBased(
            minFontSize = TITLE_MIN_SP.sp,
            maxFontSize = TITLE_MAX_SP.sp,
            stepSize = 1.sp,
        ),
    )
}

/** Muted section header between groups. */
@Composable
internal fun CmSection(title: String, subtitle: String? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceMd,
                end = Dimens.spaceMd,
                top = Dimens.spaceSm,
                bottom = Dimens.spaceXs,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // The title takes the remaining width, so the right-hand text keeps its natural size and a
        // long title wraps instead.
        Text(title, color = CmInk2, style = sectionStyle(), modifier = Modifier.weight(1f))
        if (subtitle != null) {
            Text(subtitle, color = CmInk2, style = sectionStyle().copy(fontWeight = FontWeight.W500))
        }
    }
}

/**
 * Composable because it reads MaterialTheme.
 */
@Composable
private fun sectionStyle() =
    MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600)

/** Rounded container of rows separated by dividers; [inset] widens the divider's start
 *  inset to line it up with the value column. */
@Composable
internal fun CmGroup(items: List<@Composable () -> Unit>, inset: Boolean = true) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, CmR12),
        verticalArrangement = Arrangement.Top,
    ) {
        // Dividers go only between rows, never above the first or below the last. An empty list
        // leaves an empty rounded surface.
        items.forEachIndexed { i, row ->
            if (i > 0) {
                HorizontalDivider(
                    color = WarehouseTokens.stockBorder,
                    modifier = Modifier.padding(
                        start = if (inset) PrimitiveTokens.spacing16 else Dimens.spaceMd,
                    ),
                )
            }
            row()
        }
    }
}

/** The target/completion hero: surface card with an optional accent frame when [hand]. */
@Composable
internal fun CmHeroCard(
    hand: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = CmR12
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, shape)
            .then(
                if (hand) {
                    // The border uses the same shape as the background, so the frame follows the
                    // rounded corners.
                    Modifier.border(BorderStroke(Dimens.rcvFrame, WarehouseTokens.stockAccentText), shape)
                } else {
                    Modifier
                },
            ),
        verticalArrangement = Arrangement.Top,
        content = content,
    )
}

/** The hero address: either the [text] or the [code] at headline size with a bold last
 *  segment, marked by [icon] (an address icon when none is given). Optional [hint] and
 *  [caption] (owner) lines follow; [onClick] makes the whole block clickable and adds a
 *  chevron. */
@Composable
internal fun CmAddressBlock(
    code: String?,
    icon: (@Composable () -> Unit)? = null,
    hint: String? = null,
    caption: String? = null,
    text: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // Height tracks content above a minimum tap-target height; content is centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .heightIn(min = PrimitiveTokens.spacing16)
            .padding(
                start = Dimens.spaceMd,
                end = Dimens.spaceXs,
                top = Dimens.spaceXs,
                bottom = PrimitiveTokens.spacing15,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            // The text wins over the code. When both are null, nothing is drawn in this slot, and
            // the hint and owner lines follow directly.
            if (text != null) {
                // The text takes the code's place, coloured as a status.
                Text(
                    text,
                    color = WarehouseTokens.stockAttentionInk,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.W700,
                        letterSpacing = TIGHT.em,
                    ),
                )
            } else if (code != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The given icon marks the block; without one the accent address icon does. The
                    // gap keeps it off the code.
                    if (icon != null) icon() else {
                        Icon(
                            imageVector = Icons.Outlined.LocationOn,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconInline),
                            tint = WarehouseTokens.stockAccentText,
                        )
                    }
                    Spacer(Modifier.width(PrimitiveTokens.spacing15))
                    Text(
                        cmCell(code),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontSize = ADDRESS_SP.sp,
                            lineHeight = ADDRESS_LH.sp,
                            fontWeight = FontWeight.W700,
                            letterSpacing = TIGHT.em,
                        ),
                        color = CmInk,
                    )
                }
            }
            if (hint != null) {
                Text(hint, color = CmInk2, style = MaterialTheme.typography.bodySmall)
            }
            if (caption != null) {
                CmOwner(caption)
            }
        }
        if (onClick != null) CmChevron(tint = CmInk2)
    }
}

/** Owning client as a quiet footnote: the client word, then the owner in bold ink. */
@Composable
internal fun CmOwner(owner: String) {
    Text(
        buildAnnotatedString {
            // The client word comes from resources; the owner is appended unchanged in bold ink.
            append(stringResource(R.string.wms_stock_word_client))
            append(' ')
            withStyle(SpanStyle(color = CmInk, fontWeight = FontWeight.W600)) { append(owner) }
        },
        color = CmInk2,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun CmChevron(tint: Color) {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(Dimens.iconInline),
        tint = tint,
    )
}

/** Muted warning micro-line: a small error glyph followed by the text. */
@Composable
internal fun CmWarnLabel(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing15),
    ) {
        Icon(
            imageVector = Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconSmall),
            tint = CmInk2,
        )
        Text(
            text,
            color = CmInk2,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W500),
        )
    }
}

/** Receiving chip on the attention container. */
@Composable
internal fun CmRcvTag() {
    Text(
        stringResource(R.string.wms_receiving_title),
        modifier = Modifier
            .background(WarehouseTokens.stockAttentionContainer, RoundedCornerShape(Dimens.radiusFull))
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxxs),
        color = WarehouseTokens.stockAttentionInk,
        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
    )
}

/** On-pallet row: tinted full-width clickable strip with the small pallet tile, the word
 *  at weight 500, the enlarged CmCode and a chevron. */
@Composable
internal fun CmOnPallet(code: String, onClick: () -> Unit) {
    // Modifier order sets the geometry. The outer padding comes before background, so the tint is
    // inset from the row edges. heightIn sits after that padding, so the minimum height applies to
    // the tinted strip. clickable follows background, so taps cover only the tint, and the last
    // padding is inside the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceXs)
            .padding(bottom = Dimens.spaceXxs)
            .heightIn(min = Dimens.rcvSlot)
            .background(cmKindPalletContainer, CmR10)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceXs, vertical = PrimitiveTokens.spacing15),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing25),
    ) {
        CmKindTile(CmKind.Pallet, small = true)
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = cmKindPallet, fontWeight = FontWeight.W500)) {
                    append(stringResource(R.string.cm_on_pallet_word))
                }
                append(' ')
                // The whole styled code, prefix and bold last token, is nested inside a 1.28 em
                // span, so it reads larger than the surrounding word.
                withStyle(SpanStyle(fontSize = PALLET_CODE_EM.em)) { append(cmCode(code)) }
            },
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
        )
        CmChevron(tint = cmKindPallet)
    }
}

/** Dividered row of big numbers, each with a word beneath it. */
@Composable
internal fun CmStats(stats: List<Pair<String, String>>) {
    // Hairline between the body above and the stats.
    HorizontalDivider(
        color = WarehouseTokens.stockBorder,
        modifier = Modifier.padding(start = Dimens.spaceMd),
    )
    // FlowRow moves stats onto further lines when they do not fit the width instead of squeezing
    // them.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceMd,
                end = Dimens.spaceMd,
                top = Dimens.spaceXs,
                bottom = PrimitiveTokens.spacing25,
            ),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing5 + Dimens.spaceXxxs),
        verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing15),
    ) {
        // The divider above is drawn even when the list is empty.
        stats.forEach { (number, word) ->
            Column(verticalArrangement = Arrangement.Top) {
                Text(
                    number,
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.W700,
                        letterSpacing = TIGHT.em,
                    ),
                    color = CmInk,
                )
                Text(
                    word,
                    style = MaterialTheme.typography.bodySmall,
                    color = CmInk2,
                )
            }
        }
    }
}

/** The 3-segment address legend; any other segment count gives none. */
@Composable
internal fun cmLegend(code: String?): String? {
    // A null or unparsable code gives null, and so does any address whose segment count is not
    // three. Segments are passed to the format string in address order.
    val parts = cellParts(code) ?: return null
    if (parts.size != LEGEND_PARTS) return null
    return stringResource(R.string.cm_legend, parts[0], parts[1], parts[2])
}

/** Vertical gap between screen blocks. */
@Composable
internal fun CmGap() {
    Spacer(Modifier.height(Dimens.spaceXs))
}
