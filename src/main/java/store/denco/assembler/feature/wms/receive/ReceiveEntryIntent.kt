/*
 * Builds the receive entry screen. SelectIntentContent shows a fixed white header with the
 * quantity counter and the client-box summary, then a scrolling list of entry actions, all drawn
 * from one ReceiveEntryViewModel.UiState. Progress comes from state.detail lines and
 * state.selectedReceipt, while state.intentWarn and state.detailError set the hint strip's
 * colours, message and retry button. Tappable rows report through callbacks: PUT and BOX pass a
 * string code, PALLET and UNPACK pass null, and the KIZ, my-actions and retry rows call their own
 * lambdas. Apart from a remembered scroll position, the composables hold no state, so each
 * recomposition redraws everything from the state it is given.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import store.denco.assembler.ui.theme.wmsIntentBoxes
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Surface
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.TableRows
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateIdleGradientTop
import store.denco.assembler.ui.theme.rcvPlateSubInk
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Font scale threshold used by SelectIntentContent; the comparison is inclusive, so a scale of 1.3
 * counts as large and 1.15 does not.
 */
private const val LARGE_FONT = 1.25f
private const val SEGMENTS_MAX = 24

/** Подзаголовок приёмки: номер и дата; на узком экране номер усекается до хвоста. */
@Composable
internal fun intentSubtitle(number: String, date: String): String {
    // Screens narrower than 340 dp count as narrow. On those the number is passed through
    // codeTail. Elsewhere each '-' becomes U+2011, a non-breaking hyphen, so the number never
    // wraps at its dashes.
    val narrow = LocalConfiguration.current.screenWidthDp < 340
    val num = if (narrow) codeTail(number) else number.replace('-', '\u2011')
    // The number and the date are both format arguments of rcv_entry_sub, so their order and the
    // words around them come from that resource.
    return stringResource(R.string.rcv_entry_sub, num, date)
}

/* ───── интент-лист: прокручиваемый список режимов приёмки ───── */

@Composable
internal fun SelectIntentContent(
    state: ReceiveEntryViewModel.UiState,
    onSelectIntent: (ReceiveMode, String?) -> Unit = { _, _ -> },
    onMyActions: () -> Unit = {},
    onRetry: () -> Unit = {},
    /** > 0 — показывается строка проверки КИЗ. */
    kizLines: Int = 0,
    onKizCheck: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // При крупном шрифте мета-строка клиентских коробов в шапке не показывается.
    val largeFont = LocalDensity.current.fontScale >= LARGE_FONT
    // noBoxes is true only when a receipt is selected and its boxesTotal is exactly 0. With no
    // selected receipt the comparison is null == 0, which is false, so the by-client row still
    // shows.
    val noBoxes = state.selectedReceipt?.boxesTotal == 0
    // The outer column holds a white header, a divider and then the list. Because weight(1f) is on
    // the list, the list takes the remaining height and scrolls while the header stays fixed.
    Column(modifier.background(WarehouseTokens.stockGround)) {
        Column(
            Modifier.fillMaxWidth().background(Color.White)
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // The large-font flag is passed in as boxMode. At a font scale of 1.25 or more the
            // counter therefore drops its right-hand remaining or articles label, unless the order
            // has no lines.
            EntryCounter(state, largeFont)
            if (!largeFont) ClientBoxesMeta(state)
        }
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        // The scroll column centres its children. The inner column below caps the main actions at
        // rcvPalletColumn width, while OtherModes sits outside that cap and fills the full width.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(Modifier.widthIn(max = Dimens.rcvPalletColumn)) {
                // The hint strip comes first, so warnings and load errors appear directly above
                // the PUT card they relate to.
                ScanHintRow(state, onRetry)
                // Both callbacks pick PUT mode. The first passes an empty string, and the
                // second passes the pin it receives.
                PutPlate(state.continueIn, { onSelectIntent(ReceiveMode.PUT, "") }) { pin ->
                    onSelectIntent(ReceiveMode.PUT, pin)
                }
                // The by-client row selects BOX mode with an empty string as its code. The row is
                // left out when the selected receipt reports zero boxes.
                if (!noBoxes) ByClientRow { onSelectIntent(ReceiveMode.BOX, "") }
                // The KIZ check row appears only for a positive kizLines. Its tap goes to
                // onKizCheck, not onSelectIntent, so it selects no ReceiveMode.
                if (kizLines > 0) {
                    Column(Modifier.fillMaxWidth().background(Color.White)) {
                        ModeRow(
                            Icons.Outlined.QrCodeScanner,
                            cmKindPalletContainer,
                            cmKindPallet,
                            R.string.kiz_entry_title,
                            R.string.kiz_entry_sub,
                            onKizCheck,
                        )
                        HorizontalDivider(color = WarehouseTokens.stockBorder)
                    }
                }
            }
            // myActionsCount from the state feeds the my-actions row. The PALLET and UNPACK rows
            // in this block report their modes with a null code.
            OtherModes(state.myActionsCount, onSelectIntent, onMyActions)
        }
    }
}

