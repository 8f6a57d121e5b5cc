/*
 * Shows the answer area under the entry field by switching on a ScanFeedback value inside a
 * Crossfade, so each new feedback fades in over the previous one. Every non-empty branch draws
 * into an AnswerCard and offers actions through ChoiceButton or PrimaryButton. The zone decides
 * nothing itself: each tap is passed out through onSelectReceipt, onChooseAdjust, onPickReason or
 * onFoundHere, often together with the barcode carried by the feedback. The only local state is in
 * ReasonCard: whether the free-text reason field is open, and its text.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.ReceiptBriefOut
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel.ScanFeedback
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Test tag on the outer Box of EntryAnswerZone, so tests can find the zone whatever feedback it
 * currently shows.
 */
const val ENTRY_ANSWER_TAG = "stk-entry-answer"
/**
 * Test tag that AnswerCard puts on the Surface of ReasonCard only; the other cards get no tag.
 */
const val REASON_CARD_TAG = "stk-reason-card"

/**
 * Зона ответа под полем ввода: прогресс поиска, отказ, выбор из нескольких поступлений, клиент со своими
 * приёмками, выбор причины или предложение внести позицию корректировкой. Выбор здесь только зовёт наружу.
 */
@Composable
fun EntryAnswerZone(
    feedback: ScanFeedback,
    onSelectReceipt: (ReceiptBriefOut) -> Unit,
    onChooseAdjust: (owner: ClientOut, barcode: String?) -> Unit,
    /** Выбранная причина вместе с клиентом и штрихкодом из [ScanFeedback.AskReason]. */
    onPickReason: (owner: ClientOut?, reason: AdjustChoice, barcode: String?) -> Unit,
    modifier: Modifier = Modifier,
    /** Кнопка «нашёл тут» в карточке причины; получает штрихкод из [ScanFeedback.AskReason]. */
    onFoundHere: (barcode: String?) -> Unit = {},
) {
    // The minimum height reserves ScanFeedbackZoneMin even when the None branch draws nothing, so
    // the zone keeps its space between states.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.ScanFeedbackZoneMin)
            .testTag(ENTRY_ANSWER_TAG),
        contentAlignment = Alignment.TopStart,
    ) {
        // Плавная смена состояний зоны.
        Crossfade(targetState = feedback, label = "entry-answer") { f ->
            when (f) {
                // Nothing is drawn here; the Box minimum height still holds the space.
                ScanFeedback.None -> Unit
                ScanFeedback.Searching -> Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner's size and stroke come from spacing tokens, so it scales with
                    // the same steps as the surrounding gaps.
                    CircularProgressIndicator(
                        modifier = Modifier.size(PrimitiveTokens.spacing5),
                        strokeWidth = PrimitiveTokens.spacing05,
                    )
                    Text(
                        stringResource(R.string.rcv_entry_searching),
                        color = WarehouseTokens.stockInkSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                is ScanFeedback.Reject -> AnswerCard(color = WarehouseTokens.stockAttentionContainer) {
                    // Top alignment keeps the warning icon level with the first line when the
                    // message wraps onto several lines.
                    androidx.compose.foundation.layout.Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.WarningAmber,
                            contentDescription = null,
                            tint = WarehouseTokens.stockAttentionInk,
                        )
                        // The text comes from the feedback itself rather than from a string
                        // resource, so the caller controls the wording.
                        Text(
                            f.message,
                            color = WarehouseTokens.stockAttentionInk,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
                        )
                    }
                }

                // Несколько поступлений: по кнопке на каждое.
                is ScanFeedback.MultipleFound -> AnswerCard {
                    // The header shows f.count as given, while the buttons below are built from
                    // f.receipts, so the two can differ if the feedback was built that way.
                    Text(stringResource(R.string.entry_two_found, f.count), style = MaterialTheme.typography.bodyMedium)
                    // Each receipt gets its own button labelled through receiptTitle, and tapping
                    // it hands that exact receipt to onSelectReceipt.
                    f.receipts.forEach { r ->
                        ChoiceButton(receiptTitle(LocalContext.current, r).strip) { onSelectReceipt(r) }
                    }
                }

                is ScanFeedback.ClientHasReceipts -> ClientHasReceipts(f, onSelectReceipt, onChooseAdjust)

                is ScanFeedback.AskReason -> ReasonCard(
                    clientName = f.client.name,
                    onFoundHere = { onFoundHere(f.barcode) },
                    onPick = { onPickReason(f.client, it, f.barcode) },
                )

                // Неизвестный код: внести как корректировку к клиенту. Один клиент — основная кнопка,
                // несколько — кнопки выбора.
                is ScanFeedback.OfferAdjust -> AnswerCard {
                    // singleOrNull gives an owner only when there is exactly one client. Zero or
                    // several clients give null, which selects the plural header; for example,
                    // three clients lead to stk_item_owners.
                    val owner = f.clients.singleOrNull()
                    Text(
                        text = if (owner == null) {
                            stringResource(R.string.stk_item_owners)
                        } else {
                            stringResource(R.string.stk_item_owner, owner.name)
                        },
                        color = WarehouseTokens.stockInk,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W600),
                    )
                    // Each client gets one button, and every button forwards f.barcode. Exactly
                    // one client makes it the accent PrimaryButton; with an empty list only the
                    // plural header is drawn.
                    f.clients.forEach { c ->
                        val label = stringResource(R.string.stk_put_as_adjust, c.name)
                        if (f.clients.size == 1) {
                            PrimaryButton(label) { onChooseAdjust(c, f.barcode) }
                        } else {
                            ChoiceButton(label) { onChooseAdjust(c, f.barcode) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Клиент распознан, и у него есть приёмки. Одна — рядом «корректировка» и «в неё»; несколько — по кнопке
 * на каждую приёмку и «корректировка» ниже.
 */
@Composable
private fun ClientHasReceipts(
    f: ScanFeedback.ClientHasReceipts,
    onSelectReceipt: (ReceiptBriefOut) -> Unit,
    onChooseAdjust: (owner: ClientOut, barcode: String?) -> Unit,
) {
    AnswerCard {
        // Одна приёмка — фраза с датой, несколько — фраза с их числом.
        Text(
            text = f.receipts.singleOrNull()
                ?.let { stringResource(R.string.stk_client_has_receipt, f.client.name, dayMonth(it.createdAt)) }
                ?: stringResource(R.string.stk_client_has_receipts, f.client.name, f.receipts.size),
            color = WarehouseTokens.stockInk,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W600),
        )
        // one is non-null only for a list of exactly one receipt. An empty list falls into the
        // else branch and shows only the adjust button, under a header that reads zero receipts.
        val one = f.receipts.singleOrNull()
        if (one != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                // The adjust choice here sends null as the barcode, unlike the OfferAdjust branch,
                // which forwards f.barcode.
                ChoiceButton(stringResource(R.string.stk_adjust_tag), Modifier.weight(1f)) {
                    onChooseAdjust(f.client, null)
                }
                // Both buttons use weight(1f), so they split the row evenly.
                PrimaryButton(stringResource(R.string.stk_into_it), Modifier.weight(1f)) {
                    onSelectReceipt(one)
                }
            }
        } else {
            f.receipts.forEach { r ->
                ChoiceButton(receiptTitle(LocalContext.current, r).strip) { onSelectReceipt(r) }
            }
            ChoiceButton(stringResource(R.string.stk_adjust_tag)) {
                onChooseAdjust(f.client, null)
            }
        }
    }
}

/**
 * Хозяин не определён: выбор причины из [SESSION_REASONS] парами. Последняя причина открывает поле для
 * своего текста. [clientName], если есть, показан заголовком.
 */
@Composable
fun ReasonCard(
    clientName: String?,
    onFoundHere: (() -> Unit)? = null,
    onPick: (AdjustChoice) -> Unit,
) {
    // The free-text field and its value are held in rememberSaveable, so an opened field and its
    // typed text survive recreation of the screen.
    AnswerCard(testTag = REASON_CARD_TAG) {
        // Последняя причина разворачивает поле под плитками.
        val otherOpen = rememberSaveable { mutableStateOf(false) }
        val otherText = rememberSaveable { mutableStateOf("") }
        Surface(
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null,
                modifier = Modifier.padding(Dimens.SpaceXs),
                tint = WarehouseTokens.stockInkSecondary,
            )
        }
        // The client name header appears only when a name is given; without it the card starts
        // with the icon and the title.
        if (clientName != null) {
            Text(
                clientName,
                color = WarehouseTokens.stockInk,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W600),
            )
        }
        Text(
            text = stringResource(R.string.stk_reason_title),
            color = WarehouseTokens.stockInkSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The "found here" button appears only when a callback is supplied. EntryAnswerZone always
        // passes a wrapping lambda, so in that path the button is always shown.
        if (onFoundHere != null) {
            PrimaryButton(stringResource(R.string.fh_title), onClick = onFoundHere)
        }
        // Reasons are laid out two per row with weight(1f). An odd count leaves a single button
        // that fills the last row; for example, five reasons give rows of 2, 2 and 1.
        SESSION_REASONS.chunked(2).forEach { chunk ->
            androidx.compose.foundation.layout.Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                chunk.forEach { r ->
                    ChoiceButton(
                        stringResource(r.labelRes),
                        Modifier.weight(1f),
                        minHeight = Dimens.TargetMain,
                    ) {
                        // The last reason does not report a choice straight away; it only opens
                        // the text field below. Every other reason is passed to onPick at once,
                        // with no text.
                        if (r == SESSION_REASONS.last()) otherOpen.value = true
                        else onPick(AdjustChoice(r))
                    }
                }
            }
        }
        // Once opened, the field stays open, because no path here sets otherOpen back to false.
        if (otherOpen.value) {
            OutlinedTextField(
                value = otherText.value,
                onValueChange = { otherText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(SESSION_REASONS.last().labelRes)) },
            )
            // The button stays disabled while the text is blank. The value sent is trimmed, so "
            // broken  " is reported as "broken" together with the last reason.
            PrimaryButton(
                text = stringResource(R.string.stk_other_next),
                enabled = otherText.value.isNotBlank(),
            ) {
                onPick(AdjustChoice(SESSION_REASONS.last(), otherText.value.trim()))
            }
        }
    }
}

