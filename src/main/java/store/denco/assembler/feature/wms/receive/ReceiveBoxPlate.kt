package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.data.scan.boxKey
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateForeign
import store.denco.assembler.ui.theme.rcvPlateHand
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateMuted
import store.denco.assembler.ui.theme.rcvPlateMutedWord
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateRepeat
import store.denco.assembler.ui.theme.rcvScanLine
import store.denco.assembler.ui.theme.tnum

/** corner leg of the viewfinder frame, as a share of its side */
private const val CORNER = 0.28f

/**
 * The bar table below ends at 27 + 1 = 28 units, so the bars span the whole glyph width.
 */
private const val GLYPH_UNITS = 28f

/**
 * Bar height as a share of the glyph width.
 */
private const val GLYPH_H = 0.8f

private const val FRAME_ALPHA = 0.55f

/**
 * Opacity of the muted number row in Verdict, used only when the word has the muted colour.
 */
private const val INK_90 = 0.9f

private const val INK_76 = 0.76f

private const val INK_72 = 0.72f

private const val WORD_TRACK = 0.02f

/** duration of the plate colour change, ms */
private const val COLOR_MS = 120

/** a when-label no longer than "HH:MM" is a time of today */
private const val HHMM = 5

/** scan line travel range, as a share of the plate height */
private const val LINE_FROM = 0.1f

/**
 * This is also where the line rests when it is stopped or motion is off.
 */
private const val LINE_TO = 0.88f

/** one pass of the scan line, ms */
private const val LINE_MS = 2400

/** how long a written plate stays bright before it is muted */
private const val MUTE_MS = 600L

/** 10s of operator silence → the scan-line stops */
private const val SCAN_IDLE_MS = 10_000L

/** test tag of the state plate */
internal const val BOX_PLATE_TAG = "rcvb-plate"

/**
 * The state plate: one element whose colour carries the verdict. The colour animates in [COLOR_MS]
 * without resizing the layout.
 */
@Composable
internal fun ScanPlate(state: ReceiveWorkUiState, me: String?) {
    /** A written plate turns muted after [MUTE_MS]. `mutedFor` holds the plate itself, not a flag,
     * so a new plate starts unmuted. */
    var mutedFor by remember { mutableStateOf<BoxPlate?>(null) }
    // Only a bright WRITTEN plate starts the timer. Once the state itself marks the plate muted,
    // `written` is null and nothing restarts.
    val written = state.plate?.takeIf { it.verdict == BoxVerdict.WRITTEN && !it.muted }
    // Keyed on the plate, so a new plate or a cleared one cancels the pending delay before it can
    // mute.
    LaunchedEffect(written) {
        if (written != null) {
            delay(MUTE_MS)
            mutedFor = written
        }
    }
    // The comparison is by identity, so only the plate instance the timer ran for is shown muted.
    // The muted copy goes on into plateView and selects its muted branch.
    val shown = if (written != null && written === mutedFor) state.copy(plate = written.copy(muted = true)) else state
    val view = plateView(shown, me)
    val compact = boxCompact()
    val motion = rememberMotionEnabled()

    /** the colour moves smoothly; with reduced motion it switches at once */
    val animateBg = animateColorAsState(
        targetValue = view?.bg ?: rcvPlateIdle,
        animationSpec = tween(if (motion) COLOR_MS else 0, easing = LinearEasing),
        label = "rcvb-plate",
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (compact) Dimens.rcvBoxPlateCompact else Dimens.rcvBoxPlate)
            .background(animateBg.value)
            .testTag(BOX_PLATE_TAG),
        contentAlignment = Alignment.CenterStart,
    ) {
        // A null view means no verdict to show, including FOREIGN and ELSEWHERE verdicts.
        if (view == null) Idle(shown, compact, motion) else Verdict(view, compact)
    }
}

/**
 * What to paint, in priority order: own box, box bound elsewhere, intake verdict, error,
 * foreign box, box in hand, delivery done. Null means the idle plate.
 */
