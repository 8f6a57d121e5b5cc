/*
 * Drives a first-run coaching overlay for the place screen. coachNow picks which of three steps to
 * show from the UiState and the set of step keys already shown. CoachAutoComplete reports steps 1
 * and 2 through onShown once the operator's actions have met them, and PlaceCoachOverlay draws the
 * chosen step. Screen elements record their root-space bounds through Modifier.coachTarget into
 * the CoachTargets supplied by ProvideCoachTargets. The overlay reads those rects by key to cut a
 * spotlight hole in a scrim and to position the card. coachTarget records a rect only when its
 * element is laid out.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Test tags for the card and its skip and ok buttons, applied with testTag in CoachLayer.
 */
const val COACH_CARD_TAG = "place_coach_card"
/**
 * This is a target key, not a tag: it is the rect key the overlay spotlights for step 2, and for
 * step 3 when no box is open.
 */
const val COACH_DOCK = "dock"
const val COACH_OK_TAG = "place_coach_ok"
/** Coach steps by their [PlaceCoachKeys]: 1 at the dock, 2 after the first scan, 3 with a box open. */
const val COACH_1 = PlaceCoachKeys.FIRST_LOAD
const val COACH_2 = PlaceCoachKeys.FIRST_SCAN
const val COACH_3 = PlaceCoachKeys.FIRST_BOX
/**
 * Target key spotlighted for step 1.
 */
const val COACH_ROW = "row"
const val COACH_SKIP_TAG = "place_coach_skip"
/**
 * Target key spotlighted for step 3 while a box is open.
 */
const val COACH_UP = "up"

/** Прямоугольники coach-целей; null вне ProvideCoachTargets (например, на превью). */
val LocalCoachTargets = compositionLocalOf<CoachTargets?>{null}

/**
 * Активный coach-шаг или null. Считается только в режиме карточки после загрузки;
 * порядок 3 → 2 → 1, уже показанные шаги пропускаются.
 */
fun coachNow(state: UiState, shown: Set<String>): String? {
    // No step is chosen outside card mode or before loading finishes, so callers get null there.
    if (state.cardMode() && state.loaded) {
        // есть маршрут по ящикам и открыт текущий ящик
        val boxOpen = state.boxRoute().isNotEmpty() && state.openBox() != null
        // True once any demanded item has a picked count above zero; this unlocks step 2 and also
        // ends the dock condition for step 1.
        val scanned = state.demand.any { state.pickedOf(it.itemId) > 0 }
        val atDock = state.dockRow() != null && !scanned
        // Checks run from step 3 down, so a later step wins when several are due. Example: a box
        // is open, something is scanned and shown is empty, so COACH_3 is returned; once COACH_3
        // is in shown, the next call returns COACH_2.
        if ((boxOpen || state.placeClosed()) && COACH_3 !in shown) return COACH_3
        if (scanned && COACH_2 !in shown) return COACH_2
        if (atDock && COACH_1 !in shown) return COACH_1
    }
    return null
}

/** Запоминает границы элемента (в координатах корня) под ключом key; без CoachTargets ничего не делает. */
@Composable
fun Modifier.coachTarget(key: String, enabled: Boolean = true): Modifier {
    // Without a provider, as in previews, the modifier is returned unchanged and nothing is
    // recorded.
    val t = LocalCoachTargets.current ?: return this
    if (!enabled) return this
    // The rect is written on every global reposition, so the stored bounds follow scrolling and
    // layout changes.
    return this.onGloballyPositioned { t.rects[key] = it.boundsInRoot() }
}

/** Даёт потомкам CoachTargets, чтобы coachTarget() мог записывать зоны для спотлайта. */
@Composable
fun ProvideCoachTargets(targets: CoachTargets, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalCoachTargets provides targets, content = content)
}

