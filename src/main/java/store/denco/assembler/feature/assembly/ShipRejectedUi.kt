/*
 * Renders the full-screen marketplace shipment-rejection view from an AssemblyUiState: a top bar,
 * a status plate, the reason card, the order header or a position count, one row per product, and
 * a bottom panel with retry and acknowledge buttons. Two state flags choose the layout.
 * `finishing` switches the bar, plate, reason card and buttons into a neutral retrying look with a
 * spinner and disabled buttons. `shipStopDismissed` turns the blocking screen into a card that
 * allows back navigation and drops the acknowledge button. The private composables below take only
 * plain values, so every read of the state happens in ShipStopScreen, and nothing is drawn when
 * the state carries no rejection.
 */
package store.denco.assembler.feature.assembly

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Экран отказа маркетплейса: плашка, причина, заказ и его товары, кнопки
 * повтора и подтверждения. Пока отказ не закрыт (`shipStopDismissed`),
 * системный back заблокирован.
 */
@Composable
fun ShipStopScreen(
    state: AssemblyUiState,
    onRetry: () -> Unit,
    onAck: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return draws nothing without a rejection, so every child below can rely on a
    // non-null rejection and a resolved marketplace name.
    val rejection = state.shipRejection ?: return
    val mp = mpName(rejection)
    val p = rzPalette()
    // While this flag is true, the screen shows the retrying variant: the bar is not red, the
    // attempt number is bumped by one, and both buttons are disabled.
    val retrying = state.finishing
    val dismissed = state.shipStopDismissed
    // The empty handler consumes system back only while the rejection is not dismissed. Once
    // dismissed, the handler is disabled, so back goes to the normal dispatcher, and the bar also
    // gets its own arrow wired to onBack.
    BackHandler(enabled = !dismissed) {}

    RzBackdrop(modifier.pointerInput(Unit) {}) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The order of the `when` branches matters. Retrying wins over dismissed, so a retry
            // started from the dismissed card still shows the retrying title. Only the idle
            // dismissed state shows the order number, which becomes an empty string when the order
            // is null. The bar is red whenever no retry is running, and it has a back arrow only
            // when dismissed.
            ShipStopBar(
                when {
                    retrying -> stringResource(R.string.ship_stop_bar_retrying, mp)
                    dismissed -> stringResource(R.string.ship_order_title, state.order?.orderNumber ?: "")
                    else -> stringResource(R.string.ship_stop_bar_title, mp)
                },
                red = !retrying,
                onBack = if (dismissed) onBack else null)
            RzBody {
                ShipStopPlate(mp = mp, retrying = retrying)
                // `card` is true only on the dismissed layout and switches the reason text to the
                // card text style.
                ShipReasonBox(
                    rejection = rejection, mp = mp, retrying = retrying,
                    card = dismissed)
                // The dismissed layout shows a position count in the danger colour and uses the
                // larger Rz.photoShipCard photos. The blocking layout shows the order row with the
                // marketplace logo and Rz.photoShip photos.
                if (dismissed) {
                    // The count is the number of product entries, not the sum of their quantities;
                    // for example, two entries with quantity 3 each give 2.
                    Text(stringResource(R.string.ship_card_positions, mp, state.products.size),
                        style = RzText.pill.copy(fontWeight = FontWeight.W700),
                        color = p.dng)
                    state.products.forEach {
                        ShipStopProduct(it, Rz.photoShipCard)
                    }
                } else {
                    ShipOrderRow(
                        orderNumber = state.order?.orderNumber, mpKey = rejection.mpLogoKey())
                    state.products.forEach {
                        ShipStopProduct(it, Rz.photoShip)
                    }
                }
            }
            RzPanel {
                // Retry is the accent action on the dismissed card and a ghost button on the
                // blocking screen. While retrying, it is disabled and its label and loading state
                // change.
                RzButton(
                    stringResource(if (retrying) R.string.ship_stop_retrying else R.string.action_retry),
                    onRetry, if (dismissed) RzBtn.Accent else RzBtn.Ghost,
                    Modifier.fillMaxWidth(), enabled = !retrying,
                    icon = Icons.Outlined.Refresh, loading = retrying)
                // Acknowledge exists only on the blocking screen and is disabled while a retry
                // runs.
                if (!dismissed) {
                    RzButton(stringResource(R.string.ship_stop_ack), onAck, RzBtn.Neutral,
                        Modifier.fillMaxWidth(), true, enabled = !retrying)
                }
            }
        }
    }
}

