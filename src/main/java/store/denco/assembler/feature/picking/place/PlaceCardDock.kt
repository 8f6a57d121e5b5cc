/*
 * Draws the bottom dock of the place card: a collapsible scanner and manual input above a
 * fixed-height row with a keyboard circle and two weighted slots. PlaceCardDock reads UiState on
 * each recomposition and picks one layout in priority order: a pallet hint text, an "open active
 * box" button, take and not-found buttons for the current row, a jump to the nearest place, or two
 * disabled slots. DockSlot renders each slot, mapping DockKind to animated background and ink
 * colors and playing a spring bump when pulse turns true. Every user action goes straight out
 * through the callbacks.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.dotted
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Set on the button row only, not on the input column above it.
 */
const val PLACE_CARD_DOCK_TAG = "place_card_dock"

/** Множитель высоты строки подписи слота. */
private const val LINE = 1.2f

/**
 * Label sizes for dense and normal cards; all except SMALL_SP go through fixedSp, while SMALL_SP
 * is an Int converted with .sp.
 */
private const val DENSE_LABEL_SP = 18f
private const val LABEL_SP = 16f
private const val SMALL_DENSE_SP = 15f
private const val SMALL_SP = 14
/** Сколько последних символов кода короба показывать в кнопке. */
private const val BOX_TAIL = 4
/**
 * With both slots present, the weights sum to 2, so the secondary slot gets 0.8/2 = 40% of the
 * width left after the gap and the main slot gets 60%.
 */
private const val SECOND_WEIGHT = 0.8f
private const val MAIN_WEIGHT = 1.2f