@Composable
private fun plateView(state: ReceiveWorkUiState, me: String?): PlateView? {
    val ctx = LocalContext.current
    val question = state.question
    /** the scanned box is already bound elsewhere */
    val elsewhere = question as? Question.BoxBoundElsewhere
    val verdict = state.plate
    val held = state.held
    // Both codes go through boxKey before the comparison, so the card is matched on the key, not
    // the raw barcode text.
    val card = held?.let { h -> state.boxes?.firstOrNull { boxKey(it.boxCode) == boxKey(h.barcode) } }
    val boxesTotal = state.boxesTotal
    // An empty or null list never counts as all done; the `== true` turns a null list into false.
    val allDone = state.boxes?.let { boxes -> boxes.isNotEmpty() && boxes.all { it.acceptedAt != null } } == true
    val own = state.ownBox
    return when {
        /** a box of an ordinary delivery: card mode */
        own != null -> ownPlate(own, state.error)
        // This branch comes before the verdict, so a bound-elsewhere question hides any plate
        // verdict.
        elsewhere != null -> {
            val by = elsewhere.holder
            // This is null when the holder or its user id is unknown, and then the you/other line
            // is left out. A null `me` never matches, so it reads as another user.
            val byYou = by?.boundByUserId?.toString()?.let { it == me }
            /** the holder's handling unit goes into the word */
            val lead = stringResource(R.string.rcvb_elsewhere, by?.handlingUnitCode?.let { ourBoxText(it) } ?: "")
            val detail = stringResource(R.string.rcvb_elsewhere_more)
            /** the tail of the scanned code */
            val tail = boxTail(elsewhere.request.boxCode)
            // The lines are joined one per row. When both are absent the note is null rather than
            // an empty string.
            val line3 = listOfNotNull(
                byYou?.let { stringResource(if (it) R.string.rcv_q_box_by_you else R.string.rcvb_other) },
                whenLabel(by?.boundAt)?.let {
                    // A label of up to five characters, such as "09:30", goes into the today-at
                    // template. Longer labels are shown as they are.
                    if (it.length <= HHMM) stringResource(R.string.rcvb_today_at, it) else it
                },
            ).joinToString("\n").ifEmpty { null }
            /** where it is bound: the cell in words, else the receipt number; the message only without a holder */
            val cell = by?.location?.let { ctx.cellWords(it) } ?: if (by == null) elsewhere.message else by.receiptNumber
            PlateView(
                bg = rcvPlateElsewhere,
                word = lead,
                more = detail,
                tail = tail,
                note = line3,
                detail = cell,
            )
        }
        // Every inner branch yields the result of the outer when. A null here therefore skips the
        // error and held-box branches below.
        verdict != null -> when (verdict.verdict) {
            BoxVerdict.WRITTEN -> {
                val tail = boxTail(verdict.code)
                val into = verdict.into?.let { ourBox(it) }
                if (verdict.muted) {
                    PlateView(
                        bg = rcvPlateMuted,
                        word = stringResource(R.string.rcvb_written),
                        tail = tail,
                        into = into,
                        detail = stringResource(R.string.rcv_cmd_next_box),
                        wordColor = rcvPlateMutedWord,
                    )
                } else {
                    PlateView(
                        bg = rcvPlateOk,
                        word = stringResource(R.string.rcvb_written),
                        tail = tail,
                        into = into,
                        detail = verdict.goods,
                    )
                }
            }
            BoxVerdict.REPEAT ->
                PlateView(
                    bg = rcvPlateRepeat,
                    word = stringResource(R.string.rcvb_repeat),
                    more = stringResource(R.string.rcvb_repeat_more),
                    tail = boxTail(verdict.code),
                    into = verdict.into?.let { ourBox(it) },
                    detail = verdict.detail,
                )
            BoxVerdict.REJECTED ->
                PlateView(
                    bg = rcvPlateError,
                    word = stringResource(R.string.rcvb_rejected),
                    tail = boxTail(verdict.code),
                    note = verdict.detail,
                    detail = stringResource(R.string.rcvb_rejected_detail),
                )
            // Both tail and suffix come from boxesTotal. When the total is unknown both are null,
            // and Verdict then draws no number row at all.
            BoxVerdict.DONE ->
                PlateView(
                    bg = rcvPlateOk,
                    word = stringResource(R.string.rcvb_done),
                    tail = boxesTotal?.toString(),
                    suffix = boxesTotal?.let { stringResource(R.string.rcvb_of, it.toString()) },
                    detail = stringResource(R.string.rcvb_done_detail),
                )
            // An error or held box set alongside these verdicts is not shown; the idle plate is
            // drawn instead.
            BoxVerdict.FOREIGN, BoxVerdict.ELSEWHERE -> null /** these verdicts draw no plate */
        }
        /** no verdict, but an error */
        state.error != null ->
            PlateView(
                bg = rcvPlateError,
                word = state.error,
                plain = true,
            )
        /** a box not in this delivery's list */
        held != null && state.notInList ->
            PlateView(
                bg = rcvPlateForeign,
                word = stringResource(R.string.rcvb_foreign),
                tail = boxTail(held.barcode),
                note = stringResource(R.string.rcvb_foreign_note),
                detail = stringResource(R.string.rcvb_foreign_detail),
            )
        /** a box of the list in hand */
        held != null ->
            PlateView(
                bg = rcvPlateHand,
                word = stringResource(R.string.rcvb_hand),
                tail = boxTail(held.barcode),
                note = card?.let { boxGoods(ctx, it) }?.replace(" · ", "\n"),
                detail = state.swappedFrom?.let { stringResource(R.string.rcvb_swap_detail, it, boxTail(held.barcode)) }
                    ?: stringResource(R.string.rcvb_hand_detail),
            )
        /** every box accepted: the delivery summary */
        allDone && boxesTotal != null ->
            PlateView(
                bg = rcvPlateOk,
                word = stringResource(R.string.rcvb_done),
                tail = boxesTotal.toString(),
                suffix = stringResource(R.string.rcvb_of, boxesTotal.toString()),
                detail = stringResource(R.string.rcvb_done_detail),
            )
        else -> null /** the idle plate */
    }
}

