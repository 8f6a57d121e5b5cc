/*
 * Composables for the stock-receiving screen that turn UI state into feedback. JustNowRow takes
 * one ChipData and picks a single background colour from its flags. That colour then decides the
 * text inks and which status label or undo button appears. ShelfTargetStrip reads
 * ReceiveWorkUiState and passes the target code, scan hint, kind and one detail line to
 * CanonTargetStrip. That detail line is a before/after result only when the chip matches the
 * current target. SessionTitle shows a title and then either the adjustment reason or a subtitle
 * that can switch to a shorter form after it overflows.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.ui.canon.CanonTargetStrip
import store.denco.assembler.ui.canon.CanonUndoButton
import store.denco.assembler.ui.canon.cellCodeAnnotated
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * «Только что»: последнее действие или отказ со статусом отправки
 * и кнопкой отмены. Без данных ничего не рисует.
 */
@Composable
fun JustNowRow(
    chip: ChipData?,
    highlight: Boolean,
    onUndo: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null chip returns before anything is composed, so the row takes no space at all.
    if (chip == null) return
    // A chip counts as a draft if it has a local id, has an operation id, or is undone; a chip
    // with none of these gets the idle container and no status.
    val isDraft = chip.localId != null || chip.operationId != null || chip.undone
    // The checks run in priority order: a chip that is both refused and warn gets the error
    // container. The success container needs highlight, a draft, not pending and not undone; if
    // highlight is false, the same chip gets the plain surface.
    val doneFlash: Color =
        if (chip.refused) WarehouseTokens.stockErrorContainer
        else if (chip.warn) WarehouseTokens.stockAttentionContainer
        else if (highlight && isDraft && !chip.pending && !chip.undone) WarehouseTokens.stockSuccessContainer
        else if (!chip.undone && isDraft) MaterialTheme.colorScheme.surface
        else WarehouseTokens.stockIdleContainer
    // With highlight the tween lasts 0 ms, so the colour snaps at once; otherwise it fades over
    // FADE_MS (900 ms).
    val flash by animateColorAsState(
        targetValue = doneFlash,
        animationSpec = androidx.compose.animation.core.tween(if (highlight) 0 else FADE_MS),
        label = "just-now",
    )
    // Ink is chosen from the target colour doneFlash, not the animated flash, so text changes at
    // once while the background is still fading. The surface-colour case falls to stockInk.
    val stressedInk: Color =
        when (doneFlash) {
            WarehouseTokens.stockErrorContainer -> WarehouseTokens.stockErrorInk
            WarehouseTokens.stockAttentionContainer -> WarehouseTokens.stockAttentionInk
            WarehouseTokens.stockSuccessContainer -> WarehouseTokens.stockSuccessInk
            WarehouseTokens.stockIdleContainer -> WarehouseTokens.stockIdleInk
            else -> WarehouseTokens.stockInk
        }
    // Secondary ink differs from the stressed ink only in the plain-surface case; every container
    // colour reuses its own ink.
    val secondaryInk: Color =
        if (doneFlash == MaterialTheme.colorScheme.surface) WarehouseTokens.stockInkSecondary else stressedInk
    Column(modifier = modifier.fillMaxWidth().testTag(JUST_NOW_TAG)) {
        Row(
            modifier =
                Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.stk_just_now),
                modifier = Modifier.weight(1f),
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
            )
            // The operation id is copied into a local val so it is smart-cast to non-null inside
            // the onUndo lambda.
            val opId = chip.operationId
            // Undone or non-draft chips show no status. Otherwise the order is refused, then
            // pending, then "sending" while no operation id exists. Only a chip with an id gets
            // the undo button, which passes that id to onUndo.
            if (!chip.undone && isDraft) {
                if (chip.refused)
                    Status(stringResource(R.string.stk_not_written), WarehouseTokens.stockErrorInk)
                else if (chip.pending)
                    Status(stringResource(R.string.stk_not_sent), WarehouseTokens.stockQueuedInk)
                else if (opId == null)
                    Status(stringResource(R.string.stk_sending), WarehouseTokens.stockInkSecondary)
                else CanonUndoButton(onClick = { onUndo(opId) })
            }
        }
        Surface(
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(Dimens.radiusSm),
            color = flash,
        ) {
            Column(
                modifier = Modifier.padding(Dimens.spaceSm),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Dimens.spaceXxxs),
            ) {
            // Refused labels are struck through; undone labels use the secondary ink instead of
            // the stressed one.
            Text(
                chip.label,
                color = if (chip.undone) secondaryInk else stressedInk,
                textDecoration = if (chip.refused) TextDecoration.LineThrough else null,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W500),
            )
            // The was/became text is built only when both before and after are non-null; either
            // one missing gives null.
            val impact = chip.before?.let { before ->
                chip.after?.let { after ->
                    stringResource(R.string.stk_was_became, before, after)
                }
            }
            // The row is skipped when there is neither a code nor an impact text, so no empty
            // spacing is left.
            if (chip.code != null || impact != null) {
                Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Dimens.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    chip.code?.let {
                        Text(cellCodeAnnotated(it), color = stressedInk, style = MaterialTheme.typography.titleMedium)
                    }
                    impact?.let {
                        Text(it, color = secondaryInk, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            }
        }
    }
}