/** Нижний док карточки места: ввод сканера, ручной ввод, «Не та» и главное действие. */
@Composable
fun PlaceCardDock(
    state: UiState,
    manualOpen: Boolean,
    onToggleManual: () -> Unit,
    onScan: (String) -> Unit,
    onManual: (String) -> Unit,
    subscribeToBus: Boolean,
    onTake: (String) -> Unit,
    onNotFound: (String) -> Unit,
    onOpenChild: (PlaceNodeDto) -> Unit,
    /** Клик по активному коробу дока. По умолчанию no-op. */
    onSelectBox: (PlaceNodeDto) -> Unit = {},
) {
    // Chosen once here and passed to every slot, so both slots in a layout share one title size.
    val labelSp = fixedSp(if (cardDense()) DENSE_LABEL_SP else LABEL_SP)
    // The background comes after navigationBarsPadding in the chain, so it also fills the area
    // under the navigation bar.
    Column(
        // Сплошной фон до низа экрана, сверху — разделительная линия.
        modifier = Modifier
            .shadow(PlaceV3.e2)
            .background(PlaceV3.dockFallback)
            .navigationBarsPadding()
            .drawBehind {
                // A 1-pixel hairline along y = 0 across the full width, drawn behind the content.
                drawLine(
                    color = PlaceV3.hair,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1f,
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Ввод сканера; ручной ввод раскрывается по `manualOpen`.
        Column(modifier = Modifier.padding(horizontal = PlaceV3.dockPadH)) {
            // Always enabled; only the expanded state changes, driven by manualOpen, which the
            // keyboard circle toggles through onToggleManual.
            CollapsibleScanInput(
                label = stringResource(R.string.scan_target_sku_or_bin),
                enabled = true,
                onScan = onScan,
                onManual = onManual,
                submitLabel = stringResource(R.string.pick_search_in_list),
                subscribeToBus = subscribeToBus,
                expanded = manualOpen,
            )
        }
        // The fixed height keeps the row the same size whichever branch below fills it.
        Row(
            modifier = Modifier
                .testTag(PLACE_CARD_DOCK_TAG)
                .fillMaxWidth()
                .height(PlaceV3.dock)
                // Цель подсказки онбординга.
                .coachTarget("dock")
                .padding(horizontal = PlaceV3.dockPadH),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.dockGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Кружок слева переключает ручной ввод.
            Box(
                modifier = Modifier
                    .size(PlaceV3.dockSlot)
                    .clip(CircleShape)
                    .background(PlaceV3.spot)
                    .pressScaled(onClick = onToggleManual),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Keyboard,
                    contentDescription = stringResource(R.string.more_manual),
                    modifier = Modifier.size(PlaceCard.icon28),
                    tint = WarehouseTokens.stockInk,
                )
            }

            // No row is offered until the state is loaded or once the place is closed; a null row
            // rules out both the box branch and the take branch.
            val row = if (state.loaded && !state.placeClosed()) state.dockRow() else null
            val nearest = state.nearestPlace()
            val repacking = state.palletCard()
            // Для паллетной карточки док может показать пояснение вместо кнопок.
            val ctx = LocalContext.current
            // When a hint exists it takes priority over every button layout below.
            val hint = palletDockHint(ctx, state)
            val boxes = state.boxRoute()
            // Активный короб предлагается, пока по позиции ничего не взято
            // и дело короба ещё не открыто.
            val allBoxed = if (!repacking && row != null && state.openBox() == null && state.pickedOf(row.itemId) == 0) {
                state.effectiveActiveBox(boxes)
            } else {
                null
            }
            // Pallet cards use a different not-found caption for the secondary slot.
            val notHereLabel = stringResource(if (repacking) R.string.pick_place_box_not_found_button else R.string.pcard_not_here)
            // Branch order sets the priority; only the first matching case is drawn.
            when {
                hint != null -> DockHintText(hint)
                allBoxed != null -> {
                    // Кнопка открывает активный короб; подпись — хвост его кода.
                    DockSlot(notHereLabel, null, DockKind.Off, SECOND_WEIGHT, false, labelSp) {}
                    // The subtitle is an ellipsis plus the last four characters, for example
                    // "BX-000123" gives "…0123". A code shorter than four characters is shown
                    // whole, and a null code gives just the ellipsis.
                    DockSlot(
                        stringResource(R.string.cst_open_plain),
                        "\u2026" + allBoxed.code.orEmpty().takeLast(BOX_TAIL),
                        DockKind.Main,
                        MAIN_WEIGHT,
                        true,
                        labelSp,
                    ) { onSelectBox(allBoxed) }
                }
                row != null -> {
                    val picked = state.pickedOf(row.itemId)
                    // With no demand, required is 0.
                    val required = row.demand?.qtyRequired ?: 0
                    // Used for the not-found slot: it is enabled only while no write is running
                    // and nothing is picked for this row.
                    val canTake = state.writingId == null && picked == 0
                    // «Не та» доступна, пока ничего не взято и нет записи.
                    DockSlot(notHereLabel, null, if (picked > 0) DockKind.Off else DockKind.Outlined, SECOND_WEIGHT, canTake, labelSp) {
                        onNotFound(row.itemId)
                    }
                    // Pallet cards show picked or, if nothing is picked, required; for example
                    // picked 0 of 5 reads 5. Other cards show the picked count, or a plain caption
                    // when it is 0.
                    val takeLabel = when {
                        repacking -> stringResource(R.string.pcl_loose_took, if (picked > 0) picked else required)
                        picked > 0 -> stringResource(R.string.pick_place_take_label, picked)
                        else -> stringResource(R.string.pcard_took_btn)
                    }
                    // Kind follows progress; with required 3, picked 0 is Off, 2 is Main, and 3 is
                    // Done. The slot is clickable once something is picked and no write runs, and
                    // it pulses when the row is complete. If required is 0, any positive pick
                    // counts as Done.
                    DockSlot(takeLabel, null, if (picked <= 0) DockKind.Off else if (picked >= required) DockKind.Done else DockKind.Main, MAIN_WEIGHT, picked > 0 && state.writingId == null, labelSp, pulse = picked > 0 && picked >= required) { onTake(row.itemId) }
                }
                // Used when no row is active but the state knows a nearest place.
                state.loaded && nearest != null -> {
                    // Позиция не выбрана — ведём к ближайшему месту.
                    DockSlot(notHereLabel, null, DockKind.Off, SECOND_WEIGHT, false, labelSp) {}
                    // Tapping builds a minimal location node from the nearest place's id and code
                    // and opens it as a child.
                    DockSlot(stringResource(R.string.pcard_go_on), dotted(nearest.locationCode.orEmpty()), DockKind.Main, MAIN_WEIGHT, true, labelSp) {
                        onOpenChild(
                            PlaceNodeDto(
                                kind = "location",
                                id = nearest.locationId,
                                code = nearest.locationCode,
                            ),
                        )
                    }
                }
                else -> {
                    // Делать нечего — слоты сохраняют размеры, кнопки неактивны.
                    DockSlot(notHereLabel, null, DockKind.Off, SECOND_WEIGHT, false, labelSp) {}
                    // Same two slots and weights as the active layouts, but both are Off and
                    // disabled.
                    DockSlot(stringResource(R.string.pcard_took_btn), null, DockKind.Off, MAIN_WEIGHT, false, labelSp) {}
                }
            }
        }
    }
}

/**
 * Draws one weighted pill in the dock row: a one-line title and an optional one-line subtitle.
 * Background and ink colors come from kind and fade when it changes. The pill is clickable only
 * when enabled, and it springs from 94% scale back to full size when pulse becomes true.
 */
@Composable
private fun RowScope.DockSlot(
    title: String,
    small: String?,
    kind: DockKind,
    weight: Float,
    enabled: Boolean,
    label: TextUnit,
    /** Пружинный бамп слота, когда позиция добрана. */
    pulse: Boolean = false,
    onClick: () -> Unit,
) {
    // Remembered so the scale survives recompositions and only the effect below moves it.
    val finishScale = remember { Animatable(1f) }
    // The effect restarts only when pulse changes value. A change to false does nothing, and a
    // change to true snaps the scale down and then springs it back to 1.
    LaunchedEffect(pulse) {
        if (!pulse) return@LaunchedEffect
        finishScale.snapTo(0.94f)
        finishScale.animateTo(1f, PickMotion.springBounce())
    }
    // One shape is shared by the clip and the border, so the outline follows the rounded corners.
    val shape = RoundedCornerShape(PlaceCard.kindPillRadius)
    val bgRaw = when (kind) {
        DockKind.Main -> WarehouseTokens.stockAccent
        DockKind.Done -> PlaceV3.okInk
        DockKind.Outlined -> PlaceV3.surface
        DockKind.Off -> PlaceV3.spot
    }
    // Animated, so a change of kind, for example Main to Done when the last item is taken, fades
    // instead of jumping.
    val bg by animateColorAsState(targetValue = bgRaw, animationSpec = PickMotion.std(), label = "dock-slot-bg")
    val fgRaw = when (kind) {
        DockKind.Main, DockKind.Done -> PlaceV3.surface
        DockKind.Outlined -> PlaceV3.link
        DockKind.Off -> PlaceV3.offInk
    }
    val fg by animateColorAsState(targetValue = fgRaw, animationSpec = PickMotion.std(), label = "dock-slot-ink")
    // Read once here for the subtitle size.
    val cardDense = cardDense()
    // Scale comes before clip and background, so the whole pill, including its border, shrinks
    // during the bump. Only Outlined slots get a border.
    Column(
        modifier = Modifier.weight(weight)
            .height(PlaceV3.dockSlot)
            .scale(finishScale.value)
            .clip(shape)
            .background(bg)
            .then(if (kind == DockKind.Outlined) Modifier.border(PlaceV3.slotBorder, WarehouseTokens.stockAccent, shape) else Modifier)
            .pressScaled(enabled = enabled, onClick = onClick)
            .padding(horizontal = PlaceCard.slotPad),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Titles stay on one line with no wrapping, so a long caption is cut instead of growing
        // the fixed-height pill.
        Text(
            title,
            fontSize = label,
            fontWeight = FontWeight.SemiBold,
            color = fg,
            textAlign = TextAlign.Center,
            lineHeight = label * LINE,
            softWrap = false,
            maxLines = 1,
        )
        // The subtitle row exists only when small is given, for the box code tail or the location
        // code; otherwise the title is centered alone.
        if (small != null) {
            Text(
                small,
                fontSize = if (cardDense) fixedSp(SMALL_DENSE_SP) else SMALL_SP.sp,
                fontWeight = FontWeight.SemiBold,
                color = fg,
                maxLines = 1,
                style = cardTnum,
            )
        }
    }
}