/** The tail of the box code, from the handling unit when it is known. */
private fun ownCodeTail(own: OwnBox) = "…" + boxTail(own.card.handlingUnitCode ?: own.code)

/**
 * A box of an ordinary delivery: its number of the total in large type, the code tail beside it,
 * the composition below.
 */
@Composable
private fun ownPlate(own: OwnBox, error: String?): PlateView {
    val ctx = LocalContext.current
    val card = own.card
    val isPallet = card.isPallet
    val compact = boxCompact()
    // The kind word (box or pallet) sits before the large number in most verdicts.
    val unit = stringResource(if (isPallet) R.string.rcvb_own_pallet_word else R.string.rcvb_own_box_word)
    val word = card.index.toString()
    val more = stringResource(R.string.rcvb_of, card.total.toString())
    // Carries a leading ellipsis and prefers the handling unit code over the scanned code.
    val codeTail = ownCodeTail(own)
    /** pallet composition, its box range (not in compact) and the goods lines */
    val line3 = palletComposition(ctx, card)
    // This is used only by the composite-pallet line in ACCEPTED.
    val line2 = palletBoxRange(ctx, card).takeUnless { compact }
    val goods = ownGoodsLines(ctx, card.lines, card.totalQty, compact)
    return when (own.verdict) {
        /** in hand: the box number without the composition */
        OwnBoxVerdict.HAND ->
            PlateView(
                bg = rcvPlateHand,
                word = unit,
                tail = word,
                suffix = more,
                detail = error,
            )
        // The lead line with the box count appears only for a pallet that holds at least one box.
        OwnBoxVerdict.ACCEPTED -> PlateView(
            bg = rcvPlateOk,
            word = stringResource(R.string.rcvb_own_accepted),
            kindWord = unit,
            tail = word,
            suffix = more,
            codeTail = codeTail,
            lead = if (isPallet && card.boxesCount > 0) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                ruPluralStringResource(R.plurals.rcvb_pallet_boxes_n, card.boxesCount, card.boxesCount)
            } else {
                null
            },
            /** composite pallet: quantity and box range; mono pallet: its composition; a box: its goods */
            line3 = when {
                // In compact, line2 is null, so only the quantity remains. The " · " join never
                // leaves a dangling separator.
                isPallet && card.boxesCount > 0 -> listOfNotNull(
                    stringResource(R.string.remove_skip_qty, card.totalQty),
                    line2,
                ).joinToString(" · ")
                isPallet -> line3
                else -> goods
            },
            detail = own.hint ?: stringResource(
                if (isPallet && card.boxesCount > 0) R.string.rcvb_pallet_recheck
                else if (isPallet) R.string.rcvb_pallet_mono_detail else R.string.rcvp_s_next,
            ),
        )
        /** the card was already accepted */
        OwnBoxVerdict.REPEAT -> PlateView(
            bg = rcvPlateRepeat,
            word = stringResource(R.string.rcvb_repeat),
            more = stringResource(R.string.rcvb_repeat_more),
            kindWord = unit,
            tail = word,
            suffix = more,
            codeTail = codeTail,
            line3 = own.hint
                ?: whenLabel(card.acceptedAt)?.let { stringResource(R.string.rcvb_own_repeat_note, it) },
            detail = stringResource(R.string.rcvb_own_repeat_detail),
        )
        /** the box belongs to another receipt */
        OwnBoxVerdict.OTHER_RECEIPT -> PlateView(
            bg = rcvPlateForeign,
            word = stringResource(R.string.rcvb_own_other),
            kindWord = unit,
            tail = word,
            suffix = more,
            codeTail = codeTail,
            line3 = card.receiptNumber.takeUnless { it.isBlank() }?.let { number ->
                card.expectedDate?.let { dayMonth(it) }?.let { stringResource(R.string.rcvb_own_other_note, number, it) } ?: number
            },
            detail = stringResource(R.string.rcvb_own_other_detail),
        )
        /** a box of another owner */
        OwnBoxVerdict.FOREIGN -> PlateView(
            bg = rcvPlateError,
            word = stringResource(R.string.rcvb_own_alien),
            kindWord = unit,
            tail = word,
            suffix = more,
            codeTail = codeTail,
            line3 = listOfNotNull(
                card.ownerName,
                card.expectedDate?.let { dayMonth(it) }?.let { stringResource(R.string.rcvb_own_from, it) },
            ).joinToString("\n").ifEmpty { null },
            detail = stringResource(R.string.rcvb_own_alien_detail),
        )
        /** no composition known: ask for the count */
        OwnBoxVerdict.NO_COMPOSITION -> PlateView(
            bg = rcvPlateElsewhere,
            word = stringResource(R.string.rcvb_own_ask_count),
            kindWord = unit,
            tail = word,
            suffix = more,
            codeTail = codeTail,
            line3 = stringResource(R.string.rcvb_own_ask_count_note),
            detail = error ?: stringResource(R.string.rcvb_own_nocomp_detail),
        )
        /** counting in progress: the counted quantity and the number of goods */
        OwnBoxVerdict.COUNTING -> PlateView(
            bg = rcvPlateOk,
            word = stringResource(R.string.rcvb_counting_word),
            tail = own.countedQty.toString(),
            line3 = ruPluralStringResource(R.plurals.rcvb_goods, own.countedSkuIds.size, own.countedSkuIds.size),
            detail = error ?: stringResource(R.string.rcvb_counting_scan_item),
        )
    }
}

