/*
 * Renders the "Is there?" picking search screen in Compose. PickSearchScreen collects the view
 * model's state and hands it, with remembered callbacks, to PickSearchScaffold. The scaffold only
 * draws that state and sends scanned codes and button presses back through the callbacks. It feeds
 * ScanBus codes into onCode, plays haptics per scan and at finish, and times out notices. Once the
 * state is finished it shows only the summary; otherwise it stacks the header bar, sweep counters,
 * a tappable error, the animated answer area, a place strip and the bottom controls. Purely visual
 * flags such as manual entry, the take-less dialog, cell expansion and the shown relocation count
 * live in remembered local state.
 */
package store.denco.assembler.feature.picking.search

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.feature.picking.PickFeel
import store.denco.assembler.feature.picking.rememberPickHaptics
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Enter duration of a new answer in milliseconds; it drops to 0 when motion is disabled.
 */
private const val ANSWER_IN_MS = 150
/**
 * Exit fade duration in milliseconds, shorter than the enter so the old answer clears first; it
 * also drops to 0 without motion.
 */
private const val ANSWER_OUT_MS = 100

/** Сколько держится уведомление, прежде чем погаснуть. */
private const val NOTICE_MS = 2_000L
/**
 * Vertical offset a new answer slides in from, converted to pixels in the scaffold.
 */
private val ANSWER_SLIDE = Dimens.spaceSm

/**
 * Экран «Есть?»: привязывает [PickSearchViewModel] к [PickSearchScaffold].
 */
@Composable
fun PickSearchScreen(
    onClose: () -> Unit,
    model: PickSearchViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates stop while the screen is not at least
    // started.
    val state by model.state.collectAsStateWithLifecycle()
    // Each callback is remembered against the model so the scaffold gets stable lambdas. onFinish
    // is also keyed on state, so it is rebuilt on every state change. With zero scans it just
    // closes the screen; with 3 scans it calls model.finish() instead.
    PickSearchScaffold(
        state = state,
        onCode = remember(model) { { code, origin -> model.onCode(code, origin) } },
        onDeclareUnknownPlace = remember(model) { model::declarePlaceUnknown },
        onTake = remember(model) { model::takeFromHere },
        onTakeLess = remember(model) { model::takeLess },
        onChooseCell = remember(model) { model::chooseCell },
        onNowhere = remember(model) { model::nowhere },
        onLeaveHere = remember(model) { model::leaveHere },
        onSkip = remember(model) { model::skip },
        onFinish = remember(state, onClose, model) {
            { if (state.scanned == 0) onClose() else model.finish() }
        },
        onClose = onClose,
        onClearNotice = remember(model) { model::clearNotice },
        onClearError = remember(model) { model::clearError },
    )
}

/**
 * Stateless apart from local UI flags. Every callback defaults to a no-op, so the scaffold can be
 * composed with only a state.
 */
