/*
 * Builds the picking Place screen as a Scaffold with a top bar, a bottom card dock and a body, and
 * draws the coaching overlay above it. The same UiState is passed to every part, and each callback
 * parameter is forwarded to the dock, the body or the top bar. The open or closed state of the
 * bottom card sheet lives only here: the dock toggles it, and choosing an item in the sheet closes
 * it. The top bar takes its title and subtitle from palletTopBar only while palletCard(state) is
 * true; otherwise it uses the plain place title string.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.feature.picking.cart.CartChip
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.DencoTopBar
import store.denco.assembler.ui.component.placecard.Crumb
import store.denco.assembler.ui.component.placecard.cardDense

/** Place 画面本体の Scaffold（上部バー・下部カード・本体）と操作説明コーチングのオーバーレイ。 */
@Composable
fun PlaceContentsScaffold(
    state: UiState,
    ui: CoachUi,
    targets: CoachTargets,
    onBack: () -> Unit,
    actions: SuspectActions,
    // カートチップのタップ
    onCartClick: () -> Unit = {},
    onDockScan: (String) -> Unit = {},
    onSheetSelect: (String) -> Unit = {},
    dockEnabled: Boolean,
    onDockManual: (String) -> Unit = {},
    onItemClick: (String) -> Unit = {},
    onPlaceClick: (String) -> Unit = {},
    onCartItemClick: (String) -> Unit = {},
    onNodeClick: (PlaceNodeDto) -> Unit = {},
    onNodeLongClick: (String) -> Unit = {},
    onRefresh: () -> Unit = {},
    onReserve: (String) -> Unit = {},
    onRelease: (String) -> Unit = {},
    onLoadMore: () -> Unit = {},
    onCrumbClick: (Crumb) -> Unit = {},
) {
    // 下部カードのシート開閉
    var sheetOpen by remember { mutableStateOf(false) }
    // The Box stacks its children, so PlaceCoachOverlay, composed after the Scaffold, is drawn on
    // top of the whole screen, including both bars.
    Box(Modifier.fillMaxSize()) {
        // The content padding that the Scaffold passes in as inner is applied to
        // PlaceContentsBody, so the body is laid out between the top bar and the dock rather than
        // under them.
        Scaffold(
            topBar = {
                val plain = stringResource(R.string.hub_pick_place_title)
                // パレットカード表示中のみ、タイトル／サブタイトルをパレット側から取る
                val palletTop = if (palletCard(state)) palletTopBar(LocalContext.current, state) else null
                val topTitle = palletTop?.first ?: plain
                val palletSub = palletTop?.second
                DencoTopBar(
                    title = topTitle,
                    onBack = onBack,
                    subTitle = palletSub,
                    // パレット表示が無いときだけ独自タイトルを出す（高密度カード時は出さない）
                    titleContent = if (palletTop != null) {
                        // When pallet data is present, no custom title slot is given, and the
                        // pallet title and subtitle reach DencoTopBar only through title and
                        // subTitle.
                        null
                    } else {
                        {
                            // cardDense() is read inside the slot lambda, so it is checked each
                            // time the slot composes. In dense mode the slot is still non-null but
                            // draws nothing, which differs from the null passed in the pallet
                            // case.
                            if (!cardDense()) {
                                // Shows the same plain string that serves as the fallback title,
                                // kept to one line in titleMedium at weight W600.
                                Text(
                                    text = plain,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.W600,
                                    ),
                                )
                            }
                        }
                    },
                    actions = {
                        SuspectBadgeSlot(state = state, actions = actions)
                        // カートコードがあるときのみカートチップを表示
                        state.cartCode?.let { code ->
                            CartChip(code = code, onClick = onCartClick, modifier = Modifier.testTag("place_cart_chip"))
                        }
                        AppOverflowMenu()
                    },
                )
            },
            bottomBar = {
                PlaceCardDock(
                    state,
                    sheetOpen,
                    { sheetOpen = !sheetOpen },
                    onDockScan,
                    { code ->
                        onSheetSelect(code)
                        // The selection is forwarded first and the sheet is closed afterwards.
                        // Without this reset the sheet would stay open after a choice until the
                        // dock toggled it again.
                        sheetOpen = false
                    },
                    dockEnabled,
                    onDockManual,
                    onItemClick,
                    onPlaceClick,
                    onCartItemClick,
                )
            },
        ) { inner ->
            PlaceContentsBody(
                state,
                onNodeClick,
                onCartItemClick,
                onPlaceClick,
                onNodeLongClick,
                onRefresh,
                onReserve,
                onRelease,
                onLoadMore,
                onCrumbClick,
                onItemClick,
                actions,
                modifier = Modifier.padding(inner),
            )
        }
        // 操作説明コーチング（表示済みかどうかは ui 側が持つ）
        PlaceCoachOverlay(
            coach = coachNow(state, ui.shown),
            state = state,
            targets = targets,
            onShown = ui.onShown,
            onSkip = ui.onSkip,
        )
    }
}
