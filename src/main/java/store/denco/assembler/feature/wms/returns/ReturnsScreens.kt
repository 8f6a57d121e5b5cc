/*
 * Renders the returns intake register in Compose. ReturnsHost derives the bar's title, subtitle
 * and trailing items from one ReturnsUi snapshot. It then draws the body for ui.step and adds a
 * warehouse chooser when one is needed. Every body only reads ReturnsUi and reports taps through
 * lambdas on ReturnsActions, so state changes arrive as a new ui. CART_PILL_STEPS is shared by the
 * pill rule in ReturnsHost and by barTexts, so the accepted count and the cart pill are not shown
 * together.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.data.wms.ReturnCandidateDto
import store.denco.assembler.feature.wms.hunt.text
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Шаги кассы приёма, на которых в баре может показываться пилюля корзины
 * (при выбранной корзине).
 */
private val CART_PILL_STEPS = setOf(
    ReturnsStep.Scan, ReturnsStep.Pick, ReturnsStep.Card,
    ReturnsStep.Dup, ReturnsStep.Accepted, ReturnsStep.Unidentified,
)

/**
 * Касса приёма возвратов: бар, тело текущего шага и, если склад не выбран,
 * а складов несколько, — выбор склада.
 */
@Composable
fun ReturnsHost(ui: ReturnsUi, a: ReturnsActions, modifier: Modifier = Modifier) {
    // The warehouse sheet is emitted after the step column, inside the same backdrop, so it is
    // composed alongside whatever step is current.
    RzBackdrop(modifier) {
        Column(Modifier.fillMaxSize()) {
            // barTexts returns a Pair, so the subtitle is an empty string rather than null when
            // there is nothing to show.
            val (title, subtitle) = barTexts(ui)
            // «Отмена» — на карточке, а на скане — пока идёт разбор кода вне потока.
            val cancel = ui.step == ReturnsStep.Card ||
                (ui.step == ReturnsStep.Scan && ui.busy && !ui.stream)
            // Пилюля корзины — при выбранной корзине; на скане в потоке её нет.
            val pill = ui.cartCode != null &&
                (ui.step != ReturnsStep.Scan || !ui.stream) && ui.step in CART_PILL_STEPS
            // Со скана «←» уходит с экрана, с остальных шагов — на шаг назад.
            val back = if (ui.step == ReturnsStep.Scan) a.exit else a.back
            // trailing is null when neither the pill nor the cancel link applies, so the bar gets
            // no trailing content instead of an empty lambda.
            RzBar(
                title = title,
                right = subtitle,
                onBack = back,
                trailing = if (cancel || pill) {
                    {
                        // When both apply, the pill comes first and the cancel link follows, for
                        // example on the card step with a cart selected.
                        if (pill) {
                            // orEmpty only satisfies the type, because pill is true only when
                            // cartCode is non-null.
                            CartPill(code = ui.cartCode.orEmpty(), count = ui.cartCount)
                        }
                        if (cancel) {
                            // Cancel always calls a.back. On the scan step during a busy,
                            // non-stream lookup, the arrow calls a.exit while this link calls
                            // a.back.
                            CancelLink(onClick = a.back)
                        }
                    }
                } else {
                    null
                },
            )
            // Whenever a scan is pending, a queue notice with the constant 1 sits between the bar
            // and any step body.
            if (ui.pendingScan != null) {
                Column(Modifier.padding(horizontal = rzDev().pad, vertical = Rz.spaceXs)) {
                    QueueNotice(1)
                }
            }
            when (ui.step) {
                // Outside stream mode, a busy code lookup replaces the scan body with a skeleton.
                // In stream mode the scan body stays visible while busy.
                ReturnsStep.Scan -> if (ui.busy && !ui.stream) {
                    CardSkeleton()
                } else {
                    ScanBody(ui, a)
                }

                ReturnsStep.Pick -> {
                    PickBody(ui, a)
                }

                ReturnsStep.Card -> {
                    CardBody(ui, a)
                }

                ReturnsStep.Extras -> {
                    ExtrasBody(ui, a)
                }

                ReturnsStep.Summary -> {
                    SummaryBody(ui, a)
                }

                ReturnsStep.Dup -> {
                    // With no card, the Dup step draws no body, only the bar.
                    ui.card?.let { card -> DupBody(card, ui.dupShown, a) }
                }

                ReturnsStep.Cell -> {
                    CellBody(ui, a)
                }

                ReturnsStep.Accepted -> {
                    AcceptedBody(ui, a)
                }

                ReturnsStep.Reason -> {
                    ReasonBody(ui, a)
                }

                ReturnsStep.Photos -> {
                    PhotosBody(ui, a)
                }

                ReturnsStep.Quarantine -> {
                    QuarantineBody(ui, a)
                }

                ReturnsStep.Unidentified -> {
                    UnidentifiedBody(ui, a)
                }
            }
        }
        // The sheet appears only when no warehouse is chosen and there are at least two. With zero
        // or one warehouse, nothing is shown here.
        if (ui.warehouseId == null && ui.warehouses.size > 1) {
            WarehouseSheet(ui.warehouses, a)
        }
    }
}

