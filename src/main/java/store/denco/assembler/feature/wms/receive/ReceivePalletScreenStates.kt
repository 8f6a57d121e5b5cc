package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import store.denco.assembler.ui.theme.Dimens
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.tnum
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.theme.rcvPlateTileNew
import store.denco.assembler.ui.theme.rcvPlateTileQueued
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.SyncAlt
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.ui.graphics.vector.ImageVector
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateHand
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateRepeat
import store.denco.assembler.ui.theme.stockMineContainer
import store.denco.assembler.ui.theme.stockMineInk
import store.denco.assembler.ui.theme.stockRed
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.motion.rememberMotionEnabled
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.HorizontalDivider
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvSurface2
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.CircleShape

/*
 * Draws the receive-pallet work screen from one `ReceiveWorkUiState`, choosing a layout per state
 * inside an exhaustive `when`. Every branch takes `weight(1f)` so it fills the remaining height of
 * the outer column. The `Session` branch stacks `PalletStatus`, `ListHeader` and `SessionLoaded`
 * in that order. `PalletStatus` gets its colours, icon and text from `band(state)`. `ListHeader`
 * takes a nullable count read from the first pallet. Clicks are passed up through the caller's
 * lambdas, and no state is held here.
 */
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
