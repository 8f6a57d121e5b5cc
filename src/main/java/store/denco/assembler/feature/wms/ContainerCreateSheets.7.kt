/*
 * Builds the client rows of a picker sheet for choosing a container's new owner, and a general
 * sheet host. Each client becomes a PickRow that is marked selected when its company id equals the
 * view model's new owner id. Tapping a row stores that company as the new owner and then calls the
 * caller's onPicked. TcpSheet fills the space it is given and passes density, a coroutine scope,
 * its constraints and the content lambda to tcpSheetContent.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

@Composable
private fun clientRowContent(
    out: ClientOut,
    rowScope: RowScope,
) {
    Column(
        with(rowScope) { Modifier.weight(1f) }.padding(vertical = PrimitiveTokens.spacing25),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = out.name,
            style = tcpText(16, 22, FontWeight.W500, Tcp.Ink),
        )
        // Only the last four digits of the INN are shown, and only when there are at least four.
        val inn = out.inn?.takeIf { it.length >= 4 }
        if (inn != null) {
            Text(
                text = stringResource(R.string.tcp_client_inn, inn.takeLast(4)),
                style = tcpText(14, 20, FontWeight.W400, Tcp.Ink2, -0.006),
            )
        }
    }
}

private fun onClientPicked(
    model: WmsContainersViewModel,
    out: ClientOut,
    onPicked: () -> Unit,
) {
    // The owner is stored before onPicked runs, so anything onPicked triggers already sees the new
    // company id.
    model.setNewOwner(out.companyId)
    onPicked()
}

@Composable
private fun clientSheetItems(
    clients: List<ClientOut>,
    state: WmsContainersViewModel.UiState,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    model: WmsContainersViewModel,
    onPicked: () -> Unit,
    columnScope: ColumnScope,
) {
    with(columnScope) {
        clients.forEachIndexed { index, out ->
            if (index > 0) TcpHairline()
            // Clients that share a company id would all show as selected at once.
            val selected = state.newOwnerCompanyId == out.companyId
            // Keyed remember keeps one click lambda across recompositions until model, out or
            // onPicked changes.
            val onClick = remember(model, out, onPicked) { { onClientPicked(model, out, onPicked) } }
            PickRow(selected, motion, haptic, onClick) {
                clientRowContent(out, this)
            }
        }
    }
}

@Composable
fun TcpSheet(
    onClosed: () -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    modifier: Modifier = Modifier,
    maxFraction: Float = 0.90f,
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    // This scope is cancelled when TcpSheet leaves the composition.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    BoxWithConstraints(modifier.fillMaxSize()) {
        tcpSheetContent(density, haptic, motion, scope, onClosed, maxFraction, content, this)
    }
}
