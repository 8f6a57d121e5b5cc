/*
 * Renders the driver's trip screen from one DriverUi snapshot and sends every tap back through
 * DriverActions callbacks. Nothing here holds state of its own. DriverHost picks one body by a
 * fixed priority: loading, no trip, closed, confirming, then route. The code screen replaces
 * everything else, and the decline sheet is drawn over whichever body is active. RouteBody lists
 * the points with their outcomes from state.done and offers start, close or per-point actions.
 * Which it offers depends on state.started and on whether a current point remains. Decline reasons
 * are string resource ids, stored and compared as ints.
 */
package store.denco.assembler.feature.wms.driver

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.wms.DriverPointDto
import store.denco.assembler.feature.wms.returns.ReturnsFailure
import store.denco.assembler.feature.wms.returns.ReturnsQueuedStrip
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Причины «не сдан» — строки, их id хранится в [PointDone.reason]. */
private val DECLINE_REASONS = listOf(
    R.string.drv_decline_closed,
    R.string.drv_decline_no_cargo,
    R.string.drv_decline_refused,
)

/**
 * Рейс водителя: бар, маршрут с текущей точкой, подтверждение сдачи, код выдачи и лист отказа.
 */
@Composable
fun DriverHost(state: DriverUi, actions: DriverActions, modifier: Modifier = Modifier) {
    val cur = state.current
    // The code sheet covers the whole screen, white, for the point's scanner.
    if (state.showCode && cur != null) {
        CodeScreen(cur, actions)
        // Returning early skips the backdrop, the bar and the decline sheet for as long as the
        // code is shown.
        return
    }
    RzBackdrop(modifier) {
        Column(Modifier.fillMaxSize()) {
            RzBar(
                title = stringResource(R.string.drv_title),
                right = state.trip?.plannedDate,
                onBack = actions.exit,
            )
            // The first true branch wins. So loading hides every other body, and confirming is
            // reached only when a trip exists and is not closed.
            when {
                state.loading -> RzBody(content = ComposableSingletonsDriverScreensKt.loadingBody)
                state.trip == null -> NoTripBody(state, actions)
                state.closed -> ClosedBody(actions)
                state.confirming -> ConfirmBody(state, actions)
                else -> RouteBody(state, actions)
            }
        }
        // The sheet is drawn after the Column inside the backdrop, so it lies over any of the
        // bodies, including loading.
        if (state.declining) DeclineSheet(state, actions)
    }
}

@Composable
private fun ColumnScope.NoTripBody(state: DriverUi, a: DriverActions) {
    RzBody {
        val failure = state.failure
        // Here a failure replaces the no-trip text and gets a reload retry. RouteBody shows its
        // failure with null instead.
        if (failure != null) ReturnsFailure(failure, a.reload)
        else Text(stringResource(R.string.drv_no_trip), color = rzPalette().t2, style = RzText.nmCard)
    }
}

@Composable
private fun ColumnScope.ClosedBody(a: DriverActions) {
    RzBody(content = ComposableSingletonsDriverScreensKt.routeDoneBody)
    RzPanel {
        RzButton(
            stringResource(R.string.drv_to_menu), a.exit, RzBtn.Accent,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeCell),
        )
    }
}

/** Маршрут: точки по порядку, текущая — с действиями; после последней — закрытие рейса. */
@Composable
private fun ColumnScope.RouteBody(state: DriverUi, a: DriverActions) {
    val cur = state.current
    RzBody {
        // Points are numbered from 1 by their position in the list. Their outcome is looked up in
        // done by requestId, and a point is marked current when its requestId matches the current
        // one.
        state.points.forEachIndexed { i, pt ->
            PointRow(i + 1, pt, state.done[pt.requestId], pt.requestId == cur?.requestId)
        }
        // With no current point left, the route-done message follows the list, and the panel below
        // then offers closing the trip.
        if (cur == null) ComposableSingletonsDriverScreensKt.routeDoneBody(this)
        state.failure?.let { ReturnsFailure(it, null) }
    }
    if (state.queued) ReturnsQueuedStrip()
    RzPanel {
        // Before the trip has started, only Start shows, even if a current point exists. Once the
        // trip has started, having no current point means Close.
        when {
            !state.started -> RzButton(
                stringResource(R.string.drv_start), a.start, RzBtn.Accent,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
                enabled = !state.busy, loading = state.busy,
            )
            cur == null -> RzButton(
                stringResource(R.string.drv_close_trip), a.close, RzBtn.Accent,
                Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
                enabled = !state.busy, loading = state.busy,
            )
            else -> {
                RzButton(
                    stringResource(R.string.drv_handover), a.beginConfirm, RzBtn.Accent,
                    Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood),
                    enabled = !state.busy,
                )
                // The code button appears when either a giveout code or a QR link is present.
                if (cur.giveoutCode != null || cur.qrLink != null) {
                    RzButton(
                        stringResource(R.string.drv_code_title), { a.showCode(true) }, RzBtn.Neutral,
                        Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCode,
                    )
                }
                RzButton(
                    stringResource(R.string.drv_decline), a.beginDecline, RzBtn.Ghost,
                    Modifier.fillMaxWidth(), enabled = !state.busy,
                )
            }
        }
    }
}

@Composable
private fun PointRow(n: Int, pt: DriverPointDto, done: PointDone?, current: Boolean) {
    val p = rzPalette()
    // The current point is set apart only by its accent border; every other point gets the plain
    // line colour.
    RzCard(Modifier.fillMaxWidth(), p, borderColor = if (current) p.accSolid else p.line) {
        Column(Modifier.fillMaxWidth().heightIn(min = RzReturns.cartRow)) {
            Text("$n. ${pt.point}", color = p.text, style = RzText.nmCard, modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs))
            // A recorded reason wins over any count. A declined point shows its reason text, a
            // recorded point without a reason shows done.places, and a point with no entry shows
            // pt.units.
            val line = when {
                done?.reason != null -> stringResource(done.reason)
                done != null -> stringResource(R.string.drv_places, done.places)
                else -> stringResource(R.string.drv_places, pt.units)
            }
            Text(line, color = if (done != null) p.t3 else p.t2, style = RzText.why, modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs))
        }
    }
}

/** Лист «не сдан»: выбор причины и подтверждение. */
@Composable
private fun DeclineSheet(state: DriverUi, a: DriverActions) {
    val p = rzPalette()
    RzSheet(onDismiss = a.cancelDecline) {
        Text(stringResource(R.string.drv_decline), color = p.text, style = RzText.sheetTitle)
        // The chosen reason is drawn as Accent and the others as Neutral. Tapping another reason
        // passes that reason's id to chooseDecline.
        DECLINE_REASONS.forEach { r ->
            RzButton(
                stringResource(r), { a.chooseDecline(r) },
                if (state.declineReason == r) RzBtn.Accent else RzBtn.Neutral,
                Modifier.fillMaxWidth(),
            )
        }
        // Confirm stays disabled until declineReason is set, so this button cannot call
        // confirmDecline without a reason.
        RzButton(
            stringResource(R.string.drv_confirm), a.confirmDecline, RzBtn.Amber,
            Modifier.fillMaxWidth(), enabled = state.declineReason != null,
        )
        RzButton(stringResource(R.string.ret_back), a.cancelDecline, RzBtn.Ghost, Modifier.fillMaxWidth())
    }
}
