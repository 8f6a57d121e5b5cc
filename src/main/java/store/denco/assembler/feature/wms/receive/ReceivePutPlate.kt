/*
 * Turns a ReceiveWorkUiState into the put-away verdict plate and the two-button action panel under
 * it. PutPlateView runs the state through putView, which returns a PutView (colour, headline word,
 * code or size row, note, detail) or null when idle. It then animates the plate background and
 * hands drawing to PutVerdictView or PutIdle. A written plate is shown bright first and then muted
 * by a local timer that copies the state, leaving the view model untouched. PutPanel reads the
 * same state to choose its left and right buttons, which call the view model or the host
 * callbacks.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import store.denco.assembler.feature.wms.stock.SkuIdentityData
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateForeign
import store.denco.assembler.ui.theme.rcvPlateHand
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateMuted
import store.denco.assembler.ui.theme.rcvPlateMutedWord
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateRepeat
import store.denco.assembler.ui.theme.rcvPlateTileQueued
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import store.denco.assembler.ui.theme.wmsIntentBoxes

// Плита раскладки: поле вердикта последнего скана и панель действий под ним.

private const val PUT_MUTE_MS = 600L

/**
 * Keeps one piece of local state, the plate the mute timer has fired for, and derives everything
 * else from the state it is given on each recomposition.
 */
@Composable
fun PutPlateView(state: ReceiveWorkUiState) {
    // После записи плита через PUT_MUTE_MS переходит в приглушённый вид.
    var mutedFor by remember { mutableStateOf<PutPlate?>(null) }
    // Only a WRITTEN plate that is not muted yet starts the timer; for any other verdict plate is
    // null and the effect below does nothing.
    val plate = state.put.plate?.takeIf { it.verdict == PutVerdict.WRITTEN && !it.muted }
    // Keyed on plate, so a replacement plate cancels a pending delay and starts a new one, and the
    // earlier plate is never muted.
    LaunchedEffect(plate) {
        if (plate != null) {
            delay(PUT_MUTE_MS)
            mutedFor = plate
        }
    }
    // Reference equality means the muted look holds only while state still carries the very plate
    // object the timer captured; a freshly built plate shows bright again.
    val muted = if (plate != null && plate === mutedFor) {
        // Builds a local copy with muted = true, so putView takes its muted WRITTEN branch; the
        // state held by the view model keeps muted = false.
        state.copy(put = state.put.copy(plate = plate.copy(muted = true)))
    } else {
        state
    }
    // A null view means there is neither an error nor a plate, which selects the idle content
    // below.
    val view = putView(muted)
    val compact = boxCompact()
    val motion = rememberMotionEnabled()
    // With motion disabled the tween duration is 0, so the colour jumps straight to the target;
    // with no view it falls back to the idle colour.
    val bg by animateColorAsState(
        targetValue = view?.bg ?: rcvPlateIdle,
        animationSpec = tween(if (motion) PUT_COLOR_MS else 0, easing = LinearEasing),
        label = "rcvput-plate",
    )
    // Plate height depends only on the compact flag, so every verdict occupies the same space and
    // the panel beneath does not shift.
    Box(
        Modifier.fillMaxWidth()
            .height(if (compact) Dimens.rcvPutPlateCompact else Dimens.rcvPutPlate)
            .background(bg)
            .testTag(PUT_PLATE_TAG),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Idle receives the possibly muted copy; it only reads put.linesFailed from it.
        if (view == null) PutIdle(muted, compact) else PutVerdictView(view, compact)
    }
}