private fun selectIntentNoop1(mode: ReceiveMode, t: String?) {}
private fun selectIntentNoop2() {}
private fun selectIntentNoop3() {}
private fun selectIntentNoop4() {}

/** Режим PUT без кода. */
private fun selectPutMode(onDraftChange: (ReceiveMode, String?) -> Unit) {
    onDraftChange(ReceiveMode.PUT, null)
}

/** Режим PUT с переданным кодом. */
private fun selectPutCode(
    onDraftChange: (ReceiveMode, String?) -> Unit,
    code: String,
) {
    onDraftChange(ReceiveMode.PUT, code)
}

/** Режим BOX без кода. */
private fun selectBoxMode(onDraftChange: (ReceiveMode, String?) -> Unit) {
    onDraftChange(ReceiveMode.BOX, null)
}

/**
 * Shows receive progress in three parts: a large received total, an "of N" or "accepted" caption
 * with an optional right-hand label, and a segment bar below. received is the sum of receivedQty
 * over the detail lines and stays null until detail loads, which shows a dash. expected is the
 * receipt's expectedQty, treated as unknown when it is 0 or less.
 */
@Composable
private fun EntryCounter(state: ReceiveEntryViewModel.UiState, boxMode: Boolean) {
    val lines = state.detail?.lines
    val received = lines?.sumOf { it.receivedQty }
    val expected = state.selectedReceipt?.expectedQty?.takeIf { it > 0 }
    // noLines separates a loaded detail with an empty line list from a detail not yet loaded,
    // where lines is null. lined counts lines with any received quantity and falls back to 0
    // before detail loads.
    val noLines = lines != null && lines.isEmpty()
    val lined = lines?.count { it.receivedQty > 0 } ?: 0

    // === Крупная цифра итога ===
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = received?.let(::fmtQty) ?: "—",
            color = WarehouseTokens.stockInk,
            fontSize = 28.sp,
            fontWeight = FontWeight.W700,
            lineHeight = 32.sp,
        )
        // The "of N pcs" caption needs both a known expected total and loaded lines. If either is
        // missing, the generic accepted caption is shown instead.
        Text(
            text = if (expected != null && received != null) {
                stringResource(R.string.rcv_entry_of_pcs, fmtQty(expected))
            } else {
                stringResource(R.string.rcv_entry_pcs_accepted)
            },
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            modifier = Modifier
                .weight(1f)
                .padding(bottom = Dimens.RcvEntrySegGap),
        )
        // Branch order matters here. An empty order wins even in boxMode, and boxMode then hides
        // the label. With both totals known, the remaining quantity is clamped at 0: expected 10
        // with 8 received gives 2, and 12 received gives 0. Otherwise the label shows received
        // lines over all lines, such as 2 and 3, or dashes before detail loads.
        val remaining = when {
            noLines -> stringResource(R.string.entry_row_no_order)
            boxMode -> null
            expected != null && received != null ->
                stringResource(R.string.cm_split_left_boxes, fmtQty((expected - received).coerceAtLeast(0)))
            else -> stringResource(
                R.string.rcv_entry_articles,
                lines?.let { lined.toString() } ?: "—",
                lines?.let { it.size.toString() } ?: "—",
            )
        }
        if (remaining != null) {
            Text(
                text = remaining,
                color = WarehouseTokens.stockIdleInk,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(bottom = Dimens.RcvEntrySegGap),
            )
        }
    }

    // === Сегментная шкала: по полосе на строку (≤24) ===
    val segs = lines?.takeIf { it.isNotEmpty() && it.size <= 24 }
    // segs keeps the lines only when there are 1 to 24 of them. With no lines, unloaded detail or
    // more than 24 lines, the row draws one full-width segment instead.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.RcvEntrySeg),
        horizontalArrangement = Arrangement.spacedBy(Dimens.RcvEntrySegGap),
        verticalAlignment = Alignment.Top,
    ) {
        if (segs == null) {
            // That single segment fills by the share of lines with any receipt. For example, 12
            // received lines out of 30 give 0.4, and empty or unloaded detail gives 0.
            val f = if (lines.isNullOrEmpty()) 0f else lined.toFloat() / lines.size
            Segment(f, Modifier.weight(1f))
        } else {
            segs.forEach { l ->
                val f = when {
                    // The fill is computed per line. A line with nothing received is empty. With a
                    // known receipt total and a positive line expectation, the fill is received
                    // over expected, capped at 1: 3 of 4 gives 0.75, and 5 of 4 gives 1. Any other
                    // line with a receipt counts as full.
                    l.receivedQty <= 0 -> 0f
                    expected != null && l.expectedQty > 0 ->
                        (l.receivedQty.toFloat() / l.expectedQty).coerceAtMost(1f)
                    else -> 1f
                }
                // Every segment gets equal weight, so each line takes the same width whatever its
                // quantity.
                Segment(f, Modifier.weight(1f))
            }
        }
    }
}

