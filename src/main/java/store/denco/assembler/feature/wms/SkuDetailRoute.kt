/*
 * Renders the SKU detail flow from the view model's state. While no SKU is known, it shows a
 * scaffold in a loading or error phase. Once a SKU is present, it hands the SKU, stock, cells and
 * scanned barcode to SkuDetailScreen. All phases share one close callback.
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState

@Composable
fun SkuDetailRoute(
    onClose: () -> Unit,
    model: SkuDetailRouteViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val sku = state.sku
    // Without a SKU, the loading flag picks the phase. Once loading ends with no SKU, the
    // resolution error message is shown, or the unknown-item title when that message is null.
    if (sku == null) {
        val title = stringResource(R.string.scan_target_sku)
        ScreenScaffold(
            title = title,
            onBack = onClose,
            state = if (state.loading) ScreenState.Loading
            else ScreenState.Error(
                title = state.error ?: stringResource(R.string.inspector_unknown_title),
                detail = stringResource(R.string.inspector_unknown_detail),
                action = ScreenAction(stringResource(R.string.action_back), onClose),
            ),
        ) {}
        // Returning here keeps the detail screen from composing with a null SKU.
        return
    }
    SkuDetailScreen(
        sku = sku,
        stock = state.stock,
        null,
        cells = state.cells,
        null,
        scannedBarcode = state.barcode,
        onClose = onClose,
    )
}
