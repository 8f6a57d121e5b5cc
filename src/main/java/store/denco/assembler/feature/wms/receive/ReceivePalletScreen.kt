package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import store.denco.assembler.ui.theme.Dimens
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.tnum
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.theme.rcvPlateTileNew
import store.denco.assembler.ui.theme.rcvPlateTileQueued
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.SyncAlt
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.ui.graphics.vector.ImageVector
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateHand
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateRepeat
import store.denco.assembler.ui.theme.stockMineContainer
import store.denco.assembler.ui.theme.stockMineInk
import store.denco.assembler.ui.theme.stockRed
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.motion.rememberMotionEnabled
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.HorizontalDivider
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvSurface2
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.CircleShape

private const val A10 = 0.1f
private const val A34 = 0.34f
private const val A62 = 0.62f
private const val A72 = 0.72f
private const val A86 = 0.86f
private const val COLOR_MS = 120
private const val NUM_RESERVE = 2.1f
const val PALLET_LIST_TAG = "rcvp-list"
const val PALLET_PANEL_TAG = "rcvp-panel"
const val PALLET_PLATE_TAG = "rcvp-plate"
const val PALLET_STATUS_TAG = "rcvp-status"
private const val SKELETONS = 3
private const val SKELETON_A = 0.7f
private const val SKELETON_B = 0.5f
private const val TAIL = 4
private const val WIDE_DP = 360
private val white = Color.White

/**
 * Fills the parent column's leftover height via weight(1f), so the box's maxHeight is a finite
 * bound that the list height below is measured against.
 */
@Composable
fun ColumnScope.ReceivePalletBody(
    state: ReceiveWorkUiState,
) {
    val pallet = state.pallet
    // Rows are rebuilt only when the pallet changes; a null pallet gives an empty list, which the
    // plate and list still receive.
    val list = remember(pallet) { pallet?.let { palletRows(it) } ?: emptyList() }
    // Holds the header's measured height in pixels; it starts at 0, so on the first pass the list
    // gets the whole maxHeight until onSizeChanged reports the header and recomposes.
    var headH by remember { mutableIntStateOf(0) }
    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
        // 一覧の高さは最低 rcvBoxList、上部の残り高さがそれより大きければ残り全部。
        val listH = maxOf(
            Dimens.rcvBoxList,
            maxHeight - with(LocalDensity.current) { headH.toDp() },
        )
        // Example: with maxHeight 600dp and a 200dp header the list gets 400dp; with a 550dp
        // header the 50dp remainder loses to rcvBoxList, so the content overflows and this column
        // scrolls.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                Modifier.onSizeChanged { headH = it.height },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PalletPlate(state, list)
                PalletStatus(state)
                // The packed value is passed only when a pallet exists; otherwise the header gets
                // null.
                ListHeader(if (pallet != null) state.packed else null)
            }
            PalletList(state, list, Modifier.height(listH))
        }
    }
}

/*
 * Draws the receiving screen's pallet plate: a caption row, a code row and a status line over a
 * fixed background, with tiles below when the layout is not compact. PalletPlate first decides
 * whether a box in hand should be shown instead of the pallet, and that one choice drives both
 * captions, where the code comes from and whether the count appears. plateCode then formats the
 * chosen code so its last four characters stand out.
 */

@Composable
private fun PalletPlate(state: ReceiveWorkUiState, rows: List<PalletRow>) {
    // Compact mode shrinks the code fonts in plateCode and hides the tiles; the flag is also
    // passed to PlateNumber and rowC.
    val compact = boxCompact()
    val pallet = state.pallet
    val held = state.held
    // A held box counts only while nothing holds it and the pallet is not yet placed.
    val item = if (held == null || state.holder != null || pallet != null && pallet.placed) null else held
    Column(
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.rcvPalletPlate)
            .background(rcvPlateIdle).testTag("rcvp-plate")
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvPalletPlatePadV),
    ) {
        val caption = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
        Row {
            // Both captions switch on item together, so the row never mixes box wording with
            // pallet wording.
            Text(
                stringResource(if (item != null) R.string.rcvp_box_in_hands else R.string.rcvb_own_pallet_word),
                modifier = Modifier.weight(1f),
                color = white.copy(alpha = 0.72f),
                style = caption,
            )
            Text(
                stringResource(if (item != null) R.string.rcvp_no_pallet else R.string.rcvp_count_caption),
                color = white.copy(alpha = 0.72f),
                style = caption,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(Dimens.rcvPalletCodeRow),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A box in hand wins over the pallet, its barcode going through huCode; otherwise the
            // pallet code is shown, and with neither the placeholder text below is shown.
            val code = item?.barcode?.let { huCode(it) } ?: pallet?.code
            if (code != null) {
                Text(
                    plateCode(code, compact),
                    modifier = Modifier.weight(1f),
                    color = white,
                    style = tnum(TextStyle(letterSpacing = (-0.02).em)),
                )
            } else {
                Text(
                    stringResource(R.string.rcvp_none),
                    modifier = Modifier.weight(1f),
                    color = white.copy(alpha = 0.62f),
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
                )
            }
            // The count is hidden while a box is in hand; with no pallet, PlateNumber gets null
            // instead of state.packed.
            if (item == null) {
                PlateNumber(if (pallet != null) state.packed else null, compact)
            }
        }
        Text(rowC(state, item, compact), color = white.copy(alpha = 0.86f), style = caption)
        if (!compact) {
            Tiles(pallet, rows)
        }
    }
}