/**
 * Composable only because of stringResource. Any state.error overrides every plate verdict and is
 * shown as plain text. Without an error, a null plate gives null and each verdict maps to exactly
 * one PutView.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
private fun putView(state: ReceiveWorkUiState): PutView? {
    val put = state.put
    val plate = put.plate
    val target = put.target

    // Looks up the scanned barcode in put.skus; a null barcode or a barcode missing from the map
    // gives null.
    fun sku(barcode: String?): SkuIdentityData? = barcode?.let { put.skus[it]?.identity }

    // Prefers the known SKU variant, else the last PUT_TAIL barcode characters behind an ellipsis,
    // for example barcode 4601234567890 becomes …7890; both are null when there is no plate.
    val code = sku(plate?.barcode)?.variant ?: plate?.barcode?.let { "…${it.takeLast(PUT_TAIL)}" }
    // Article wins over name when both exist; unknown SKUs give null, which leaves the name slot
    // empty.
    val name = sku(plate?.barcode)?.let { it.article ?: it.name }
    // Shelf destinations are shown in full; other destinations go through putShort.
    val into = plate?.into?.let { if (plate.shelf) it else putShort(it) }
    // Decides pallet or box wording and glyph for the opened, swapped, refused and released
    // verdicts; false when there is no destination.
    val palletHu = plate?.into?.let { isPalletHu(null, it) } ?: false
    val error = state.error
    return when {
        // Errors use the error colour and plain styling, which in PutVerdictView means a lighter
        // headline and a one-line detail.
        error != null -> PutView(rcvPlateError, error, plain = true)
        else -> when (plate?.verdict) {
            null -> null
            // The headline quantity comes from the last recorded write, defaulting to 1 when there
            // are no writes, while the large ×N uses plate.qty, so the two numbers can differ.
            PutVerdict.WRITTEN -> when {
                // Same content as the bright variant but on the muted colour, with a next-step
                // hint and a muted headline colour in place of the CRPT tag.
                plate.muted -> PutView(
                    rcvPlateMuted, stringResource(R.string.rcvput_written, put.writes.lastOrNull()?.qty ?: 1),
                    into?.let { "→ $it" }, code, name, plate.qty,
                    detail = stringResource(R.string.rcvput_next), wordColor = rcvPlateMutedWord,
                )
                else -> PutView(
                    rcvPlateOk,
                    stringResource(R.string.rcvput_written, put.writes.lastOrNull()?.qty ?: 1) +
                        if (plate.crpt) " · ${stringResource(R.string.rcvput_crpt_tag)}" else "",
                    into?.let { "→ $it" }, code, name, plate.qty,
                    detail = when {
                        // Binding detail outranks the shelf note; otherwise the SKU name is used,
                        // and a null name drops the detail line.
                        plate.bound -> stringResource(R.string.rcvput_bound_detail)
                        plate.shelf -> stringResource(R.string.rcvput_shelf_note)
                        else -> sku(plate.barcode)?.name
                    },
                )
            }
            // Shares the muted background with muted WRITTEN but uses the queued headline colour
            // to tell them apart.
            PutVerdict.QUEUED -> PutView(
                rcvPlateMuted, stringResource(R.string.rcvput_queued_word, put.writes.lastOrNull()?.qty ?: 1),
                into?.let { "→ $it" }, code, name, plate.qty,
                detail = stringResource(R.string.rcvput_queued_detail), wordColor = rcvPlateTileQueued,
            )
            // The large code here is the opened container, not the SKU. The note shows the
            // target's before count only when it is above 0; a zero count or a missing target both
            // fall back to the empty-container text.
            PutVerdict.OPENED -> PutView(
                rcvPlateHand,
                stringResource(
                    if (palletHu) {
                        R.string.rcvput_opened_pallet
                    } else {
                        R.string.rcvput_opened_box
                    },
                ),
                code = plate.into, pallet = palletHu,
                note = target?.before?.takeIf { it > 0 }?.let { stringResource(R.string.rcvput_before, it) }
                    ?: stringResource(R.string.rcvput_empty),
                detail = stringResource(R.string.rcvput_scan_each),
            )
            // The note appears only when a previous container exists; the detail names the new
            // destination, or an empty string when there is none.
            PutVerdict.SWAPPED -> PutView(
                rcvPlateHand,
                stringResource(
                    if (palletHu) {
                        R.string.rcvput_swapped_pallet
                    } else {
                        R.string.rcvput_swapped_box
                    },
                ),
                code = plate.into, pallet = palletHu,
                note = plate.prev?.let { stringResource(R.string.rcvput_prev_done, putShort(it), plate.prevQty) },
                detail = stringResource(R.string.rcvput_now_in, into.orEmpty()),
            )
            // A held item's quantity outranks the plate's, so the figure shown matches what is
            // currently in hand.
            PutVerdict.HAND -> PutView(
                rcvPlateHand, stringResource(R.string.rcvput_hand), null, code, name,
                state.held?.qty ?: plate.qty,
                detail = stringResource(R.string.rcvput_hand_detail),
            )
            // Detail switches with confirmSurplus, matching the two NOT_IN_RECEIPT branches in
            // PutPanel.
            PutVerdict.NOT_IN_RECEIPT -> PutView(
                rcvPlateForeign, stringResource(R.string.rcvput_not_in), null, code, name,
                detail = stringResource(
                    if (put.confirmSurplus) R.string.rcvput_surplus_confirm else R.string.rcvput_not_in_detail,
                ),
            )
            // No code row; the raw barcode goes into the detail, with an empty string when it is
            // null.
            PutVerdict.UNKNOWN -> PutView(
                rcvPlateError, stringResource(R.string.rcvput_unknown),
                detail = stringResource(R.string.rcvput_unknown_detail, plate.barcode.orEmpty()),
            )
            // The note carries plate.text unchanged; the detail names the current target only when
            // there is one.
            PutVerdict.REFUSED -> PutView(
                rcvPlateElsewhere,
                stringResource(
                    if (palletHu) {
                        R.string.rcvput_refused_pallet
                    } else {
                        R.string.rcvput_refused
                    },
                ),
                code = plate.into, pallet = palletHu,
                note = plate.text,
                detail = target?.let { stringResource(R.string.rcvput_still_in, putShort(it.code)) },
            )
            // clientBox = true makes PutGlyph use its distinct colour pair for this verdict.
            PutVerdict.CLIENT_BOX -> PutView(
                rcvPlateRepeat, stringResource(R.string.rcvput_client_box),
                code = plate.barcode, clientBox = true,
                detail = stringResource(R.string.rcvput_client_box_detail),
            )
            // The headline takes prevQty, the quantity removed, while the ×N still shows
            // plate.qty.
            PutVerdict.UNDONE -> PutView(
                rcvPlateRepeat, stringResource(R.string.rcvput_undone, plate.prevQty),
                null, code, name, plate.qty,
                detail = stringResource(R.string.rcvput_undone_detail),
            )
            // A rejected scan with a barcode keeps the code and name row and puts the reason in
            // the detail; without a barcode only the text is shown, as a plain headline.
            PutVerdict.ERROR -> when {
                plate.barcode != null -> PutView(
                    rcvPlateError, stringResource(R.string.rcvb_rejected),
                    null, code, name,
                    detail = plate.text,
                )
                else -> PutView(
                    rcvPlateElsewhere, plate.text.orEmpty(),
                    plain = true,
                )
            }
            // The note reuses the skip-quantity string with plate.qty.
            PutVerdict.RELEASED -> PutView(
                rcvPlateOk,
                stringResource(
                    if (palletHu) {
                        R.string.rcvput_released_pallet
                    } else {
                        R.string.rcvput_released_box
                    },
                ),
                code = plate.into, pallet = palletHu,
                note = stringResource(R.string.remove_skip_qty, plate.qty),
                detail = stringResource(R.string.rcvput_released_detail),
            )
            // put.lines has three cases: null when not loaded, empty when the order has no SKUs,
            // or filled; only the empty case gets the no-order detail.
            PutVerdict.NOT_FOUND -> PutView(
                rcvPlateElsewhere, stringResource(R.string.rcvput_not_found),
                code = plate.barcode,
                detail = stringResource(
                    // пустые строки — в заказе нет ни одного SKU; null — строки не загрузились.
                    if (put.lines != null && put.lines.isEmpty()) {
                        R.string.rcvput_not_found_no_order
                    } else {
                        R.string.rcvput_not_found_detail
                    },
                ),
            )
            // Uses the repeat colour with the code and name row and no quantity.
            PutVerdict.CRPT_REPEAT -> PutView(
                rcvPlateRepeat, stringResource(R.string.rcvput_crpt_repeat),
                null, code, name,
                detail = stringResource(R.string.rcvput_crpt_repeat_detail),
            )
            // Joins the taken SKU code and name with " · "; when both are null the joined string
            // is empty and ifEmpty turns it into null, so no model text is drawn.
            PutVerdict.TAKEN -> PutView(
                rcvPlateElsewhere, stringResource(R.string.rcvput_taken),
                null, plate.takenSize,
                listOfNotNull(plate.takenSkuCode, plate.takenName).joinToString(" · ").ifEmpty { null },
                detail = stringResource(R.string.rcvput_taken_detail),
            )
        }
    }
}

/**
 * Draws the headline row, then at most one of the size row or the code row, with size taking
 * precedence, then the detail.
 */