/** Один сегмент прогресс-полосы; заполненная часть — [filledFraction] ширины. */
@Composable
private fun Segment(filledFraction: Float, modifier: Modifier) {
    // The idle-coloured track is clipped to rounded corners, so the accent fill inside it is
    // rounded at the track's ends as well.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Dimens.rcvEntrySeg)
            .clip(RoundedCornerShape(Dimens.rcvEntrySegGap))
            .background(WarehouseTokens.stockIdleContainer),
    ) {
        // At a fraction of 0 no fill box is composed. Otherwise fillMaxWidth(fraction) takes that
        // share of the track width; callers here pass values from 0 to 1.
        if (filledFraction > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(filledFraction)
                    .height(Dimens.rcvEntrySeg)
                    .background(WarehouseTokens.stockAccent),
            )
        }
    }
}

/** Клиентские коробки: «принято / всего» без паллет. Если список коробок не загружен,
 * всего берётся из [ReceiveEntryViewModel.UiState.selectedReceipt], а принятое показывается дефисом. */
@Composable
private fun ClientBoxesMeta(state: ReceiveEntryViewModel.UiState) {
    // Items of kind "pallet" are dropped, so only client boxes count. For example, 5 loaded items
    // including one pallet give a total of 4.
    val clientBoxes = state.clientBoxes?.filter { it.kind != "pallet" }
    val total = clientBoxes?.size ?: state.selectedReceipt?.boxesTotal ?: 0
    // Nothing is drawn when the total is zero or negative, which includes the case where neither
    // the box list nor a receipt is available.
    if (total <= 0) return
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.rcvEntrySeg)) {
        Icon(Icons.Outlined.Inventory2, contentDescription = null,
            modifier = Modifier.size(Dimens.spaceMd), tint = wmsIntentBoxes)
        // The accepted figure is the number of filtered boxes with a non-null acceptedAt; for
        // example, 2 of 4 fills rcv_entry_client_boxes with "2" and "4".
        Text(
            text = stringResource(
                R.string.rcv_entry_client_boxes,
                clientBoxes?.count { it.acceptedAt != null }?.fmtQty() ?: "—",
                total.fmtQty(),
            ),
            fontSize = 14.sp, lineHeight = 20.sp, color = WarehouseTokens.stockIdleInk,
        )
    }
}

/**
 * Strip above the PUT card with three states, checked in priority order: an intent warning, then a
 * detail load error, then the idle scan hint. The same order picks the background, text colour,
 * icon and message, so a warning hides any load error. The retry button appears only in the error
 * state and calls onRetry.
 */