/**
 * Cell as three numeric parts, for example rack, shelf and place.
 */
private const val CELL_PARTS = 3

/**
 * A location of three numeric parts, separated by '-' or '.', spoken as a cell in words;
 * anything else stays as it is.
 */
private fun Context.cellWords(raw: String): String {
    // A "DENCO:" prefix is dropped, and '-' and '.' both split. "DENCO:12-3.04" gives 12, 3 and
    // 04, which are worded. "1-2" gives two parts and stays raw.
    val parts = raw.removePrefix("DENCO:").split('-', '.')
    if (parts.size != CELL_PARTS) return raw
    /** an empty or non-numeric part: keep the raw location */
    if (parts.any { it.isEmpty() || !it.all(Char::isDigit) }) return raw
    // The parts are passed as written, so leading zeros such as "04" are kept.
    return getString(R.string.rcvb_cell, parts[0], parts[1], parts[2])
}

@Composable
private fun Verdict(view: PlateView, compact: Boolean) {
    val secondary = Color.White.copy(alpha = INK_90)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
    ) {
        Text(
            buildAnnotatedString {
                /** plain messages are set lighter than verdict words */
                if (view.plain) withStyle(SpanStyle(color = view.wordColor, fontSize = if (compact) 16.sp else 18.sp, fontWeight = FontWeight.W600)) { append(view.word) }
                else withStyle(
                    SpanStyle(
                        color = view.wordColor,
                        fontSize = if (compact) 16.sp else 22.sp,
                        fontWeight = FontWeight.W700,
                        letterSpacing = WORD_TRACK.em,
                    ),
                ) { append(view.word) }
                // The extra word is skipped in compact. The no-break space keeps it on the same
                // line as the verdict word.
                if (!compact) view.more?.let { withStyle(SpanStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.W600)) { append("\u00a0$it") } }
            },
            style = TextStyle(lineHeight = if (compact) 20.sp else if (view.plain) 24.sp else 26.sp),
        )
        /** the number row: kind word, number with target and suffix; the code tail or note on the right */
        view.tail?.let { tail ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives this row the remaining width, so the code tail or note stays at
                // the right edge within its max width.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The kind word is drawn only inside the number row, so it needs a tail.
                    view.kindWord?.let { kind ->
                        Text(
                            text = kind,
                            color = Color.White.copy(alpha = INK_76),
                            style = TextStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = if (compact) 28.sp else 56.sp,
                            ),
                        )
                        Spacer(Modifier.size(Dimens.spaceXxs))
                    }
                    Text(
                        buildAnnotatedString {
                            // The tail's size matches the kind word's line height, so both share
                            // one baseline row.
                            withStyle(SpanStyle(fontSize = if (compact) 28.sp else 56.sp, fontWeight = FontWeight.W700)) { append(tail) }
                            view.into?.let { withStyle(SpanStyle(fontSize = 24.sp, fontWeight = FontWeight.W700)) { append("  → $it") } }
                            view.suffix?.let { withStyle(SpanStyle(fontSize = 24.sp, fontWeight = FontWeight.W700)) { append("  $it") } }
                        },
                        color = if (view.wordColor != rcvPlateMutedWord) Color.White else secondary,
                        style = tnum(TextStyle(lineHeight = if (compact) 28.sp else 56.sp)),
                    )
                }
                /** the note is dropped in compact */
                (view.codeTail ?: view.note?.takeUnless { compact })?.let { note ->
                    Text(
                        text = note,
                        modifier = Modifier.widthIn(max = Dimens.rcvBoxNote),
                        color = Color.White,
                        textAlign = TextAlign.End,
                        style = TextStyle(fontSize = if (compact) 16.sp else 14.sp, fontWeight = FontWeight.W700, lineHeight = 20.sp),
                    )
                }
            }
        }
        // Only ACCEPTED on a composite pallet sets a lead.
        view.lead?.let { lead ->
            Text(lead, color = Color.White, style = tnum(TextStyle(fontSize = 22.sp, fontWeight = FontWeight.W700, lineHeight = 28.sp)))
        }
        view.line3?.let { Text(it, color = Color.White, style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600, lineHeight = if (compact) 18.sp else 20.sp)) }
        view.detail?.let { Text(it, color = Color.White, style = TextStyle(fontSize = 14.sp, lineHeight = if (compact) 18.sp else 20.sp)) }
    }
}