@Composable
private fun PutVerdictView(view: PutView, compact: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // слово + полка справа
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the headline take the free width, which pins the destination text to
            // the right edge.
            Text(
                view.word,
                modifier = Modifier.weight(1f),
                color = view.wordColor,
                style = if (view.plain) {
                    // Plain headlines, such as errors and free text, use W600 and no letter
                    // spacing; verdict words use W700.
                    TextStyle(
                        fontSize = if (compact) 16.sp else 18.sp,
                        fontWeight = FontWeight.W600,
                        lineHeight = if (compact) 20.sp else 24.sp,
                    )
                } else {
                    if (compact) {
                        TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W700, lineHeight = 20.sp)
                    } else {
                        TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W700,
                            lineHeight = 22.sp, letterSpacing = PUT_WORD_TRACK.em)
                    }
                },
            )
            // The destination is shown only when into is set, in tabular digits so codes of the
            // same length line up.
            view.into?.let {
                Text(it, color = Color.White,
                    style = tnum(TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp)))
            }
        }
        when {
            // Size row: large size text, an optional model that fills the middle, and an optional
            // ×N on the right.
            view.size != null -> {
                Row(
                    Modifier.heightIn(min = Dimens.targetMin),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // maxLines = 1 keeps the large text from growing the row; overflow is clipped
                    // rather than wrapped.
                    Text(
                        view.size, color = Color.White,
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = if (compact) 30.sp else 44.sp,
                            fontWeight = FontWeight.W700,
                            lineHeight = if (compact) 34.sp else 48.sp,
                        ),
                    )
                    Spacer(Modifier.size(Dimens.spaceSm))
                    // имя забирает остаток строки, «×N» остаётся справа
                    view.model?.let {
                        Text(
                            it,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            style = TextStyle(
                                fontSize = if (compact) 14.sp else 16.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 20.sp,
                            ),
                        )
                    } ?: Spacer(Modifier.weight(1f))
                    // Drawn only when qty is non-null; the sign is smaller and dimmer than the
                    // number, so qty 3 reads as a faint "× " followed by a large 3.
                    view.qty?.let { qty ->
                        Text(
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = Color.White.copy(alpha = PUT_SIGN_ALPHA),
                                    fontSize = 20.sp, fontWeight = FontWeight.W600)) { append("× ") }
                                withStyle(SpanStyle(
                                    fontSize = if (compact) 30.sp else 44.sp,
                                    fontWeight = FontWeight.W700,
                                )) { append("$qty") }
                            },
                            color = Color.White,
                            style = tnum(TextStyle(lineHeight = if (compact) 34.sp else 48.sp)),
                        )
                    }
                }
            }
            // Code row, used when there is no size: an optional glyph, the shortened code, and a
            // right-aligned note.
            view.code != null -> {
                Row(
                    Modifier.heightIn(min = Dimens.targetMin),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (!compact) {
                        // The glyph is omitted on compact screens to leave width for the code and
                        // note.
                        PutGlyph(view.pallet, view.clientBox)
                        Spacer(Modifier.size(Dimens.spaceSm))
                    }
                    // хвост кода крупно; перед ним первая буква и «…», если код длиннее хвоста
                    val hu = view.code.removePrefix("HU:")
                    // For HU:P0012345, hu is P0012345, which is longer than 4, so the row shows a
                    // faint P… and a large 2345. For 98765 it shows …8765. A code of 4 characters
                    // or fewer, including an empty one, gets no prefix, so first() is never
                    // reached on an empty string.
                    val shown = buildAnnotatedString {
                        withStyle(SpanStyle(
                            color = Color.White.copy(alpha = PUT_SIGN_ALPHA),
                            fontSize = 20.sp, fontWeight = FontWeight.W400)) {
                            append(if (hu.length <= PUT_TAIL) "" else if (hu.first().isLetter()) "${hu.first()}…" else "…")
                        }
                        withStyle(SpanStyle(
                            fontSize = if (compact) 30.sp else 44.sp,
                            fontWeight = FontWeight.W700,
                        )) { append(hu.takeLast(PUT_TAIL)) }
                    }
                    // softWrap = false keeps the prefix and tail on one line even when the note
                    // squeezes the row.
                    Text(
                        shown, color = Color.White,
                        softWrap = false,
                        style = tnum(TextStyle(lineHeight = if (compact) 34.sp else 48.sp)),
                    )
                    // The note takes the remaining width and is right-aligned over up to two
                    // lines, so it never pushes the code off the row.
                    view.note?.let {
                        Text(
                            it,
                            modifier = Modifier.weight(1f).padding(start = Dimens.spaceXs),
                            color = Color.White,
                            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600,
                                lineHeight = 18.sp),
                            textAlign = TextAlign.End,
                            maxLines = 2,
                        )
                    }
                }
            }
        }
        // на компактном экране под кодом/размером детали не показываем
        if (!(compact && (view.code != null || view.size != null))) {
            // Plain views allow one detail line and others allow two; in compact mode the detail
            // is kept only when there is neither a code nor a size row.
            view.detail?.let {
                Text(
                    it, color = Color.White,
                    maxLines = if (view.plain) 1 else 2,
                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                )
            }
        }
    }
}