/** Code with its last four characters set large and bold, the rest small and dimmed. */
private fun plateCode(code: String, compact: Boolean): AnnotatedString = buildAnnotatedString {
    // A code shorter than four characters leaves head empty and tail as the whole code; "AB12345"
    // splits into "AB1" and "2345".
    val (head, tail) = code.dropLast(4) to code.takeLast(4)
    withStyle(
        SpanStyle(
            color = white.copy(alpha = 0.62f),
            fontSize = if (compact) 14.sp else 16.sp,
            fontWeight = FontWeight.W400,
        ),
    ) {
        append(head)
    }
    // No colour is set here, so the tail takes the full white given by the caller's Text, and only
    // the head is dimmed.
    withStyle(SpanStyle(fontSize = if (compact) 24.sp else 32.sp, fontWeight = FontWeight.W700)) {
        append(tail)
    }
}

/*
 * Renders the pallet header pieces of the receive screen: a large plate number, an annotated
 * status line and a strip of row tiles. PlateNumber sizes its text from the compact flag and the
 * screen width. rowC reads state.pallet and the held item, resolving all strings first and then
 * choosing one main phrase plus an optional amber queued suffix. Tiles draws one box per numbered
 * PalletRow, or a single faint placeholder box when there is nothing to show.
 */

// The plate number: white tnum W700, sized to its container (compact = 36sp).
@Composable
private fun PlateNumber(n: Int?, compact: Boolean) {
    // Screen width is read only in the non-compact case: at least 360dp gives 56sp, narrower
    // screens 48sp.
    val config = LocalConfiguration.current
    // A null number shows a dash so the plate never renders blank.
    val text = n?.toString() ?: "—"
    val fontSize = if (compact) 36.sp else if (config.screenWidthDp >= 360) 56.sp else 48.sp
    val density = LocalDensity.current
    // Minimum width keeps the plate from shrinking for short numbers.
    val minWidth = with(density) { (fontSize * 2.1f).toDp() }
    // End alignment with the minimum width keeps short numbers flush right inside a fixed-size
    // plate; Trim.Both with lineHeight equal to fontSize removes extra vertical padding around the
    // digits.
    Text(
        text = text,
        modifier = Modifier
            .wrapContentHeight(unbounded = true)
            .widthIn(min = minWidth)
            .semantics { contentDescription = n?.toString() ?: "" },
        style = tnum(
            TextStyle(
                fontSize = fontSize,
                fontWeight = FontWeight.W700,
                letterSpacing = (-0.03).em,
                lineHeight = fontSize,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            )
        ),
        textAlign = TextAlign.End,
        color = white,
    )
}

/**
 * Returns the status line as styled text; the caller decides where it is shown.
 */