@Composable
private fun ScanHintRow(
    state: ReceiveEntryViewModel.UiState,
    onRetry: () -> Unit,
) {
    val bg: Color; val ink: Color
    when {
        state.intentWarn   != null -> { bg = WarehouseTokens.stockAttentionContainer; ink = WarehouseTokens.stockAttentionInk }
        state.detailError  != null -> { bg = WarehouseTokens.stockErrorContainer;    ink = WarehouseTokens.stockErrorInk }
        else                       -> { bg = WarehouseTokens.stockGround;             ink = WarehouseTokens.stockIdleInk }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .background(bg)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.rcvEntryHintGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In the idle state the scanner icon uses the accent text colour. Both alert states show
        // the warning icon in that state's ink.
        val icon = if (state.intentWarn == null && state.detailError == null)
            Icons.Outlined.QrCodeScanner else Icons.Outlined.WarningAmber
        val iconTint = if (state.intentWarn == null && state.detailError == null)
            WarehouseTokens.stockAccentText else ink
        Icon(icon, contentDescription = null,
             Modifier.size(Dimens.rcvEntryIcon), tint = iconTint)

        val bold = SpanStyle(fontWeight = FontWeight.Bold)
        val msg: AnnotatedString = when {
            state.intentWarn != null -> {
                val warn = state.intentWarn
                val code = warn.code
                // warn.text is a string resource id. When a code is present, it is passed as the
                // format argument.
                val raw  = if (code != null) stringResource(warn.text, code)
                           else              stringResource(warn.text)
                // The code is bolded at its first occurrence in the formatted text. For example,
                // raw "Pallet X12 busy" with code "X12" gives splitAt 7 and a bold "X12". If the
                // text does not contain the code, it is shown plain.
                val splitAt = if (code != null && code in raw) raw.indexOf(code) else -1
                buildAnnotatedString {
                    if (code != null && splitAt >= 0) {
                        append(raw.substring(0, splitAt))
                        withStyle(bold) { append(code) }
                        append(raw.substring(splitAt + code.length))
                    } else append(raw)
                }
            }
            // The error head is bold and is followed by a space and the detailError text as it
            // stands.
            state.detailError != null -> buildAnnotatedString {
                withStyle(bold) { append(stringResource(R.string.rcv_entry_load_failed_head)) }
                append(" "); append(state.detailError)
            }
            else -> buildAnnotatedString {
                // The idle message is the hint text, a space, and then the bold "go" part.
                append(stringResource(R.string.rcv_entry_scan_hint))
                append(" ")
                withStyle(bold) { append(stringResource(R.string.rcv_entry_scan_hint_go)) }
            }
        }
        Text(
            text = msg, modifier = Modifier.weight(1f),
            color = ink, fontSize = 14.sp, lineHeight = 18.sp,
        )

        // Retry pill (only when detail load failed and there's no intent conflict)
        if (state.intentWarn == null && state.detailError != null) {
            // The Surface takes the tap and keeps a minimum height of targetMin. The border,
            // padding and white background are drawn on the text inside it.
            Surface(
                onClick = onRetry,
                enabled = true,
                shape = RoundedCornerShape(Dimens.rcvEntryRetryRadius),
                color = Color.White,
                modifier = Modifier
                    .heightIn(min = Dimens.targetMin),
            ) {
                Text(
                    stringResource(R.string.rcv_entry_retry),
                    modifier = Modifier
                        .border(
                            Dimens.rcvHairline,
                            WarehouseTokens.stockErrorInk,
                            RoundedCornerShape(Dimens.rcvEntryRetryRadius),
                        )
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
                        .background(Color.White, RoundedCornerShape(Dimens.rcvEntryRetryRadius)),
                    color = WarehouseTokens.stockErrorInk,
                    fontSize = 13.sp,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

/** The "put away" entry card: a clickable title block with the address kinds it covers,
 *  followed by a continue strip when there is something to resume. */
@Composable
private fun PutPlate(
    cont: ContinueRef?,
    onStart: () -> Unit,
    onContinue: (String) -> Unit,
) {
    // title is also set as the click block's content description, so accessibility services
    // announce the card by its mode name.
    val title = stringResource(R.string.rcv_mode_put)
    // The background is a vertical gradient. drawBehind adds a 1 dp white line at 12% alpha along
    // the top edge, beneath the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(rcvPlateIdleGradientTop, rcvPlateIdle)))
            .drawBehind {
                drawLine(
                    color = Color.White.copy(alpha = 0.12f),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            },
    ) {
        // Only this inner block calls onStart. The continue strip below has its own click handler,
        // so tapping it does not start a new put.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onStart)
                .semantics { contentDescription = title }
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W700,
                        lineHeight = 30.sp,
                    )
                    Text(
                        text = stringResource(R.string.rcv_entry_put_sub),
                        color = rcvPlateSubInk,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 20.sp,
                    )
                }
                Box(
                    modifier = Modifier
                        .size(Dimens.targetMin)
                        .background(WarehouseTokens.stockAccent, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.rcvEntryArrow),
                        tint = Color.White,
                    )
                }
            }
            // Three address tiles share the row by weights of 1 : 1.2 : 1. The container tile gets
            // 1.2 / 3.2, or 37.5% of the width, and the other two get 31.25% each.
            Row(modifier = Modifier.fillMaxWidth()) {
                AddressTile(
                    Icons.Outlined.TableRows,
                    stringResource(R.string.rcv_entry_shelf),
                    WarehouseTokens.stockAccentSubtle,
                    WarehouseTokens.stockAccentText,
                    Modifier.weight(1f),
                )
                AddressTile(
                    Icons.Outlined.Inventory2,
                    stringResource(R.string.object_container),
                    cmKindBoxContainer,
                    cmKindBox,
                    Modifier.weight(1.2f),
                )
                AddressTile(
                    Icons.Outlined.ViewModule,
                    stringResource(R.string.cm_split_kind_pallet),
                    cmKindPalletContainer,
                    cmKindPallet,
                    Modifier.weight(1f),
                )
            }
        }
        // The strip exists only when a ContinueRef is given. It passes that ref's full code to
        // onContinue.
        cont?.let { ref ->
            ContinueStrip(ref) { onContinue(ref.code) }
        }
    }
}