@Composable
fun PickSearchScaffold(
    state: PickSearchUiState,
    onCode: (String, ScanOrigin) -> Unit = { _, _ -> },
    onDeclareUnknownPlace: () -> Unit = {},
    onTake: () -> Unit = {},
    onTakeLess: (Int) -> Unit = {},
    onChooseCell: (PickSearchCell) -> Unit = {},
    onNowhere: () -> Unit = {},
    onLeaveHere: () -> Unit = {},
    onSkip: () -> Unit = {},
    onFinish: () -> Unit = {},
    onClose: () -> Unit = {},
    onClearNotice: () -> Unit = {},
    onClearError: () -> Unit = {},
    /** Подключать ли экран к шине сканеров [ScanBus]. */
    subscribeToBus: Boolean = true,
) {
    // With subscribeToBus false, the screen reads no scanner codes and only manual entry produces
    // codes.
    if (subscribeToBus) {
        // Сначала отдаём коды, пришедшие до подписки, затем слушаем шину вживую.
        LaunchedEffect(Unit) {
            // Pending codes are drained before live collection starts, so codes scanned before the
            // screen subscribed reach onCode first and in order.
            ScanBus.drainPending().forEach { code -> onCode(code.code, code.origin) }
            // collect suspends until the screen leaves composition. Because the effect is keyed on
            // Unit, the onCode captured at first composition serves the whole subscription.
            ScanBus.events.collect { code -> onCode(code.code, code.origin) }
        }
    }

    // Тактильный отклик на каждый скан; по окончании — только если ничего не взято, не перенесено
    // и нет расхождений.
    val haptics = rememberPickHaptics()
    // Keyed on the scan counter, so the answer's feel plays once per change of scanned. It also
    // plays on first composition if an answer is already present.
    LaunchedEffect(state.scanned) {
        // No answer means no vibration.
        state.answer?.let { haptics(it.feel) }
    }
    // Keyed on finished, so this runs on entering composition and when the flag flips.
    LaunchedEffect(state.finished) {
        // The sum must be exactly zero: with taken 0, relocated 0 and mismatches 0 the NothingNew
        // feel plays, while one mismatch suppresses it.
        if (state.finished && state.taken + state.relocated + state.mismatches == 0) {
            haptics(PickFeel.NothingNew)
        }
    }

    // Уведомление гаснет через [NOTICE_MS]; в режиме «Не нашли?» экран после этого закрывается.
    val notice = state.notice
    // A new notice restarts the effect and cancels the pending delay, so only the latest notice is
    // timed.
    LaunchedEffect(notice) {
        if (notice != null) {
            // If the notice becomes null earlier, the effect restarts and this wait is cancelled.
            delay(NOTICE_MS)
            onClearNotice()
            // notFoundMode is read from the state captured when this notice's effect launched, not
            // from later recompositions.
            if (state.notFoundMode) {
                onClose()
            }
        }
    }

    // Once finished, only the summary is composed. The early return drops the remembered flags
    // below, so they start fresh if the screen leaves the finished state.
    if (state.finished) {
        PickSearchSummary(state = state, onClose = onClose)
        return
    }

    // Whether the manual code field is expanded; submitting a code collapses it again.
    var manualOpen by remember { mutableStateOf(false) }
    // Whether the take-less dialog is shown; set by the take-less action, cleared by dismissing
    // the dialog.
    var takeLessOpen by remember { mutableStateOf(false) }
    // Список ячеек сразу развёрнут в режиме «Не нашли?», иначе свёрнут; сбрасывается при смене ответа.
    var cellsExpanded by remember(state.answer) { mutableStateOf(state.notFoundMode) }

    // Заметка о последнем переносе видна, пока уведомление не погасло; затем показанный счётчик
    // переносов догоняет фактический.
    val shownRelocated = remember { mutableIntStateOf(state.relocated) }
    // When the notice clears, the shown count catches up with the real one, which hides the
    // relocation note.
    LaunchedEffect(state.notice) {
        if (state.notice == null) shownRelocated.intValue = state.relocated
    }
    // Example: shown 2 and relocated 3 give the note of the last moved entry; after the notice
    // clears, shown becomes 3 and note is null. An empty moved list also gives null.
    val note = if (state.relocated > shownRelocated.intValue) state.moved.lastOrNull()?.note else null

    // Top to bottom: bar, counters, error, answer area, place strip, controls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag("pick_search_screen"),
    ) {
        // The header stays visible in every non-finished state.
        PickSearchBar(state, onClose = onClose, onFinish = onFinish)
        // Счётчики свипа — только когда задано место.
        if (state.placeCode != null) {
            // Two lines of tabular-number counters, so the digits keep their width as values
            // change.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("pick_search_counters")
                    .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXxs),
            ) {
                // Scanned, taken and relocated, in that argument order for the format string.
                Text(
                    text = stringResource(R.string.pick_search_counters, state.scanned, state.taken, state.relocated),
                    style = tnum(MaterialTheme.typography.titleMedium),
                )
                // Mismatches sit on their own line.
                Text(
                    text = stringResource(R.string.pick_search_counters_gaps, state.mismatches),
                    style = tnum(MaterialTheme.typography.titleMedium),
                )
            }
        }

        // Ошибка — тапом гасится.
        state.error?.let { message ->
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin)
                    .clickable(onClick = onClearError)
                    .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Смена ответа: появление с затуханием и сдвигом по вертикали, уход — затуханием;
        // при отключённой анимации — мгновенно.
        val motionEnabled = rememberMotionEnabled()
        // Pixels are computed in composition because the slide lambda below needs an Int, not Dp.
        val slidePx = with(LocalDensity.current) { ANSWER_SLIDE.roundToPx() }
        // weight(1f) gives the answer area all height left after the bar, counters, error and
        // controls.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // The target is the notice, note and answer together, so a transition runs when any of
            // them differs. The outgoing frame keeps its own values while it fades. Values read
            // from state inside, such as notFoundCode, busy and chosenCell, are live.
            AnimatedContent(
                targetState = PickSearchFrame(state.notice, note, state.answer),
                transitionSpec = {
                    (fadeIn(tween(if (motionEnabled) ANSWER_IN_MS else 0, easing = LinearOutSlowInEasing)) +
                        slideInVertically(
                            tween(if (motionEnabled) ANSWER_IN_MS else 0, easing = LinearOutSlowInEasing),
                        ) { slidePx }) togetherWith
                        fadeOut(tween(if (motionEnabled) ANSWER_OUT_MS else 0, easing = FastOutLinearInEasing))
                },
                label = "pick-search-answer",
            ) { frame ->
                val answerNow = frame.answer
                // The code being looked up in not-found mode; it only matters when the frame has
                // no notice and no answer.
                val seekCode = state.notFoundCode
                // Order decides priority: a notice hides any answer, and each answer kind wins
                // over the seeking and idle fallbacks.
                when {
                    // The notice fills the whole area and carries the frame's move note;
                    // noticePlace is read live from state.
                    frame.notice != null -> PickSearchNotice(frame.notice, frame.move, modifier = Modifier.fillMaxSize(), place = state.noticePlace)
                    // Both TakeHere and Elsewhere build the same cell list. Its expansion is local
                    // and resets whenever the answer changes; a chosen cell is reported through
                    // onChooseCell.
                    answerNow is PickSearchAnswer.TakeHere -> PickSearchTakeHere(
                        answer = answerNow,
                        modifier = Modifier.fillMaxSize(),
                        cells = {
                            PickSearchCells(
                                answer = answerNow,
                                place = state.cellsSource(),
                                expanded = cellsExpanded,
                                onToggle = { cellsExpanded = !cellsExpanded },
                                notFoundMode = state.notFoundMode,
                                chosen = state.chosenCell,
                                onChoose = onChooseCell,
                            )
                            if (state.notFoundMode) {
                                // Scan history for this line is shown only in not-found mode.
                                PickSearchHistoryStrip(history = answerNow.history)
                            }
                        },
                        placeStrip = {
                            PickSearchPlaceStrip(state = state, targets = true, onDeclareUnknown = onDeclareUnknownPlace)
                        },
                        notFoundMode = state.notFoundMode,
                    )
                    // Same cells and place row as TakeHere, but with the Elsewhere layout.
                    answerNow is PickSearchAnswer.Elsewhere -> PickSearchElsewhere(
                        answer = answerNow,
                        modifier = Modifier.fillMaxSize(),
                        notFoundMode = state.notFoundMode,
                        cells = {
                            PickSearchCells(
                                answer = answerNow,
                                place = state.cellsSource(),
                                expanded = cellsExpanded,
                                onToggle = { cellsExpanded = !cellsExpanded },
                                notFoundMode = state.notFoundMode,
                                chosen = state.chosenCell,
                                onChoose = onChooseCell,
                            )
                            if (state.notFoundMode) {
                                PickSearchHistoryStrip(history = answerNow.history)
                            }
                        },
                        placeStrip = {
                            PickSearchPlaceStrip(state = state, targets = true, onDeclareUnknown = onDeclareUnknownPlace)
                        },
                    )
                    // In not-found mode the recent-scans list is replaced by an empty one;
                    // otherwise the last scans stay visible under the quiet message.
                    answerNow is PickSearchAnswer.NotNeeded -> PickSearchQuiet(
                        title = stringResource(R.string.pick_search_not_needed_title),
                        subtitle = notNeededSubtitle(answerNow),
                        recent = if (state.notFoundMode) emptyList() else state.recent,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // An unrecognised code uses the same quiet layout with fixed texts.
                    answerNow is PickSearchAnswer.Unknown -> PickSearchQuiet(
                        title = stringResource(R.string.pick_search_unknown_title),
                        subtitle = stringResource(R.string.pick_search_unknown_sub),
                        recent = if (state.notFoundMode) emptyList() else state.recent,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // When a code is being sought but the lookup is not busy, this branch draws
                    // nothing and the area stays blank.
                    seekCode != null -> if (state.busy) {
                        PickSearchSeeking(code = seekCode, modifier = Modifier.fillMaxSize())
                    }
                    else -> PickSearchIdle(modifier = Modifier.fillMaxSize())
                }
            }
        }

        // Полоса места под ответом — кроме ответа «Взять».
        if (state.answer !is PickSearchAnswer.Taking) {
            // Outside the answer the strip never offers declaring the place unknown; that offer
            // appears only inside the TakeHere and Elsewhere rows.
            PickSearchPlaceStrip(
                state = state,
                targets = false,
                onDeclareUnknown = onDeclareUnknownPlace,
                modifier = Modifier.padding(horizontal = Dimens.spaceMd),
            )
        }

        // Нижние органы: при ответе «Взять» — действия взятия, иначе ручной ввод кода.
        val taking = state.answer as? PickSearchAnswer.Taking
        // The bottom controls sit in a fixed-padding column under the weighted answer area, so
        // they stay at the screen's bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("pick_search_organs")
                .padding(start = Dimens.spaceMd, top = Dimens.spaceSm, end = Dimens.spaceMd, bottom = Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Take actions need both a Taking answer and no active notice; during a notice the
            // manual entry shows instead.
            if (taking != null && state.notice == null) {
                // Busy is passed so the take actions can lock while a request runs.
                val busy = state.busy
                // Take less only opens the local dialog; the count reaches the model through the
                // dialog's confirm.
                PickSearchTakingOrgans(
                    answer = taking,
                    busy = busy,
                    onTake = onTake,
                    onTakeLess = { takeLessOpen = true },
                    onLeaveHere = onLeaveHere,
                    onSkip = onSkip,
                    lockedHint = state.takeLockedHint(taking),
                    notFoundMode = state.notFoundMode,
                )
            } else {
                // Submitting collapses the field before forwarding, and such codes are tagged as
                // manual rather than scanner input.
                PickSearchManualEntry(
                    open = manualOpen,
                    onOpen = { manualOpen = true },
                    onCode = { code ->
                        manualOpen = false
                        onCode(code, ScanOrigin.Manual)
                    },
                )
            }
            // «Нигде» — когда оно доступно и нет уведомления.
            if (state.nowhereReachable && state.notice == null) {
                // Nowhere shows whenever the state allows it, independent of the answer, but is
                // disabled while busy.
                PickSearchNowhereOrgan(enabled = !state.busy, onClick = onNowhere)
            }
        }
    }

    // Диалог «Взял меньше».
    if (takeLessOpen) {
        // Drawn outside the column so it overlays the screen. line is null when the current answer
        // is not a Taking answer.
        PickSearchTakeLessDialog(
            answer = state.answer as? PickSearchAnswer.Taking,
            busy = state.busy,
            onDismiss = { takeLessOpen = false },
            onTakeLess = onTakeLess,
        )
    }
}