@Composable
private fun rowC(state: ReceiveWorkUiState, held: HeldItem?, compact: Boolean): AnnotatedString {
    val pallet = state.pallet
    // With no pallet, queued is 0, so the queued suffix below is skipped.
    val queued = pallet?.queued ?: 0
    val boxes = pallet?.location?.let { addressWords(it) }
    // Formatted with an empty argument so the address can be appended after it in its own bold
    // white span.
    val title = stringResource(R.string.rcvp_at_address, "")
    val notPlaced = stringResource(R.string.rcvp_not_placed)
    val none = stringResource(R.string.rcvp_none_hint)
    val queuedLabel = stringResource(R.string.rcvp_queued, queued)
    // Every string is resolved here because the buildAnnotatedString builder is not composable and
    // cannot call stringResource.
    val linesCount = if (held != null) {
        ruPluralStringResource(R.plurals.units_pieces, held.qty, held.qty)
    } else {
        ""
    }

    return buildAnnotatedString {
        // The first matching case wins: a held item beats everything, then a missing pallet, then
        // compact with queued rows, where the main part stays empty so the amber label stands
        // alone.
        when {
            held != null -> append(linesCount)
            pallet == null -> append(none)
            queued > 0 && compact -> {}
            boxes != null -> {
                append(title)
                withStyle(SpanStyle(fontWeight = FontWeight.W700, color = white)) { append(boxes) }
            }
            else -> append(notPlaced)
        }
        // Outside compact mode the queued label follows the main phrase after a " · " separator;
        // in compact mode no separator is added.
        if (queued > 0) {
            if (!compact) append(" · ")
            withStyle(SpanStyle(fontWeight = FontWeight.W600, color = rcvPlateTileQueued)) {
                append(queuedLabel)
            }
        }
    }
}

// A row of small tiles, one per numbered pallet row, drawn newest-last; queued rows are amber and
// the first row still being filled on an unplaced pallet is highlighted.
@Composable
private fun Tiles(card: PalletCard?, rows: List<PalletRow>) {
    // Only rows with a number get a tile.
    val tinyTiles = rows.filter { it.n != null }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceXxs)
            .height(Dimens.rcvPalletTileH),
    ) {
        // Also guarantees tinyTiles is non-empty before the division below.
        if (card == null || tinyTiles.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.rcvPalletTileH)
                    .clip(RoundedCornerShape(Dimens.rcvPalletTileRadius))
                    .background(white.copy(alpha = 0.1f)),
            )
            // Leaves the content lambda early so only the placeholder is drawn.
            return@BoxWithConstraints
        }
        val stripWidth = maxWidth
        val tileSize = Dimens.rcvPalletTileW
        val size = tileSize
        val flex = Dimens.rcvPalletTileGap

        // Tiles share the available width evenly; a cap, not a stretch — never wider than the tile size.
        val sq = minOf(size, (stripWidth - flex * (tinyTiles.size - 1)) / tinyTiles.size)
        Row(horizontalArrangement = Arrangement.spacedBy(flex)) {
            // Reversed, so the first row in the list is drawn rightmost.
            tinyTiles.asReversed().forEach { t ->
                val bg = when {
                    t.mine?.mark == BoxMark.QUEUED -> rcvPlateTileQueued
                    // An identity check against the first list element highlights only that tile,
                    // and only when it has a mine entry that is not queued.
                    t === tinyTiles.first() && t.mine != null && !card.placed -> rcvPlateTileNew
                    else -> white.copy(alpha = 0.34f)
                }
                Box(
                    modifier = Modifier
                        .width(sq)
                        .height(Dimens.rcvPalletTileH)
                        .clip(RoundedCornerShape(Dimens.rcvPalletTileRadius))
                        .background(bg),
                )
            }
        }
    }
}

/*
 * Turns the receiving screen's UI state into one status banner (a Band) for the pallet receiving
 * flow. band() checks the state in a fixed priority order: first an open other-pallet question,
 * then errors, the repeat note, placement progress, a held box with no holder and a load failure,
 * and last the idle prompts. Which idle prompt shows depends on whether there is a pallet, how
 * many boxes are packed and whether it has a location. bandLoud builds white-on-colour banners for
 * events, and bandIdle builds neutral white banners for routine prompts. band reads string
 * resources, so it can only run inside composition.
 */

/**
 * Баннер текущего состояния приёмки паллеты: цвет, иконка, крупная строка и (опц.) подробность.
 * Если открыт вопрос [OnOtherPallet], баннер показывает, где уже лежит короб.
 */