// Continue strip of the receive entry screen: a divider, then a tappable row with a pallet icon,
// the continue title for the HU with its quantity line, and an arrow.
@Composable
private fun ContinueStrip(ref: ContinueRef, onClick: () -> Unit) {
    // For display, a leading "HU:" is stripped and shortHu shortens the rest before it is
    // formatted into rcv_entry_continue. ref.code itself keeps its prefix for the callback and for
    // semantics.
    val s = stringResource(R.string.rcv_entry_continue, ref.code.removePrefix("HU:").let(::shortHu))
    Column(Modifier.fillMaxWidth()) {
        HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
        // The whole row is one tap target with at least rcvEntryContinue height. Its translucent
        // white fill sets it apart from the plate's gradient above.
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = Dimens.rcvEntryContinue)
                .background(Color.White.copy(alpha = 0.06f))
                .clickable(onClick = onClick)
                .semantics { continueStripSemantics(s, ref) }
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Box(
                Modifier.size(Dimens.rcvEntryContinueSq)
                    .background(cmKindBoxContainer, RoundedCornerShape(Dimens.rcvEntryContinueRadius)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Inventory2, contentDescription = null,
                    modifier = Modifier.size(Dimens.rcvEntryIcon), tint = cmKindBox)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    text = s,
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.W700, lineHeight = 22.sp,
                )
                // ref.qty and ref.time are passed to rcv_entry_continue_sub as they are, with no
                // formatting here.
                Text(
                    text = stringResource(R.string.rcv_entry_continue_sub, ref.qty, ref.time),
                    color = rcvPlateSubInk, fontSize = 14.sp, lineHeight = 20.sp,
                )
            }
            Icon(Icons.Outlined.ChevronRight, contentDescription = null,
                modifier = Modifier.size(Dimens.rcvEntryArrow), tint = Color.White)
        }
    }
}

// Semantics of the continue strip: the label followed by the reference code.
private fun SemanticsPropertyReceiver.continueStripSemantics(s: String, ref: ContinueRef) {
    // U+00B7 is the middle dot. The description pairs the shortened title with the full code, so
    // accessibility reads the whole code while the screen shows the short form.
    contentDescription = s + " \u00b7 " + ref.code
}

