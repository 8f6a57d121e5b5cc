/*
 * Copies the kind of the current scan notice into edgeKind as a scan-edge style and clears it when
 * no notice is shown.
 */
package store.denco.assembler.feature.picking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import store.denco.assembler.ui.canon.ScanEdgeKind

/** Ok→Solid, Repeat→Dashed, Error→Double; без уведомления — null. */
internal suspend fun syncEdgeKindFromNotice(
    state: State<PickingUiState>,
    edgeKind: MutableState<ScanEdgeKind?>,
) {
    val notice = state.value.notice
    // This when covers every enum value plus null, so a new notice kind won't compile until it is
    // mapped.
    edgeKind.value = when (notice?.kind) {
        ScanNotice.Kind.Ok -> ScanEdgeKind.Solid
        ScanNotice.Kind.Repeat -> ScanEdgeKind.Dashed
        ScanNotice.Kind.Error -> ScanEdgeKind.Double
        null -> null
    }
}