@Composable
private fun band(state: ReceiveWorkUiState): Band {
    val pallet = state.pallet
    val question = state.question
    // A safe cast, so any other question type yields null here and falls through to the later
    // branches.
    val otherPallet = question as? OnOtherPallet
    val error = state.error
    // The first matching branch wins, so order decides what the operator sees: a stopping error
    // hides the placed and placing banners, and a held box hides a load failure.
    return when {
        // If palletCode is null, the text gets an empty code. The detail joins the box's short
        // code and, when a location exists, its address words with " · ", then appends ". " and
        // the nothing-done sentence.
        otherPallet != null -> bandLoud(
            color = rcvPlateElsewhere,
            icon = Icons.AutoMirrored.Outlined.HelpOutline,
            text = stringResource(R.string.rcvp_s_other, otherPallet.palletCode?.let(::shortHu).orEmpty()),
            detail = listOfNotNull(
                shortHu(huCode(otherPallet.box.barcode)),
                otherPallet.location?.let { stringResource(R.string.rcvp_s_other_at, addressWords(it)) },
            ).joinToString(" · ") + ". " + stringResource(R.string.rcvp_s_nothing),
        )
        // Ошибка с остановкой — громкий баннер; иначе мягкое предупреждение.
        error != null && state.stop -> bandLoud(rcvPlateError, Icons.Outlined.ErrorOutline, error)
        // A non-stopping error uses the attention container and ink colours instead of white on
        // colour.
        error != null -> Band(
            WarehouseTokens.stockAttentionContainer,
            WarehouseTokens.stockAttentionInk,
            Icons.Outlined.WarningAmber,
            WarehouseTokens.stockAttentionInk,
            error,
        )
        state.palletNote is PalletNote.Repeat -> bandLoud(
            rcvPlateRepeat,
            Icons.Outlined.SyncAlt,
            stringResource(R.string.rcv_unit_on_pallet, shortHu((state.palletNote as PalletNote.Repeat).code)),
            stringResource(R.string.rcvp_s_repeat_detail),
        )
        // Checked before placing, so a pallet flagged as both shows the placed banner.
        // state.packed is passed as both the plural quantity and the format argument.
        pallet?.placed == true -> bandLoud(
            rcvPlateOk,
            Icons.Outlined.Check,
            stringResource(R.string.rcvp_s_placed, codeTail(pallet.code), ruPluralStringResource(R.plurals.cm_boxes, state.packed, state.packed), pallet.location?.let(::addressWords).orEmpty()),
            stringResource(R.string.rcvp_s_placed_detail),
        )
        pallet?.placing == true -> bandLoud(rcvPlateHand, Icons.Outlined.Place, stringResource(R.string.rcvp_s_place))
        state.held != null && state.holder == null -> bandLoud(
            rcvPlateHand,
            Icons.Outlined.Inventory2,
            stringResource(R.string.rcvp_s_box_hand),
            stringResource(R.string.rcvp_s_box_hand_detail),
        )
        pallet?.failed == true -> bandLoud(
            rcvPlateError,
            Icons.Outlined.CloudOff,
            stringResource(R.string.rcvp_s_loaderr),
            stringResource(R.string.rcvp_s_loaderr_detail),
        )
        // pallet is a local val, so each later branch smart-casts it to non-null. The idle prompts
        // then step through scan pallet, scan boxes, next and located.
        pallet == null -> bandIdle(stringResource(R.string.rcvp_s_scan_pallet))
        state.packed == 0 -> bandIdle(stringResource(R.string.rcvp_s_scan_boxes))
        pallet.location == null -> bandIdle(stringResource(R.string.rcvp_s_next))
        else -> bandIdle(stringResource(R.string.rcvp_s_located))
    }
}

/**
 * The ink and the icon tint are both white, and detail is null unless given.
 */
private fun bandLoud(
    color: Color,
    icon: ImageVector,
    text: String,
    detail: String? = null,
) = Band(color, white, icon, white, text, detail)

/**
 * Neutral white container with the scan-frame icon, and no detail argument.
 */
private fun bandIdle(text: String) = Band(
    bg = white,
    ink = WarehouseTokens.stockInk,
    icon = Icons.Outlined.CropFree,
    tint = WarehouseTokens.stockAccentText,
    title = text,
)


/**
 * Pinned `PalletStatus` band: its minimum height switches to the narrow
 * variant below `Dimens.stockNarrow`, it is announced as a polite live
 * region, and its background fades linearly over 120 ms when motion is on.
 */
@Composable
private fun PalletStatus(state: ReceiveWorkUiState) {
    // `band` supplies `bg`, `icon`, `tint`, `title`, `ink` and an optional `detail`, and
    // everything below reads from it.
    val band = band(state)
    // `animateColorAsState` fades from the previous band colour to the new one. With motion off
    // the duration is 0, so the colour switches at once.
    val bg by animateColorAsState(
        targetValue = band.bg,
        animationSpec = tween(durationMillis = if (rememberMotionEnabled()) 120 else 0, easing = LinearEasing),
        label = "rcvp-status",
    )
    // Compares the device screen width, not the width of this composable, against
    // `Dimens.stockNarrow`.
    val narrow = LocalConfiguration.current.screenWidthDp.dp < Dimens.stockNarrow
    // `background` comes before `padding`, so the colour fills the padded area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (narrow) Dimens.rcvPalletStatusNarrow else Dimens.rcvPalletStatus)
            .background(bg)
            .testTag("rcvp-status")
            .semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null `contentDescription` because the merged semantics already expose the
        // title and detail text.
        Icon(
            imageVector = band.icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIcon),
            tint = band.tint,
        )
        Column(
            Modifier.weight(1f),
        ) {
            Text(
                band.title,
                color = band.ink,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp),
            )
            // With a null `detail` the band shows only the title line.
            band.detail?.let {
                Text(it, color = band.ink, style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp))
            }
        }
    }
}