// Clickable "by client" entry: an icon box, a two-line label and a chevron, followed by a divider.
@Composable
private fun ByClientRow(onClick: () -> Unit) {
    // The click target is the row above the divider, with at least targetPrimary height; the
    // divider stays outside the clickable area.
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetPrimary).clickable(onClick = onClick).padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(Dimens.rcvEntryClientSq).background(wmsIntentBoxes, RoundedCornerShape(Dimens.spaceSm)),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Outlined.Inventory2, contentDescription = null, modifier = Modifier.size(Dimens.rcvIcon), tint = Color.White)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.rcv_entry_by_client),
                    color = WarehouseTokens.stockInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    lineHeight = 22.sp
                )
                Text(
                    text = stringResource(R.string.rcv_entry_by_client_sub),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
            Icon(imageVector = Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(Dimens.rcvEntryIcon), tint = WarehouseTokens.stockInkSecondary)
        }
        HorizontalDivider(color = WarehouseTokens.stockBorder)
    }
}

/** Other-modes card: pallet, unpack and the my-actions entry. */
@Composable
private fun OtherModes(
    myActions: Int,
    onSelectIntent: (ReceiveMode, String?) -> Unit,
    onMyActions: () -> Unit,
) {
    // Lays out a heading and two cards: a rounded card holding the PALLET and UNPACK rows, then a
    // separate rounded my-actions row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Text(
            text = stringResource(R.string.rcv_entry_other_modes),
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Dimens.spaceMd))
                .background(Color.White),
        ) {
            // PALLET and UNPACK are selected with a null code, unlike PUT and BOX, which pass
            // strings.
            ModeRow(
                Icons.Outlined.ViewModule,
                cmKindPalletContainer,
                cmKindPallet,
                R.string.intent_3_title,
                R.string.intent_3_formula,
            ) { onSelectIntent(ReceiveMode.PALLET, null) }
            // The divider is inset by rcvEntryModeInset, so it starts past the icon plate rather
            // than spanning the whole card.
            HorizontalDivider(
                modifier = Modifier.padding(start = Dimens.rcvEntryModeInset),
                color = WarehouseTokens.stockBorder,
            )
            ModeRow(
                Icons.Outlined.Inventory2,
                cmKindBoxContainer,
                cmKindBox,
                R.string.intent_4_title,
                R.string.intent_4_formula,
            ) { onSelectIntent(ReceiveMode.UNPACK, null) }
        }
        // clip comes before clickable, so the press ripple stays inside the rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .clip(RoundedCornerShape(Dimens.spaceMd))
                .background(Color.White)
                .clickable(onClick = onMyActions)
                .padding(horizontal = Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // myActions is the format argument of intents_my_actions. A count of 0 is still shown,
            // and the row stays tappable.
            Text(
                text = stringResource(R.string.intents_my_actions, myActions),
                modifier = Modifier.weight(1f),
                color = WarehouseTokens.stockInk,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 22.sp,
            )
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvEntryIcon),
                tint = WarehouseTokens.stockInkSecondary,
            )
        }
    }
}

/**
 * Row that presents one receive mode: its icon on a colored plate, title,
 * formula and a trailing chevron; tapping the row calls [onClick].
 */
@Composable
private fun ModeRow(
    vector: ImageVector,
    bg: Color,
    ink: Color,
    title: Int,
    formula: Int,
    onClick: () -> Unit,
) {
    // title and formula are string resource ids resolved here. bg fills the rounded icon plate and
    // ink tints the icon, so callers choose the kind colours per mode.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMain)
                .clickable(onClick = onClick)
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvEntryHintGap),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .size(Dimens.rcvPlateSquare)
                    .background(bg, RoundedCornerShape(Dimens.rcvEntryModeRadius)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(vector, contentDescription = null, modifier = Modifier.size(Dimens.rcvEntryArrow), tint = ink)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(stringResource(title), fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp, color = WarehouseTokens.stockInk)
            Text(
                stringResource(formula),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                color = WarehouseTokens.stockInkSecondary,
            )
        }
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvEntryIcon),
            tint = WarehouseTokens.stockInkSecondary,
        )
    }
}
