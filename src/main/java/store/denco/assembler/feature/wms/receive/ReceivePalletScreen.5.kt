/*
 * Draws the receive-pallet work screen from one `ReceiveWorkUiState`, choosing a layout per state
 * inside an exhaustive `when`. Every branch takes `weight(1f)` so it fills the remaining height of
 * the outer column. The `Session` branch stacks `PalletStatus`, `ListHeader` and `SessionLoaded`
 * in that order. `PalletStatus` gets its colours, icon and text from `band(state)`. `ListHeader`
 * takes a nullable count read from the first pallet. Clicks are passed up through the caller's
 * lambdas, and no state is held here.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Receive-pallet screen: a loading spinner, the fallback and no-area
 * branches, the no-open-task row, or the loaded session with its pinned
 * status band and list header.
 */
@Composable
internal fun ReceivePalletScreen(
    state: ReceiveWorkUiState,
    onZone: (String) -> Unit,
    onStart: (String, String, String) -> Unit,
    onReview: () -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
) {
    // All branches are nested inside `WmsAtmosphere`, which receives the full-size modifier.
    WmsAtmosphere(Modifier.fillMaxSize()) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag("rcvp-screen"),
    ) {
        // The `when` must cover every `ReceiveWorkUiState` subtype, so a new subtype will not
        // compile until a branch is added here.
        when (state) {
            // `Loading` is matched without `is`, so it is a singleton; the spinner is centred in
            // the weighted box.
            ReceiveWorkUiState.Loading -> Box(
                Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }

            is ReceiveWorkUiState.Error, is ReceiveWorkUiState.NoPallet,
            is ReceiveWorkUiState.Action, is ReceiveWorkUiState.BcOnly,
            is ReceiveWorkUiState.Flash, is ReceiveWorkUiState.Resume,
            is ReceiveWorkUiState.WireSucceeded,
            -> Column(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                // Seven different states share this branch and read nothing from `state`, so they
                // all render the same red title, step text and button.
                Text(
                    stringResource(R.string.rcv_sys_clock),
                    color = WarehouseTokens.stockRed,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    stringResource(R.string.rcvp_step_pallet),
                    modifier = Modifier.padding(vertical = 12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The `rcvp-empty` tag sits on the wrapping `Box`, not on the button.
                Box(Modifier.fillMaxWidth().testTag("rcvp-empty")) {
                    OutlinedButton(
                        onClick = { },
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.touchTarget),
                    ) { Text(stringResource(R.string.rcv_action_enter_pallet)) }
                }
            }

            is ReceiveWorkUiState.NoPalletArea -> Column(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                // Same red title as the fallback branch, but the only action here is `onBack`.
                Text(
                    stringResource(R.string.rcv_sys_clock),
                    color = WarehouseTokens.stockRed,
                    style = MaterialTheme.typography.titleMedium,
                )
                // This button's minimum height is a literal 48.dp rather than
                // `Dimens.touchTarget`.
                Button(
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.rcv_nav_my_tasks)) }
            }

            is ReceiveWorkUiState.NoOpenTask -> Box(Modifier.weight(1f)) {
                // The text takes `weight(1f)`, which pushes the refresh button to the row's end.
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.listRow),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.streamline_no_open_task),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    TextButton(onClick = onRefresh) {
                        Text(stringResource(R.string.rcv_action_refresh))
                    }
                }
            }

            is ReceiveWorkUiState.Session -> {
                /* SessionLoaded */               Column(Modifier.fillMaxWidth().weight(1f)) {
                    // `PalletStatus` and `ListHeader` come first in this column, so they always
                    // sit above `SessionLoaded`.
                    PalletStatus(state)
                    // The count comes only from the first pallet. It is null if `pallets` is empty
                    // or if `size` or `receivePalletSize` is null, and then the header shows its
                    // label without a number.
                    ListHeader(state.pallets.firstOrNull()?.size?.receivePalletSize?.toInt())
                    SessionLoaded(
                        state = state,
                        onZone = onZone,
                        onStart = onStart,
                        onReview = onReview,
                        onRefresh = onRefresh,
                        onBack = onBack,
                    )
                }
            }
        }
    }
    }
}

/**
 * Pinned `PalletStatus` band: its minimum height switches to the narrow
 * variant below `Dimens.stockNarrow`, it is announced as a polite live
 * region, and its background fades linearly over 120 ms when motion is on.
 */
@Composable
private fun PalletStatus(state: ReceiveWorkUiState) {
    // `band` supplies `bg`, `icon`, `tint`, `title`, `ink` and an optional `detail`, and
    // everything below reads from it.
    val band = band(state)
    // `animateColorAsState` fades from the previous band colour to the new one. With motion off
    // the duration is 0, so the colour switches at once.
    val bg by animateColorAsState(
        targetValue = band.bg,
        animationSpec = tween(durationMillis = if (rememberMotionEnabled()) 120 else 0, easing = LinearEasing),
        label = "rcvp-status",
    )
    // Compares the device screen width, not the width of this composable, against
    // `Dimens.stockNarrow`.
    val narrow = LocalConfiguration.current.screenWidthDp.dp < Dimens.stockNarrow
    // `background` comes before `padding`, so the colour fills the padded area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (narrow) Dimens.rcvPalletStatusNarrow else Dimens.rcvPalletStatus)
            .background(bg)
            .testTag("rcvp-status")
            .semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null `contentDescription` because the merged semantics already expose the
        // title and detail text.
        Icon(
            imageVector = band.icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvIcon),
            tint = band.tint,
        )
        Column(
            Modifier.weight(1f),
        ) {
            Text(
                band.title,
                color = band.ink,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp),
            )
            // With a null `detail` the band shows only the title line.
            band.detail?.let {
                Text(it, color = band.ink, style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp))
            }
        }
    }
}

/**
 * "On pallet · N" header on page ground: 14/20 secondary ink with tabular
 * figures, N set in W600 ink inside its AnnotatedString span; the trailing
 * fresh-top label uses the same 14/20 secondary ink.
 */
@Composable
private fun ListHeader(count: Int?) {
    // `body` is shared by both texts; only the label adds `tnum()`.
    val body = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    // The `stockGround` background is applied before the padding, so it covers the full header
    // height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletHeader)
            .background(WarehouseTokens.stockGround)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvPalletHeaderPadV),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For count = 12 the text reads the `rcvp_on_pallet` string, then " · 12". Only "12" gets
        // the span's W600 `stockInk`; the rest takes the Text's `stockInkSecondary`.
        val label = buildAnnotatedString {
            append(stringResource(R.string.rcvp_on_pallet))
            if (count != null) {
                append(" \u00b7 ")
                withStyle(SpanStyle(fontWeight = FontWeight.W600, color = WarehouseTokens.stockInk)) {
                    append(count.toString())
                }
            }
        }
        // `weight(1f)` lets the label take the free width and pushes the fresh-top label to the
        // row's end.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = body.tnum(),
            color = WarehouseTokens.stockInkSecondary,
        )
        Text(
            stringResource(R.string.rcvp_fresh_top),
            style = body,
            color = WarehouseTokens.stockInkSecondary,
        )
    }
}