/** Тексты бара приёма на шаге [ReturnsUi.step]: заголовок и подзаголовок (пустой, если нечего показать). */
@Composable
private fun barTexts(ui: ReturnsUi): Pair<String, String> = when (ui.step) {
    // Поток показывает свой счётчик; вне потока «N принято» — только пока корзина не выбрана.
    ReturnsStep.Scan ->
        stringResource(if (ui.stream) R.string.ret_stream_title else R.string.ret_title) to when {
            // In stream mode the subtitle counts this stream (streamCount), not the shift.
            ui.stream -> stringResource(R.string.ret_stream_bar, ui.streamCount)
            // The cart case is empty because the pill carries the count on the non-stream scan
            // step.
            ui.cartCode != null -> ""
            else -> stringResource(R.string.ret_accepted_count, ui.shiftCount)
        }

    // Extras is always labelled step 1 of 2.
    ReturnsStep.Extras -> stringResource(R.string.ret_extras_title) to
        stringResource(R.string.ret_step_of, 1, 2)

    // Summary numbering follows the grade: "good_package" gives 2 of 2, "defect" gives 3 of 3, and
    // any other grade, null included, gives no counter.
    ReturnsStep.Summary -> stringResource(R.string.ret_sum_bar) to when (ui.grade) {
        "good_package" -> stringResource(R.string.ret_step_of, 2, 2)
        "defect" -> stringResource(R.string.ret_step_of, 3, 3)
        else -> ""
    }

    // The cell step has no subtitle.
    ReturnsStep.Cell -> stringResource(R.string.ret_cell_bar) to ""

    // The reason step uses a fixed step string with no arguments.
    ReturnsStep.Reason -> stringResource(R.string.ret_reason_bar) to
        stringResource(R.string.ret_reason_step)

    // The title depends on whether the grade is "defect". The subtitle passes the photo count
    // against a fixed 5, so three photos give arguments (3, 5).
    ReturnsStep.Photos ->
        stringResource(if (ui.grade == "defect") R.string.ret_photos_title else R.string.ret_photos_title_good) to
            stringResource(R.string.ret_photos_count, ui.photos.size, 5)

    // Карантин: подзаголовок — название выбранной причины брака.
    ReturnsStep.Quarantine -> stringResource(R.string.ret_quarantine_title) to
        (ui.reasons.firstOrNull { it.code == ui.branchReason() }?.label ?: "")

    // Когда в баре стоит пилюля корзины, счёт «N принято» не дублируется.
    else -> stringResource(R.string.ret_title) to
        (if (ui.cartCode != null && ui.step in CART_PILL_STEPS) ""
        else stringResource(R.string.ret_accepted_count, ui.shiftCount))
}