/**
 * Wraps content in a full-width rounded Surface, with the idle colour by default, and stacks the
 * children in a padded Column with even gaps. The test tag is added only when testTag is non-null.
 */
@Composable
private fun AnswerCard(
    color: Color = WarehouseTokens.stockIdleContainer,
    testTag: String? = null,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().let { if (testTag != null) it.testTag(testTag) else it },
        shape = RoundedCornerShape(Dimens.RadiusMd),
        color = color,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
}

/** Контурная кнопка выбора. */
@Composable
private fun ChoiceButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    minHeight: Dp = Dimens.TargetMin,
    onClick: () -> Unit,
) {
    // Pill-shaped outlined button on a surface-coloured fill. The default modifier fills the
    // width; callers that pass weight(1f) replace it, and heightIn still applies minHeight, which
    // ReasonCard raises to TargetMain.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = minHeight),
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = WarehouseTokens.stockInk,
        ),
    ) {
        Text(
            text,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W500),
        )
    }
}

/** Акцентная кнопка основного действия. */
@Composable
private fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Accent-filled pill button for the main action of a card. It is always at least TargetMin
    // high, and enabled = false lets Button draw its disabled look and ignore taps.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = Dimens.TargetMin),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = WarehouseTokens.stockAccent,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
    ) {
        Text(
            text,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W600),
        )
    }
}