/**
 * "On pallet · N" header on page ground: 14/20 secondary ink with tabular
 * figures, N set in W600 ink inside its AnnotatedString span; the trailing
 * fresh-top label uses the same 14/20 secondary ink.
 */
@Composable
private fun ListHeader(count: Int?) {
    // `body` is shared by both texts; only the label adds `tnum()`.
    val body = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    // The `stockGround` background is applied before the padding, so it covers the full header
    // height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletHeader)
            .background(WarehouseTokens.stockGround)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvPalletHeaderPadV),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For count = 12 the text reads the `rcvp_on_pallet` string, then " · 12". Only "12" gets
        // the span's W600 `stockInk`; the rest takes the Text's `stockInkSecondary`.
        val label = buildAnnotatedString {
            append(stringResource(R.string.rcvp_on_pallet))
            if (count != null) {
                append(" \u00b7 ")
                withStyle(SpanStyle(fontWeight = FontWeight.W600, color = WarehouseTokens.stockInk)) {
                    append(count.toString())
                }
            }
        }
        // `weight(1f)` lets the label take the free width and pushes the fresh-top label to the
        // row's end.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = body.tnum(),
            color = WarehouseTokens.stockInkSecondary,
        )
        Text(
            stringResource(R.string.rcvp_fresh_top),
            style = body,
            color = WarehouseTokens.stockInkSecondary,
        )
    }
}

/*
 * Renders the pallet list of the receive screen: a lazy list of rows, a three-line loading
 * skeleton, or a text placeholder followed by one skeleton line. Three effects share one
 * LazyListState. One returns to the top when the first row's code changes, one returns to the top
 * when the pallet becomes placed, and one animates to the row named by a repeat note. Row content
 * comes from palletListContent.
 */