/** Выбор заказа из нескольких найденных кандидатов. */
@Composable
private fun ColumnScope.PickBody(ui: ReturnsUi, a: ReturnsActions) {
    val p = rzPalette()
    // Title, note, one row per candidate, a narrowing hint, then any failure, in that order. An
    // empty candidate list leaves only the texts.
    RzBody {
        Text(stringResource(R.string.ret_pick_title), color = p.text, style = RzText.sheetTitle)
        Text(stringResource(R.string.ret_pick_note), color = p.t2, style = RzText.why)
        // Each candidate becomes its own button that passes that exact candidate to a.pick. All
        // rows are disabled together while busy.
        ui.candidates.forEach { c ->
            CandidateRow(c, ui.busy) { a.pick(c) }
        }
        Text(stringResource(R.string.ret_pick_narrow), color = p.t3, style = RzText.why)
        // A failure is rendered below the list with a.retry, so the candidates stay visible.
        ui.failure?.let { ReturnsFailure(it, a.retry) }
    }
    // The bottom panel offers only a way back, and it stays enabled while busy.
    RzPanel {
        RzButton(
            label = stringResource(R.string.ret_back),
            onClick = a.back,
            kind = RzBtn.Ghost,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Label falls back from productName to skuCode to orderNumber, then to "". The caption joins the
 * non-null marketplace and orderNumber with " · ", so ("M", "42") gives "M · 42", only "42" gives
 * "42", and neither gives a blank string that takeIf turns into no caption.
 */
@Composable
private fun CandidateRow(c: ReturnCandidateDto, busy: Boolean, onClick: () -> Unit) {
    RzButton(
        label = c.productName ?: c.skuCode ?: c.orderNumber.orEmpty(),
        onClick = onClick,
        kind = RzBtn.Neutral,
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy,
        caption = listOfNotNull(c.marketplace, c.orderNumber).joinToString(" · ").takeIf { it.isNotBlank() },
    )
}

/** Пилюля корзины в баре: иконка корзины и подпись с кодом и числом принятых. */
@Composable
private fun CartPill(code: String, count: Int) {
    val p = rzPalette()
    // Modifier order matters here. The first padding leaves a gap outside the pill, clip and
    // background shape the pill, and the last padding insets the content inside the coloured area.
    Row(
        modifier = Modifier
            .padding(start = Rz.spaceXs)
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(p.overlay)
            .padding(horizontal = Rz.spaceXs, vertical = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative (no content description); the text beside it carries the code and
        // count.
        Icon(
            imageVector = Icons.Outlined.ShoppingCart,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = p.t2,
        )
        // The cart code goes through cartLabel before formatting, and count is the number passed
        // in by ReturnsHost (ui.cartCount).
        Text(
            text = stringResource(R.string.ret_ok_cart, cartLabel(code), count),
            color = p.text,
            style = RzText.chip,
        )
    }
}

/** «Отмена» в баре кассы приёма. */
@Composable
private fun CancelLink(onClick: () -> Unit) {
    // The min height of Rz.backSize and the clickable placed before the padding make the whole
    // padded, full-height area tappable. wrapContentHeight then centres the text vertically within
    // that height.
    Text(
        text = stringResource(R.string.ret_cancel),
        modifier = Modifier
            .heightIn(min = Rz.backSize)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceXs)
            .wrapContentHeight(Alignment.CenterVertically),
        color = rzPalette().acc,
        style = RzText.btnSm,
    )
}

/** Карточка возврата с панелью оценки; для многопозиционного возврата сверху — плашка позиций. */
@Composable
private fun ColumnScope.CardBody(ui: ReturnsUi, a: ReturnsActions) {
    // Without a card this step renders nothing below the bar.
    val card = ui.card ?: return
    val multi = card.multi()
    // For a multi-item return, the items plate is drawn above the body with a.nextItem as its
    // action.
    if (multi) {
        Column(
            Modifier
                .padding(horizontal = rzDev().pad)
                .padding(top = Rz.spaceXs),
        ) { MultiPlate(card, false, a.nextItem) }
    }
    // Quantity edits go to a.changeQty, and the multi flag is passed on so the card body can adapt
    // to multi-item returns.
    RzBody {
        ReturnCardBody(card, ui.qty, a.changeQty, multi)
        ui.failure?.let { ReturnsFailure(it, a.retry) }
    }
    // A loading line is added between the body and the grade panel while busy, and the body itself
    // stays visible.
    if (ui.busy) {
        Text(
            stringResource(R.string.ret_loading),
            modifier = Modifier.padding(horizontal = rzDev().pad),
            color = rzPalette().t2,
            style = RzText.why,
        )
    }
    // The grade panel is drawn after the body whenever a card exists.
    GradePanel(ui, a)
}

/**
 * «Куда положить»: при ошибке — ячейка, предложенная в карточке, иначе — отсканированная;
 * ниже — кнопки размещения, повторного выбора ячейки и возврата.
 */
@Composable
private fun ColumnScope.CellBody(ui: ReturnsUi, a: ReturnsActions) {
    val p = rzPalette()
    val card = ui.card ?: return
    val failed = ui.failure != null
    // The card's suggested location is used only after a failure. Otherwise it is ignored here.
    val suggested = card.location?.takeIf { failed }
    // After a failure the shown code is the suggested one, which is null when the card has no
    // location. Otherwise it is the scanned cellCode. For example, no failure and no scan gives
    // null, so "—" is displayed.
    val shown = if (failed) suggested?.code else ui.cellCode
    RzBody {
        ui.failure?.let {
            RzNotice(it.text(), Icons.Outlined.ErrorOutline, true) {
                Text(stringResource(R.string.ret_cell_err_note), color = p.text, style = RzText.why)
            }
        }
        val (verdict, tone) = verdictOf(ui)
        MiniCard(card, verdict, tone)
        RzCard(
            Modifier.fillMaxWidth(),
            p,
            borderColor = p.accSolid,
        ) {
            Column(
                Modifier.padding(Rz.noticePad),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                Text(
                    stringResource(when {
                        // The branches are checked in order: failure first, then nothing scanned,
                        // then a scanned cell whose id equals the card's location id, and
                        // otherwise a different cell the user chose.
                        failed -> R.string.ret_cell_suggested_label
                        ui.cellCode == null -> R.string.ret_cell_scan
                        ui.cellId == card.location?.id -> R.string.ret_cell_here_note
                        else -> R.string.ret_cell_chosen
                    }),
                    color = p.t2,
                    style = RzText.why,
                )
                Text(shown ?: "—", color = p.text, style = rzDev().code)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ReturnsMpLogo(card.marketplace)
                    card.clientName?.let { Text(it, color = p.text, style = RzText.nmCard) }
                }
            }
        }
        // The scan hint is dropped after a failure, when the suggested cell is offered instead.
        if (!failed) {
            RzHint(stringResource(R.string.ret_cell_callout), Icons.Outlined.QrCodeScanner)
        }
    }
    RzPanel {
        // The label includes the code when one is shown. On failure the tap calls a.putSuggested,
        // otherwise a.putHere, and the button needs both not busy and a non-null shown code.
        RzButton(
            label = shown?.let { stringResource(R.string.ret_cell_put_at, it) }
                ?: stringResource(R.string.ret_cell_put),
            onClick = if (failed) a.putSuggested else a.putHere,
            kind = RzBtn.Accent,
            enabled = !ui.busy && shown != null,
            icon = Icons.Outlined.Check,
            modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
            loading = ui.busy,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            // Choosing the cell again is blocked while busy. The back button next to it has no
            // enabled flag, so it stays active.
            RzButton(
                label = stringResource(R.string.ret_cell_again),
                onClick = a.cellAgain,
                kind = RzBtn.Ghost,
                modifier = Modifier.weight(1f).heightIn(min = RzReturns.gradeCell),
                enabled = !ui.busy,
            )
            RzButton(
                label = stringResource(R.string.ret_back),
                onClick = a.back,
                kind = RzBtn.Ghost,
                modifier = Modifier.weight(1f).heightIn(min = RzReturns.gradeCell),
            )
        }
    }
}
