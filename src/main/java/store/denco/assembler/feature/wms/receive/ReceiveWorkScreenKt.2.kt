/*
 * Lays out the receive work body inside a height-constrained box. A weighted, scrollable upper
 * column holds the hands plates, the command zone and a collapsible scan input, and the receive
 * feed sits below it. Screen state comes in through uiState and the MutableState flags. User
 * actions go to the view model by method reference, and the command zone's callbacks write the
 * shared visibility flags.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.theme.Dimens

// Body of the receive work box: the scrollable work column above the receive feed.
@Composable
private fun BoxWithConstraintsScope.ReceiveWorkBoxContent(
    model: ReceiveWorkViewModel,
    commandVisible: MutableState<Boolean>,
    scanVisible: MutableState<Boolean>,
    uiState: State<ReceiveWorkUiState>,
    scanCollapsed: MutableState<Boolean>,
) {
    // Compact is true when the box is shorter than Dimens.rcvCompactBody, and it is passed only to
    // CommandZone.
    val compact = maxHeight < Dimens.rcvCompactBody
    // The weighted upper column takes whatever height the feed leaves, and scrolls when its
    // content is taller than that.
    Column(Modifier.fillMaxSize()) {
        // Upper body: hands plates, command zone and scan input in one scrollable column.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm)
        ) {
            // Modes that put goods, and open questions, show the hands plates below the
            // command zone; all other states show them above it.
            val putsGoods = uiState.value.mode.putsGoods
            val awaitingQuestion = uiState.value.question != null
            // This condition and the one after CommandZone are exact complements, so HandsPlates
            // draws once: above when neither flag holds, below otherwise.
            if (!putsGoods && !awaitingQuestion) HandsPlates(uiState.value)
            // The callbacks hide the command area and show the scan input by writing the shared
            // flags.
            CommandZone(
                uiState.value,
                compact,
                model,
                { commandVisible.value = false },
                { scanVisible.value = true }
            )
            if (putsGoods || awaitingQuestion) HandsPlates(uiState.value)
            val scanLabel = stringResource(R.string.rcv_scan_input_label)
            // Reading scanCollapsed.value here recomposes the input whenever that flag changes,
            // and every submitted scan goes to onScanInput.
            CollapsibleScanInput(
                label = scanLabel,
                enabled = true,
                onSubmit = model::onScanInput,
                execLabel = "→",
                collapsed = scanCollapsed.value,
            )
        }
        // hasFlash is derived from the flash field of the same state, so it is true only while a
        // flash is set.
        ReceiveFeed(
            uiState.value,
            hasFlash = uiState.value.flash != null,
            onFlashClosed = model::onFlashClosed,
            onExceptionDecision = model::onExceptionDecision,
            modifier = Modifier.padding(horizontal = Dimens.spaceSm)
        )
    }
}