@Composable
private fun PalletList(state: ReceiveWorkUiState, list: List<PalletRow>, modifier: Modifier) {
    val pallet = state.pallet
    val listState = rememberLazyListState()

    // Когда меняется первая строка, возвращаемся к началу списка,
    // если пользователь не ушел дальше первых двух строк.
    val firstPalletCode = list.firstOrNull()?.code
    LaunchedEffect(firstPalletCode) {
        // Index 0 or 1 counts as near the top, so a user scrolled to index 5 keeps their position
        // when the list changes.
        if (listState.firstVisibleItemIndex <= 1) {
            listState.scrollToItem(0)
        }
    }

    val pendingPalletCode =
        (state.palletNote as? PalletNote.Repeat)?.code
    // A null pallet counts as not placed.
    val placed = pallet != null && pallet.placed

    // После размещения паллеты показываем начало списка.
    LaunchedEffect(placed) {
        if (placed) {
            listState.scrollToItem(0)
        }
    }

    // Для повторной попытки прокручиваем к паллете, если она вне видимой области.
    LaunchedEffect(state.palletNote) {
        // The effect is keyed only on palletNote, so a change to the list alone does not rerun it.
        // When the note is not a Repeat, the code is null and only a row with a null code could
        // match.
        val palletIdx = list.indexOfFirst { it.code == pendingPalletCode }
        if (palletIdx < 0) return@LaunchedEffect
        val visibleNow = listState.layoutInfo.visibleItemsInfo.any { it.index == palletIdx }
        if (!visibleNow) {
            listState.animateScrollToItem(palletIdx)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(white)
            .testTag("rcvp-list"),
    ) {
        // The placeholder is null for the list, 0 for the skeleton, or a string resource id. For
        // example, an empty list with a pallet that has not failed and null boxes gives 0. A
        // failed pallet shows the offline text even when boxes is null.
        val placeholder = when {
            list.isNotEmpty() -> null
            pallet == null -> R.string.rcvp_empty_none
            else -> {
                if (pallet.failed) {
                    R.string.rcvp_list_offline
                } else if (pallet.boxes == null) {
                    0 // будет skeleton
                } else {
                    R.string.rcvp_empty_zero
                }
            }
        }
        // Android never gives a valid resource id the value 0, so 0 cannot collide with a string
        // id.
        when (placeholder) {
            null -> LazyColumn(state = listState) {
                palletListLazyColumn(
                    showSummary = placed,
                    pallets = list,
                    summary = pallet,
                    state = state,
                    headerTitle = pendingPalletCode.orEmpty(),
                )
            }

            0 -> Column {
                repeat(3) {
                    SkeletonLine()
                }
            }

            else -> Column {
                Text(
                    stringResource(placeholder),
                    modifier = Modifier.padding(Dimens.spaceMd),
                    color = WarehouseTokens.stockInkSecondary,
                    style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
                )
                SkeletonLine()
            }
        }
    }
}

/*
 * Builds the pallet list for the receive screen as lazy-list entries, with an optional success
 * summary row above the pallet rows. The palletListLazyColumn extension adds the summary item
 * first and then one keyed item per pallet, passing the same showSummary flag and header title
 * down to each row. Summary renders the check icon and a sentence made from the summary location
 * and the packed count, with the address part set in bold.
 */
// This part of the screen file holds the pallet list entries and the summary card
// shown at its top.

private fun LazyListScope.palletListLazyColumn(
    showSummary: Boolean,
    pallets: List<PalletRow>,
    summary: PalletCard?,
    state: ReceiveWorkUiState,
    headerTitle: String,
) {
    // When showSummary is true, summary must be non-null, or the !! throws while the item is
    // composed.
    if (showSummary) {
        item(key = "summary") { Summary(summary!!, state.packed) }
    }
    // Keys must be unique across the whole list, so no two pallets may share a code, and no code
    // may equal the "summary" key, or the lazy list throws.
    items(
        items = pallets,
        key = { it.code },
    ) { row ->
        PalletBoxRow(
            row = row,
            fresh = row === pallets.first() && !showSummary,
            attention = row.code == headerTitle,
        )
    }
}

@Composable
private fun Summary(summary: PalletCard, packed: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletSummary)
            .background(WarehouseTokens.stockSuccessContainer)
            .padding(horizontal = Dimens.spaceMd),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Check,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIconSmall),
            tint = WarehouseTokens.stockSuccessInk,
        )
        // A null location gives an empty string, which later turns off the bold span.
        val addrTitle = summary.location?.let(::addressWords).orEmpty()
        val summaryTail = ruPluralStringResource(R.plurals.cm_boxes, packed, packed)
        val placedRow = stringResource(R.string.rcvp_placed_row, addrTitle, summaryTail)
        Text(
            text = buildAnnotatedString {
                append(placedRow)
                if (addrTitle.isNotEmpty()) {
                    // indexOf finds the first match, so for "Placed at A 1, 3 boxes" with address
                    // "A 1" the bold span covers characters 10 to 13. If the address is not found,
                    // -1 skips the styling.
                    val start = placedRow.indexOf(addrTitle)
                    if (start >= 0) {
                        // Bold the address inside the placed-row sentence
                        addStyle(
                            SpanStyle(fontWeight = FontWeight.W700),
                            start,
                            start + addrTitle.length,
                        )
                    }
                }
            },
            color = WarehouseTokens.stockSuccessInk,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}

/*
 * Draws one row of a pallet's box list: a number badge, the box code with its last four characters
 * emphasised, and a wrapping line of details. The composable keeps no state of its own and draws
 * only from the PalletRow and the two flags passed in. The attention flag colours the whole row
 * background. The number badge turns to success colours only when the row is fresh and carries an
 * accepted mark of its own.
 */
/**
 * Background for rows not flagged for attention.
 */