/** Отмечает шаги 1 и 2 показанными, как только оператор их выполнил. */
@Composable
fun CoachAutoComplete(state: UiState, shown: Set<String>, onShown: (String) -> Unit) {
    // Шаг 1 выполнен, как только отсканирован хотя бы один товар.
    val scanned = state.demand.any { state.pickedOf(it.itemId) > 0 }
    // Шаг 2 выполнен после первой записи по плашке.
    val written = state.demand.any { it.isAttempted }
    // The effect is keyed on the boolean, so it reruns only when scanned changes, not on every
    // recomposition. It calls onShown only when scanned is true and the step is absent from shown.
    LaunchedEffect(scanned) {
        if (scanned && COACH_1 !in shown) onShown(COACH_1)
    }
    // Step 2 follows the same pattern, keyed on whether any demand line has been attempted.
    LaunchedEffect(written) {
        if (written && COACH_2 !in shown) onShown(COACH_2)
    }
}

/**
 * Shows the given step and fades out when coach is null. Got it reports the displayed step key,
 * while skip calls onSkipAll without a key.
 */
@Composable
fun PlaceCoachOverlay(coach: String?, state: UiState, targets: CoachTargets, onGotIt: (String) -> Unit, onSkipAll: () -> Unit) {
    AnimatedVisibility(
        visible = coach != null,
        enter = fadeIn(PickMotion.std()),
        exit = fadeOut(PickMotion.std()),
    ) {
        // Держим последний шаг, пока идёт exit-анимация (coach уже null).
        val held = remember { arrayOfNulls<String>(1) }
        // During the exit fade coach is already null, so the last non-null step stored in held
        // keeps the text and spotlight steady. If nothing is stored, the content draws nothing.
        val c = coach.also { if (it != null) held[0] = it } ?: held[0] ?: return@AnimatedVisibility
        val closed = state.placeClosed()
        // Maps the step to the rect key to spotlight; for step 3 the target depends on whether a
        // box is open.
        val target = when (c) {
            COACH_1 -> COACH_ROW
            COACH_2 -> COACH_DOCK
            else    -> if (state.openBox() == null) COACH_DOCK else COACH_UP   // нет открытого ящика ⇒ док; иначе ящик наверху
        }
        // A missing rect is allowed: CoachLayer then draws a plain scrim and places the card near
        // the bottom.
        val spot = targets.rects[target]
        // Step 3 has two texts: one for when placing is closed, and another otherwise.
        val (kick, tail) = when (c) {
            COACH_1 -> stringResource(R.string.pcard_step_scan_item) to stringResource(R.string.pcard_coach_1_text)
            COACH_2 -> stringResource(R.string.pcard_step_all_short) to stringResource(R.string.pcard_coach_2_text)
            else    -> if (closed) {
                stringResource(R.string.pcard_go_on) to stringResource(R.string.pcard_coach_3b_text)
            } else {
                stringResource(R.string.pcard_coach_3_title) to stringResource(R.string.pcard_coach_3_text)
            }
        }
        // The lambda captures c, so Got it reports the step that is on screen, including the held
        // one.
        CoachLayer(spot, kick, tail, onGotIt = { onGotIt(c) }, onSkipAll)
    }
}
/**
 * Draws a full-screen scrim with a rounded hole around rect, and places the instruction card below
 * or above that hole.
 */