/**
 * Colours come from clientBox first and pallet second, but the icon depends only on pallet, so a
 * client box uses the pallet colours with whichever icon pallet selects.
 */
@Composable
private fun PutGlyph(pallet: Boolean, clientBox: Boolean) {
    val (container, icon) = when {
        clientBox -> cmKindPalletContainer to wmsIntentBoxes
        pallet -> cmKindPalletContainer to cmKindPallet
        else -> cmKindBoxContainer to cmKindBox
    }
    Box(
        Modifier
            .size(Dimens.rcvPutGlyph)
            .background(container, RoundedCornerShape(Dimens.rcvPutGlyphRadius)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            if (pallet) Icons.Outlined.ViewModule else Icons.Outlined.Inventory2,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIcon),
            tint = icon,
        )
    }
}

/**
 * Compact mode shows a single line, the load-error text in place of the title when lines failed.
 * The full layout shows the title plus either the hint or the load-error text.
 */
@Composable
private fun PutIdle(state: ReceiveWorkUiState, compact: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        verticalArrangement = Arrangement.spacedBy(
            if (compact) Dimens.spaceXxxs else Dimens.spaceXxs,
        ),
    ) {
        if (compact) {
            Text(
                stringResource(if (state.put.linesFailed) {
                    R.string.rcvb_idle_loaderr
                } else {
                    R.string.rcvput_idle_title
                }),
                color = Color.White,
                style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
            )
            // Stops the column here, so the two-line layout below is used only on non-compact
            // screens.
            return@Column
        }
        Text(
            stringResource(R.string.rcvput_idle_title),
            color = Color.White,
            style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
        )
        Text(
            stringResource(if (state.put.linesFailed) R.string.rcvb_idle_loaderr else R.string.rcvput_idle_hint),
            color = Color.White.copy(alpha = 0.8f),
            style = TextStyle(fontSize = 14.sp, lineHeight = if (compact) 18.sp else 20.sp),
        )
    }
}