/**
 * Status label placed on the header row beside the "just now" caption, padded horizontally and in
 * the same weight.
 */
@Composable
private fun Status(text: String, color: Color) =
    Text(
        text,
        modifier = Modifier.padding(horizontal = Dimens.spaceSm),
        color = color,
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
    )

/**
 * Нижняя полоса цели: код текущей ячейки или контейнера, подсказка
 * сканирования и итог последней записи в эту цель либо счётчик за сегодня.
 */
@Composable
fun ShelfTargetStrip(
    state: ReceiveWorkUiState,
    onOpenModes: () -> Unit,
) {
    // While something is held, the target is treated as absent, so no code is shown and the hint
    // asks for a bin.
    val target = state.target?.takeIf { state.held == null }
    // The chip is used only when it has a code equal to the target's code; the null check keeps a
    // null code from matching a missing target.
    val chip = state.chip?.takeIf { it.code != null && it.code == target?.code }
    // Screens narrower than NARROW_DP (340 dp) get the narrow layout; exactly 340 is not narrow.
    val narrow = LocalConfiguration.current.screenWidthDp < NARROW_DP
    CanonTargetStrip(
        code = target?.code,
        hint = stringResource(if (state.held != null) R.string.scan_prompt_bin else R.string.scan_prompt_sku),
        kind = when {
            // Without a target the strip names the items mode; a container target and a cell
            // target get different kind labels.
            target == null -> stringResource(R.string.stk_mode_items)
            target.container -> stringResource(R.string.stk_kind_container)
            else -> stringResource(R.string.stk_kind_cell)
        },
        detail = when {
            // The detail prefers the mode rule when there is no target, then the matching chip's
            // before/after, and otherwise today's count.
            target == null -> stringResource(R.string.stk_mode_items_rule)
            chip?.before != null && chip.after != null ->
                stringResource(R.string.stk_was_became, chip.before, chip.after)
            else -> stringResource(R.string.rcv_today_pcs, state.today)
        },
        narrow = narrow,
        onOpenModes = onOpenModes,
        modifier = Modifier.testTag("stock-strip"),
    )
}

/**
 * Заголовок сессии. Под ним — причина корректировки, если она задана,
 * иначе подзаголовок, который заменяется на [subtitleShort], когда
 * полный текст не помещается в одну строку.
 */
@Composable
fun SessionTitle(
    title: String,
    subtitle: String?,
    adjust: AdjustChoice?,
    subtitleShort: String? = null,
) = Column(
    modifier = Modifier,
    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
) {
    Text(
        title,
        color = WarehouseTokens.stockInk,
        style =
            MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W600),
    )
    // An adjustment choice takes precedence; when it is set, the subtitle and its short form are
    // not shown.
    if (adjust != null) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(shape = CircleShape, color = WarehouseTokens.stockSpotlight) {}
            // A null or blank note falls back to the reason's label resource.
            Text(
                adjust.note?.takeIf { it.isNotBlank() }
                    ?: stringResource(adjust.reason.labelRes),
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else if (subtitle != null) {
        // Короткий вариант показываем только после того, как полный
        // не поместился в одну строку. Смена подзаголовка сбрасывает
        // состояние `truncated`.
        var truncated by remember(subtitle) { mutableStateOf(false) }
        // Without a short variant the full subtitle has no line limit, so it may wrap.
        if (subtitleShort == null) {
            Text(
                subtitle,
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // truncated is only ever set to true here. After the first overflowing layout, the
            // next composition shows subtitleShort, and it stays there even if the width later
            // grows, until the subtitle changes.
            Text(
                if (truncated) subtitleShort else subtitle,
                color = WarehouseTokens.stockInkSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { if (it.hasVisualOverflow) truncated = true },
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Width threshold in dp, compared against the configuration's screenWidthDp.
 */
private const val NARROW_DP = 340
/**
 * Test tag on the JustNowRow column; it is public, unlike the other constants.
 */
const val JUST_NOW_TAG = "stk-just-now"
/**
 * Fade duration in milliseconds for background colour changes when highlight is false.
 */
private const val FADE_MS = 900