/** Имя маркетплейса из отказа или запасная строка, если оно пустое. */
@Composable
private fun mpName(rejection: ShipRejection): String =
    rejection.mp.ifBlank { stringResource(R.string.ship_mp_fallback) }

/**
 * `red` selects a danger background and a bold danger title with no divider; otherwise the bar
 * uses a glass background, a semibold title and a hairline divider. Without a back button the
 * title is inset by the device padding from rzDev(); with one, only Rz.spaceXxs separates the
 * arrow box from the edge.
 */
@Composable
private fun ShipStopBar(title: String, red: Boolean, onBack: (() -> Unit)?) {
    val p = rzPalette()
    val c = if (red) p.dng else p.text
    // background comes before statusBarsPadding in the chain, so the bar colour also fills the
    // area under the status bar.
    Column(
        Modifier
            .fillMaxWidth()
            .background(if (red) p.dngBg else p.glass)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Rz.barH)
                .padding(horizontal = if (onBack == null) rzDev().pad else Rz.spaceXxs),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            onBack?.let {
                Box(
                    Modifier
                        .size(Rz.backSize)
                        .clickable(role = Role.Button, onClick = it),
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = stringResource(R.string.action_back),
                        modifier = Modifier.size(Rz.iconMd),
                        tint = c)
                }
            }
            Text(title,
                style = RzText.barTitle.copy(
                    fontWeight = if (red) FontWeight.W700 else FontWeight.W600),
                color = c)
        }
        if (!red) {
            // size(Rz.hairline) follows fillMaxWidth, which has already fixed the width, so only
            // the height becomes a hairline and the divider spans the full width.
            Box(
                Modifier
                    .fillMaxWidth()
                    .size(Rz.hairline)
                    .background(p.line))
        }
    }
}

@Composable
private fun ShipStopPlate(mp: String, retrying: Boolean) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.shipPlateRadius)
    val ink = if (retrying) p.text else Color.White
    // A rejected plate is solid red with white ink and a cancel icon. A retrying plate uses the
    // raised surface with a border, a spinner and muted subtitle text.
    Column(
        Modifier
            .fillMaxWidth()
            .background(if (retrying) p.raised else dngSolid(), shape)
            .then(if (retrying) Modifier.border(Rz.hairline, p.line2, shape)
            else Modifier)
            .padding(Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically) {
            if (retrying) {
                CircularProgressIndicator(
                    Modifier.size(Rz.iconMd), color = p.acc,
                    strokeWidth = Rz.loadingStroke)
            } else {
                Icon(Icons.Outlined.Cancel, contentDescription = null,
                    modifier = Modifier.size(Rz.iconStop), tint = ink)
            }
            Text(if (retrying) stringResource(R.string.ship_stop_retrying_title, mp)
            else stringResource(R.string.ship_stop_title),
                style = if (retrying) RzText.cueValue
                else RzText.sheetTitle.copy(fontWeight = FontWeight.W800),
                color = ink)
        }
        Text(if (retrying) stringResource(R.string.ship_stop_retrying_sub)
        else stringResource(R.string.ship_stop_sub, mp),
            style = RzText.journalTitle, color = if (retrying) p.t2 else ink)
    }
}

/**
 * Карточка причины: подпись (`<MP> · попытка · <когда>`), дословный
 * текст причины и строка-подсказка.
 */