// ----- панель действий ----------

@Suppress("CyclomaticComplexMethod", "LongMethod")
@Composable
fun PutPanel(
    state: ReceiveWorkUiState,
    viewModel: ReceiveWorkViewModel,
    onQty: () -> Unit,
    onKey: () -> Unit,
    onWhole: (String) -> Unit,
) {
    // Branches are tested top to bottom and the first match wins. The bind sheet comes first, then
    // a stopping error, then the verdict-specific pairs, then a held item, then an active target,
    // and otherwise nothing. Because to is left-associative, (l to r) to enabled builds
    // Pair(Pair(l, r), enabled), and null stands for a missing button.
    val put = state.put
    val plate = put.plate
    val bind = put.bindSheet
    val target = put.target
    // [label, onClick] левой и правой кнопки + доступность правой — вёрстка ниже общая.
    val pair: Pair<Pair<Pair<String, () -> Unit>?, Pair<String, () -> Unit>?>, Boolean> = when {
        // привязка SKU
        bind != null && bind.selected != null -> (stringResource(R.string.wms_stock_action_other_sku) to
            { if (!bind.busy) viewModel.putBindBack() }) to
            (stringResource(when {
                // While binding is busy the label changes, both clicks are ignored and the right
                // button is disabled; a confirm error turns the label into retry.
                bind.busy -> R.string.rcvput_bind_busy
                bind.confirmError != null -> R.string.action_retry
                else -> R.string.wms_stock_action_bind
            }) to { if (!bind.busy) viewModel.putBindConfirm() }) to !bind.busy
        // A bind sheet with nothing selected offers only back, and that back button sits on the
        // left.
        bind != null -> (stringResource(R.string.action_back) to
            { viewModel.putBindBack() }) to null to true
        // Only an error flagged stop takes over the panel; an error without stop falls through to
        // the verdict and target branches.
        state.error != null && state.stop ->
            null to (stringResource(R.string.wms_stock_action_ok) to
                { viewModel.clearError() }) to true
        // Second step of the surplus flow: after putSurplus has asked for confirmation, the right
        // button confirms and the left one dismisses.
        plate?.verdict == PutVerdict.NOT_IN_RECEIPT && put.confirmSurplus ->
            (stringResource(R.string.action_back) to { viewModel.putDismiss() }) to
                (stringResource(R.string.rcvput_surplus_yes) to { viewModel.putSurplus() }) to true
        plate?.verdict == PutVerdict.NOT_IN_RECEIPT ->
            (stringResource(R.string.rcv_q_surplus) to { viewModel.putSurplus() }) to
                (stringResource(R.string.rcvput_set_aside) to { viewModel.putSetAside() }) to true
        // Whole hands the barcode to the host through onWhole, with an empty string when it is
        // null; one by one just dismisses the plate.
        plate?.verdict == PutVerdict.CLIENT_BOX ->
            (stringResource(R.string.rcvput_whole) to {
                onWhole(plate.barcode.orEmpty())
            }) to (stringResource(R.string.rcvput_one_by_one) to { viewModel.putDismiss() }) to true
        plate?.verdict == PutVerdict.UNKNOWN ->
            null to (stringResource(R.string.rcvput_set_aside_next) to { viewModel.putDismiss() }) to true
        // Applies only to an empty loaded order. Unloaded lines (null) fall to the next branch,
        // which also offers binding.
        plate?.verdict == PutVerdict.NOT_FOUND &&
            put.lines != null && put.lines.isEmpty() ->
            null to (stringResource(R.string.rcvput_set_aside_next) to { viewModel.putSetAside() }) to true
        plate?.verdict == PutVerdict.NOT_FOUND ->
            (stringResource(R.string.rcvput_set_aside) to { viewModel.putSetAside() }) to
                (stringResource(R.string.rcvput_bind_cta) to { viewModel.putOpenBind() }) to true
        plate?.verdict == PutVerdict.CRPT_REPEAT ->
            null to (stringResource(R.string.wms_stock_action_ok) to { viewModel.putDismiss() }) to true
        plate?.verdict == PutVerdict.TAKEN ->
            (stringResource(R.string.rcvput_set_aside) to { viewModel.putSetAside() }) to
                (stringResource(R.string.wms_stock_action_ok) to { viewModel.putDismiss() }) to true
        // ERROR with a held item skips this branch so the quantity button below stays available.
        plate?.verdict == PutVerdict.REFUSED ||
            (plate?.verdict == PutVerdict.ERROR && state.held == null) ->
            null to (stringResource(R.string.wms_stock_action_ok) to { viewModel.putDismiss() }) to true
        // With an item in hand the only action is the quantity sheet, opened through the host's
        // onQty.
        state.held != null ->
            (stringResource(R.string.wms_stock_qty_heading) to onQty) to null to true
        // The quantity button appears only after a last put exists. The done button is enabled
        // only when targetQty is above 0, so an empty container cannot be released.
        target != null ->
            (if (put.last != null) stringResource(R.string.wms_stock_qty_heading) to onQty else null) to
                (stringResource(if (target.pallet) {
                    R.string.rcvput_pallet_done
                } else {
                    R.string.rcvput_box_done
                }) to { viewModel.releasePut() }) to (put.targetQty > 0)
        else -> null to null to true
    }
    // Unpacks the nested pair built above into the button pair and the right button's enabled
    // flag.
    val (buttons, rightEnabled) = pair
    val (left, right) = buttons
    val bg = Color.White
    val compact = boxCompact()

    Column(
        Modifier
            .fillMaxWidth()
            .testTag(PUT_PANEL_TAG)
            .background(bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = Dimens.rcvBoxPanel)
                .padding(Dimens.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // клавиатура; на компактном экране при двух кнопках не помещается
            if (!compact || left == null || right == null) {
                KeySquare(onKey)
            }
            // A weighted spacer stands in for a missing button so the remaining button keeps its
            // side of the row.
            if (left == null) {
                Spacer(Modifier.weight(1f))
            } else {
                PanelButton(
                    left.first,
                    null,
                    false,
                    left.second,
                )
            }
            if (right == null) {
                Spacer(Modifier.weight(1f))
            } else {
                // Only the right button receives the enabled flag; the left one is always
                // clickable.
                PanelButton(right.first, null, true, right.second, enabled = rightEnabled)
            }
        }
    }
}

/**
 * Test tags for locating the plate and the panel in UI tests.
 */
const val PUT_PLATE_TAG = "rcvput-plate"
const val PUT_PANEL_TAG = "rcvput-panel"
/**
 * Tail length used both for the barcode fallback in putView and for the large code tail in
 * PutVerdictView.
 */
private const val PUT_TAIL = 4
/**
 * Alpha for the "× " sign and the code prefix, drawn dimmer than the figures they introduce.
 */
private const val PUT_SIGN_ALPHA = 0.8f
/**
 * Duration in milliseconds of the background colour tween when motion is enabled.
 */
private const val PUT_COLOR_MS = 120
/**
 * Letter spacing in em, applied only to non-plain headlines on non-compact screens.
 */
private const val PUT_WORD_TRACK = 0.02f