/**
 * Узкая шапка: стрелка назад (выход [Dimens.targetMin]×[Dimens.targetMin]), заголовок и, кроме
 * режима «Не нашли?», кнопка завершения.
 */
@Composable
private fun PickSearchBar(
    state: PickSearchUiState,
    onClose: () -> Unit,
    onFinish: () -> Unit,
) {
    // The bar's minimum height is the secondary target size, while its buttons use the full
    // touch-target minimum.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("pick_search_bar")
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
            .heightIn(min = Dimens.targetSecondary),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back always calls onClose; only the spoken description changes with the mode.
        IconButton(onClick = onClose, modifier = Modifier.size(Dimens.targetMin)) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(
                    if (state.notFoundMode) R.string.pick_search_back_to_list else R.string.pick_exit_walk,
                ),
                modifier = Modifier.size(Dimens.iconNav),
            )
        }
        // Заголовок: место свипа, режим «Не нашли?» или общий.
        val title = when {
            // An active sweep place takes precedence over the not-found header.
            state.placeCode != null -> stringResource(R.string.pick_search_sweep_header, state.placeCode)
            state.notFoundMode -> stringResource(R.string.pick_search_notfound_header)
            else -> stringResource(R.string.pick_search_title)
        }
        // weight(1f) lets the title take the space between the buttons, cut to one line.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
        )
        if (!state.notFoundMode) {
            // Finish goes through onFinish, so with no scans it just closes and otherwise asks the
            // model to finish.
            TextButton(
                onClick = onFinish,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.pick_search_finish))
            }
        }
    }
}

/**
 * Ручной ввод кода: свёрнут в кнопку, по нажатию открывается поле ввода.
 */
@Composable
private fun PickSearchManualEntry(
    open: Boolean,
    onOpen: () -> Unit,
    onCode: (String) -> Unit,
) {
    // When open, the field requests focus immediately and passes each entered code to onCode.
    if (open) {
        rememberScanInput(
            stringResource(R.string.stocktake_manual_open),
            true,
            { },
            false,
            onCode,
            fieldVisible = true,
        )
    } else {
        // Collapsed form: a full-width button that only flips the open flag through onOpen.
        OutlinedButton(
            onClick = onOpen,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = PickSearchDimens.targetSecondaryOrgan)
                .testTag("pick_search_manual"),
        ) {
            Text(stringResource(R.string.pick_search_manual_hint))
        }
    }
}