/**
 * Idle: the viewfinder (not in compact), the title and, below it, the reason for the rest or a hint
 * naming the next box. The scan line runs over the whole plate.
 */
@Composable
private fun Idle(state: ReceiveWorkUiState, compact: Boolean, motion: Boolean) {
    // Keyed on the list of box codes, so formatHint runs again only when the codes change.
    val nextHint = remember(state.boxes?.map { it.boxCode }) { state.boxes?.let { formatHint(it.map { b -> b.boxCode }) } }
    // A load failure outranks queued offline work, which outranks the muted next-box prompt.
    val reason = when {
        state.boxesFailed -> stringResource(R.string.rcvb_idle_loaderr)
        state.boxesQueued > 0 -> stringResource(R.string.rcvb_idle_offline)
        state.plate?.muted == true -> stringResource(R.string.rcv_cmd_next_box)
        else -> null
    }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (!compact) Viewfinder()
            Column {
                Text(
                    text = stringResource(R.string.rcvb_idle_title),
                    color = Color.White,
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
                )
                if (!compact) {
                    val calm = Color.White.copy(alpha = INK_72)
                    if (reason != null) Text(reason, color = calm, style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)))
                    else if (nextHint != null) {
                        val template = stringResource(R.string.rcvb_hint_prefix, nextHint)
                        Text(
                            buildAnnotatedString {
                                // Only the template text before the hint is kept, with the hint
                                // appended in bold. Any words after the hint in the template are
                                // not shown. If the hint is not found, the whole template is kept
                                // and the hint follows it.
                                append(template.substringBefore(nextHint))
                                withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.W700)) { append(nextHint) }
                            },
                            color = calm,
                            style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)),
                        )
                    } else Text(stringResource(R.string.rcvb_idle_supplier_hint), color = calm, style = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp)))
                }
            }
        }
        /** the thin line across the whole plate */
        ScanLine(state, motion, Modifier.matchParentSize())
    }
}