// One pallet box row: its number, its code and a wrapping tag line.
@Composable
internal fun PalletBoxRow(row: PalletRow, fresh: Boolean, attention: Boolean) {
    // Read once into a local so every null check below sees the same value and can smart-cast it.
    val mine = row.mine
    // For example, a fresh row whose own mark is unset (still sending), QUEUED or REJECTED stays
    // untinted, and so does a non-fresh row with any mark.
    val succeeded = fresh && mine != null &&
        mine.mark != null && mine.mark != BoxMark.QUEUED && mine.mark != BoxMark.REJECTED
    // The background sits on the outer column, so it covers both the content row and the divider.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // Attention takes the whole row, independent of the success tint on the badge.
                    attention -> WarehouseTokens.stockAttentionContainer
                    else -> white
                }
            )
    ) {
        // The minimum height keeps short rows uniform, and the row grows when the tag line wraps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.rcvPalletRow)
                .padding(
                    start = Dimens.spaceSm, end = Dimens.spaceMd,
                    top = Dimens.rcvPalletRowPadV, bottom = Dimens.rcvPalletRowPadV
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Row number box, tinted only on success
            Box(
                modifier = Modifier
                    .size(Dimens.rcvPalletNum)
                    .clip(RoundedCornerShape(Dimens.rcvPalletNumRadius))
                    .background(
                        if (succeeded) WarehouseTokens.stockSuccessContainer
                        else rcvSurface2
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A null number leaves the badge empty but still drawn.
                Text(
                    text = row.n?.toString().orEmpty(),
                    style = tnum(
                        TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    ),
                    color = if (succeeded) WarehouseTokens.stockSuccessInk
                    else WarehouseTokens.stockInkSecondary,
                )
            }
            // Weight 1 gives the code and tags all width left after the number badge.
            Column(modifier = Modifier.weight(1f)) {
                // The last four characters stay big and bold
                val code = buildAnnotatedString {
                    // For a code shorter than four characters, dropLast returns an empty string
                    // and takeLast returns the whole code, so it is all bold. "123456789" splits
                    // into "12345" and "6789".
                    withStyle(
                        SpanStyle(color = rcvInkSecondary, fontSize = 16.sp,
                            fontWeight = FontWeight.Normal)
                    ) { append(row.code.dropLast(4)) }
                    withStyle(
                        SpanStyle(color = WarehouseTokens.stockInk, fontSize = 20.sp,
                            fontWeight = FontWeight.Bold)
                    ) { append(row.code.takeLast(4)) }
                }
                // The fixed line height keeps the mixed 16 sp and 20 sp spans on one steady
                // baseline.
                Text(text = code, style = tnum(TextStyle(lineHeight = 24.sp)))
                // One style is shared by every detail, so all of them match in size.
                val textStyle = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp))
                // Quantity and own-box details in a wrapping row
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceXxs + Dimens.spaceXxxs
                    ),
                    content = { PalletBoxRowDetails(row, textStyle, mine) },
                )
            }
        }
        // Drawn inside the column on the same background, inset from the start by
        // Dimens.rcvPalletRow.
        HorizontalDivider(
            modifier = Modifier.padding(start = Dimens.rcvPalletRow),
            color = WarehouseTokens.stockBorder,
        )
    }
}

/*
 * Draws two pieces of a pallet receiving list: the text details for one box row, and a grey
 * placeholder row. PalletBoxRowDetails always shows the box quantity. When the box is the user's
 * own, it adds a label, the time and a send-status line taken from PalletMine. SkeletonLine uses
 * the same rcvPallet dimensions to draw a number square and two bars in the spotlight colour.
 */
// Flow row content of a pallet's box row: quantity, and for the user's own box its time and send status.
@Composable
private fun FlowRowScope.PalletBoxRowDetails(row: PalletRow, style: TextStyle, mine: PalletMine?) {
    // row.qty is passed twice, once as the count and once as a format argument, the same shape as
    // Compose's pluralStringResource.
    Text(ruPluralStringResource(R.plurals.units_pieces, row.qty, row.qty), color = WarehouseTokens.stockInkSecondary, style = style)
    // A null mine means the box is not the user's, so only the quantity is shown.
    if (mine != null) {
        Text(stringResource(R.string.rcv_q_box_by_you), color = WarehouseTokens.stockInk, style = style.copy(fontWeight = FontWeight.W700))
        Text(mine.at.hhmm(), color = WarehouseTokens.stockInkSecondary, style = style)
        // The when covers every BoxMark plus null, so each state of mine.mark maps to at most one
        // label.
        when (mine.mark) {
            BoxMark.QUEUED -> Text(stringResource(R.string.stk_not_sent), color = WarehouseTokens.stockQueuedInk, style = style.copy(fontWeight = FontWeight.W600))
            BoxMark.REJECTED -> Text(stringResource(R.string.stk_not_written), color = WarehouseTokens.stockErrorInk, style = style.copy(fontWeight = FontWeight.W600))
            // A fresh box shows no status label.
            BoxMark.FRESH -> {}
            // A null mark gets the neutral "sending" label, which is kept apart from the coloured
            // QUEUED and REJECTED labels.
            null -> Text(stringResource(R.string.rcvp_sending), color = WarehouseTokens.stockInkSecondary, style = style)
        }
    }
}