@Composable
private fun CoachLayer(rect: Rect?, title: String, text: String, onGotIt: () -> Unit, onSkipAll: () -> Unit) {
    val d = LocalDensity.current
    // pad enlarges the hole beyond the target on every side and also spaces the card away from it.
    val pad = with(d) { PlaceV3.coachCutPad.toPx() }
    val cornerR = with(d) { PlaceV3.coachCutRadius.toPx() }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Затемнение с вырезом вокруг цели: BlendMode.Clear в offscreen-слое.
        val H = with(d) { maxHeight.toPx() }
        // Card height in pixels, measured after layout. It starts at 0, so placements that
        // subtract it are corrected on the next pass, once onSizeChanged reports the height.
        var coachH by remember { mutableStateOf(0) }
        // Offscreen compositing keeps BlendMode.Clear within this layer, so it erases only the
        // scrim pixels drawn here.
        Box(Modifier.fillMaxSize()
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                drawRect(PlaceV3.scrim)
                if (rect != null) {
                    // Example: a rect from (100,400) to (300,460) with pad 8 clears a rounded rect
                    // at (92,392) sized 216 by 76.
                    drawRoundRect(
                        color = Color.Black,                                          // цвет не важен — Clear стирает
                        topLeft = Offset(rect.left - pad, rect.top - pad),
                        size = Size(rect.right - rect.left + pad * 2f, rect.bottom - rect.top + pad * 2f),
                        cornerRadius = CornerRadius(cornerR),
                        blendMode = BlendMode.Clear,
                    )
                }
            })
        // Карточка под целью, если та в верхней половине экрана, иначе над ней;
        // без цели — над доком внизу.
        val coachTop = when {
            // With no target, the card's bottom sits the dock padding above the bottom edge of the
            // screen.
            rect == null -> H - coachH - with(d) { PlaceV3.dockListPad.toPx() }
            // Example: with H 2000, a rect centred at y 430 is in the top half. With rect.bottom
            // 460, pad 8 and a gap of 12, the card's top is 480. A target in the lower half
            // instead puts the card's bottom at rect.top minus pad and gap.
            rect.center.y < H / 2f -> rect.bottom + pad + with(d) { PlaceV3.coachGap.toPx() }
            else -> rect.top - pad - with(d) { PlaceV3.coachGap.toPx() } - coachH
        }
        // Альфа карточки через springSnappy.
        val coachAlpha by animateFloatAsState(
            targetValue = 1f, animationSpec = PickMotion.springSnappy(), label = "coach-in",
        )
        // Negative tops are clamped to 0, so a card that would rise above the screen is pinned to
        // the top edge instead.
        Column(
            Modifier
                .offset { IntOffset(0, coachTop.roundToInt().coerceAtLeast(0)) }
                .padding(horizontal = PlaceV3.coachMargin)
                .fillMaxWidth()
                .onSizeChanged { coachH = it.height }
                .graphicsLayer { alpha = coachAlpha }
                .shadow(PlaceV3.e3, RoundedCornerShape(PlaceV3.coachRadius))
                .background(PlaceV3.coachFill, RoundedCornerShape(PlaceV3.coachRadius))
                .testTag(COACH_CARD_TAG)
                .padding(start = PlaceV3.coachPad, top = PlaceV3.coachPad, end = PlaceV3.coachPad, bottom = PlaceV3.gap8),
        ) {
            Text(title, color = WarehouseTokens.stockInk, fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold)
            Text(text, color = PlaceV3.ink2, fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight.Medium)
            // Ряд кнопок skip / ok
            Row(Modifier.fillMaxWidth().padding(top = PlaceV3.gap8), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Both buttons keep a minimum touch height, and their clicks go through
                // pressScaled with the given callbacks.
                Box(Modifier.testTag(COACH_SKIP_TAG).heightIn(min = PlaceV3.coachBtn).widthIn(min = PlaceV3.coachBtn)
                    .pressScaled(onClick = onSkipAll)
                    .padding(horizontal = PlaceV3.gap8), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.pcard_coach_skip), color = PlaceV3.link, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // The ok button calls onGotIt, which PlaceCoachOverlay bound to the displayed step
                // key.
                Box(Modifier.testTag(COACH_OK_TAG).heightIn(min = PlaceV3.coachBtn).widthIn(min = PlaceV3.coachBtnMinW)
                    .pressScaled(onClick = onGotIt)
                    .background(WarehouseTokens.stockAccent, RoundedCornerShape(PlaceCard.kindPillRadius))
                    .padding(horizontal = PlaceV3.titleInset), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.wms_stock_action_ok), color = PlaceV3.surface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