/**
 * The thin scan line. It moves while there is activity and stops after [SCAN_IDLE_MS] without a new
 * held box, plate or operation; a new one restarts the timer. Without motion it stays still at [LINE_TO].
 */
@Composable
private fun ScanLine(state: ReceiveWorkUiState, motion: Boolean, modifier: Modifier) {
    // The line starts running only with motion on. With motion off it stays false throughout.
    var running by remember { mutableStateOf(motion) }
    val lastEventHeld = state.held
    val lastEventVerdict = state.plate
    // A change of the first history entry's id counts as a new operation.
    val lastEventOperation = state.history.firstOrNull()?.id
    // Each new held box, plate or first operation restarts the timer. The line then runs for
    // another SCAN_IDLE_MS before it stops.
    LaunchedEffect(lastEventHeld, lastEventVerdict, lastEventOperation) {
        running = motion
        delay(SCAN_IDLE_MS)
        running = false
    }
    // The infinite transition exists only while running. When it leaves composition, the next run
    // starts again from LINE_FROM.
    val position = if (running) {
        val infinite = rememberInfiniteTransition(label = "rcvb-scan")
        infinite.animateFloat(
            initialValue = LINE_FROM,
            targetValue = LINE_TO,
            animationSpec = infiniteRepeatable(animation = tween(LINE_MS), repeatMode = RepeatMode.Reverse),
            label = "rcvb-scan-y",
        ).value
    } else LINE_TO
    Canvas(modifier) {
        // For example, a plate 200 px high with position 0.88 draws the line at 176 px.
        val y = size.height * position
        drawLine(
            brush = Brush.horizontalGradient(listOf(Color.Transparent, rcvScanLine, Color.Transparent)),
            start = Offset(x = 0f, y = y),
            end = Offset(x = size.width, y = y),
            strokeWidth = Dimens.rcvBoxLine.toPx(),
        )
    }
}

/**
 * The viewfinder: four frame corners and a stylised barcode in the middle.
 */
@Composable
private fun Viewfinder() {
    val frame = Color.White.copy(alpha = FRAME_ALPHA)
    Canvas(Modifier.size(Dimens.rcvBoxViewfinder)) {
        val stroke = Dimens.rcvBoxOutline.toPx()
        val side = size.width
        // For example, a side of 100 px gives legs of 28 px at every corner.
        val leg = side * CORNER
        /** each corner is two segments along its sides */
        listOf(
            Offset(0f, 0f) to Offset(leg, 0f),
            Offset(0f, 0f) to Offset(0f, leg),
            Offset(side, 0f) to Offset(side - leg, 0f),
            Offset(side, 0f) to Offset(side, leg),
            Offset(0f, side) to Offset(leg, side),
            Offset(0f, side) to Offset(0f, side - leg),
            Offset(side, side) to Offset(side - leg, side),
            Offset(side, side) to Offset(side, side - leg),
        ).forEach { (from, to) -> drawLine(frame, from, to, strokeWidth = stroke) }
        /** barcode bars, centred, as (start, width) in [GLYPH_UNITS] units of the glyph width */
        val code = Dimens.rcvBoxGlyph.toPx()
        // For example, side 100 px and glyph 56 px give left 22 px and 2 px per unit. The bars are
        // then 44.8 px high, with their top at 27.6 px.
        val left = (side - code) / 2f
        val unit = code / GLYPH_UNITS
        listOf(
            0f to 2f, 4f to 1f, 7f to 3f, 12f to 1f, 15f to 2f, 19f to 1f, 22f to 3f, 27f to 1f,
        ).forEach { (at, width) ->
            drawRect(
                color = Color.White,
                topLeft = Offset(left + at * unit, (side - code * GLYPH_H) / 2f),
                size = Size(width * unit, code * GLYPH_H),
            )
        }
    }
}