@Composable
private fun ShipReasonBox(
    rejection: ShipRejection,
    mp: String,
    retrying: Boolean,
    card: Boolean
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.shipBoxRadius)
    // The shown attempt is the recorded count plus one while retrying. For example, attempts = 2
    // shows 3 with the running suffix, and shows 2 once idle again.
    val attempt = rejection.attempts + if (retrying) 1 else 0
    // The first piece is the marketplace and attempt label, with the running suffix added while
    // retrying. The second piece is rejection.at, but only when idle. Null pieces are dropped
    // before joining with " · ", so a retrying or time-less label is a single piece with no
    // separator.
    val label = listOf(
        stringResource(R.string.ship_stop_reason_label, mp, attempt) + if (retrying)
            stringResource(R.string.ship_stop_reason_running)
        else "", if (retrying) null else rejection.at)
        .filterNotNull().joinToString(" · ")
    // Hints are checked in order: retrying first with a wait hint, then a retryable rejection with
    // a retry hint, and otherwise a warning icon with the generic hint.
    val (hintIcon, hint) = when {
        retrying -> Icons.Outlined.Schedule to stringResource(R.string.ship_stop_hint_wait, mp)
        rejection.retryable -> Icons.Outlined.Schedule to stringResource(R.string.ship_stop_hint_retry)
        else -> Icons.Outlined.WarningAmber to stringResource(R.string.ship_stop_hint)
    }
    val tone = if (retrying) p.t2 else p.dng
    Column(
        Modifier
            .fillMaxWidth()
            .background(p.raised, shape)
            .border(Rz.hairline, p.line, shape)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, style = RzText.cab, color = p.t3)
        // The reason text is shown as given. It is muted while retrying, and the card flag
        // switches its style.
        Text(rejection.reason,
            style = (if (card) RzText.nmCard else RzText.sheetBody).copy(
                fontWeight = FontWeight.W500),
            color = if (retrying) p.t2 else p.text)
        // Same hairline trick as the bar divider: the width stays full, and the top padding keeps
        // it off the reason text.
        Box(
            Modifier
                .padding(top = Rz.spaceXs)
                .fillMaxWidth()
                .size(Rz.hairline)
                .background(p.line))
        Row(
            Modifier.padding(top = Rz.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top) {
            Icon(hintIcon, contentDescription = null,
                modifier = Modifier.size(Rz.iconSm), tint = tone)
            Text(hint, style = RzText.stepNum, color = tone)
        }
    }
}

/** Сплошной красный плашки отказа для обеих тем. */
@Composable
private fun dngSolid(): Color = if (rzPalette().dark) PrimitiveTokens.red700 else PrimitiveTokens.red600

/** «Заказ N» + логотип маркетплейса. */
@Composable
private fun ShipOrderRow(orderNumber: String?, mpKey: String?) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.shipBoxRadius)
    Row(
        Modifier
            .fillMaxWidth()
            .background(p.raised, shape)
            .border(Rz.hairline, p.line, shape)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically) {
        MarketplaceLogo(mpKey, Rz.logoBig)
        // A null order number becomes an empty string, so the title string still formats.
        Text(
            stringResource(R.string.ship_order_title, orderNumber ?: ""),
            style = RzText.orderNo, color = p.text)
    }
}

/**
 * The caller passes the photo size, so the blocking and dismissed layouts share this row with
 * different thumbnails.
 */
@Composable
private fun ShipStopProduct(dto: OrderProductDto, photo: Dp) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.shipBoxRadius)
    Row(
        Modifier
            .fillMaxWidth()
            .background(p.raised, shape)
            .border(Rz.hairline, p.line, shape)
            .padding(Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically) {
        RzPhoto(dto.imageUrl, photo, Rz.chipRadius)
        // weight(1f) gives the text column all the width left after the photo, so long names wrap
        // instead of pushing the row wider.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(dto.productName ?: "", style = RzText.stripName, color = p.text)
            // Null pieces are dropped before joining. For example, a null article and quantity 3
            // give "3 шт.", while both null give an empty string and the meta line is omitted.
            val meta = listOf(dto.dencoArticle, dto.quantity?.let { "$it шт." })
                .filterNotNull().joinToString(" · ")
            if (meta.isNotBlank()) {
                Text(meta, style = RzText.cab, color = p.t3)
            }
        }
    }
}