@Composable
private fun SkeletonLine() {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletRow)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.rcvPalletRowPadV),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(Dimens.rcvPalletNum)
                .clip(RoundedCornerShape(Dimens.rcvPalletNumRadius))
                .background(WarehouseTokens.stockSpotlight),
        )
        // weight(1f) gives the bars all the width left after the square and the spacing.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // CircleShape clipping rounds the bar ends, and the 0.7 and 0.5 width fractions make
            // the two bars different lengths.
            Box(
                Modifier
                    .fillMaxWidth(0.7f)
                    .height(Dimens.spaceSm)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight),
            )
            Box(
                Modifier
                    .fillMaxWidth(0.5f)
                    .height(Dimens.spaceSm)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight),
            )
        }
    }
}

/*
 * Renders the bottom action strip of the receive-work screen, choosing its buttons from a
 * ReceiveWorkUiState and sending each tap to a ReceiveWorkViewModel method. The choice follows a
 * fixed priority: a pending other-pallet question first, then a stopping error, then an active
 * placement, and otherwise a retry or mismatch button next to the pallet-done button. The compact
 * layout flag from boxCompact() trims the row by hiding the key square and the mismatch hint.
 */

/** White pallet panel with the pallet/box action buttons. */
@Composable
fun PalletPanel(
    state: ReceiveWorkUiState,
    viewModel: ReceiveWorkViewModel,
    onKey: () -> Unit,
) {
    val question = state.question
    // The safe cast gives null for every other question type, so only an OnOtherPallet question
    // brings up the move/keep pair.
    val onOtherPallet = question as? OnOtherPallet
    val pallet = state.pallet
    val boxCompact = boxCompact()
    // The last saved operation isn't placed on the pallet.
    val palletMismatch = pallet?.operationId != null && !pallet.placed
    Column(
        modifier = Modifier.fillMaxWidth().testTag("rcvp-panel")
            .background(white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        Row(
            modifier = Modifier.fillMaxWidth()
                .heightIn(min = Dimens.rcvBoxPanel)
                .padding(Dimens.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The key square brings back hand-typing; in the compact layout it is hidden
            // while a pallet question or the mismatch button is shown.
            if (!(boxCompact && (onOtherPallet != null || palletMismatch))) {
                KeySquare(onKey)
            }
            when {
                // Branches are tested top to bottom and the first true one wins, so a pending
                // other-pallet question shows move/keep even while a stopping error is set.
                onOtherPallet != null -> {
                    // Move the box to this pallet, or keep it on the other one.
                    PanelButton(
                        label = stringResource(R.string.rcvp_move),
                        sub = null,
                        primary = false,
                        onClick = { viewModel.moveToThisPallet() },
                    )
                    // Keeping the box on the other pallet uses the primary styling, unlike the move
                    // button.
                    PanelButton(
                        label = stringResource(R.string.rcvp_keep),
                        sub = null,
                        primary = true,
                        onClick = { viewModel.keepOnOtherPallet() },
                    )
                }
                // An error alone, without stop, falls through to the later branches; only both
                // together replace the row with a single OK that clears the error.
                state.error != null && state.stop -> PanelButton(
                    label = stringResource(R.string.wms_stock_action_ok),
                    sub = null,
                    primary = true,
                    onClick = { viewModel.clearError() },
                )
                // While a placement is running, adding boxes is the only action, so the
                // pallet-done button is not shown.
                pallet != null && pallet.placing -> PanelButton(
                    label = stringResource(R.string.cm_action_add_boxes),
                    sub = null,
                    primary = false,
                    onClick = { viewModel.palletAddMore() },
                )
                else -> {
                    // Retry outranks the mismatch button: with failed true, placed false and an
                    // operationId set, both conditions hold, but only retry appears. Once placed
                    // is true, neither button is shown.
                    if (pallet != null && pallet.failed && !pallet.placed) PanelButton(
                        label = stringResource(R.string.action_retry),
                        sub = null,
                        primary = false,
                        onClick = { viewModel.loadPallet() },
                    )
                    else if (palletMismatch) PanelButton(
                        label = stringResource(R.string.rcvb_pallet_mismatch),
                        // The hint is hidden in the compact layout.
                        sub = stringResource(R.string.rcvb_pallet_mismatch_sub).takeUnless { boxCompact },
                        primary = false,
                        // Undo the pallet accept.
                        onClick = { viewModel.undoPalletAccept() },
                    )
                    // Ends work on the current pallet; enabled once a holder is set and boxes are packed.
                    PanelButton(
                        label = stringResource(R.string.rcv_pallet_done),
                        sub = null,
                        primary = true,
                        onClick = { viewModel.palletDone() },
                        enabled = state.holder != null && state.packed > 0,
                    )
                }
            }
        }
    }
}
