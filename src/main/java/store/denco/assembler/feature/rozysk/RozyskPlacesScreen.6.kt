package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun OrphansScreen(state: RzOrphansState, a: RzActions) {
    val p = rzPalette()
    val data = state.data
    // Subtitle is null until data loads. listOfNotNull drops the oldest-age part when items is
    // empty (maxOfOrNull gives null). For example, total 12 with oldest ageDays 5 gives "12 · "
    // followed by the rz_place_oldest text for 5.
    val sub =
        data?.let {
            listOfNotNull(
                "${it.total}",
                it.items.maxOfOrNull { o -> o.ageDays }
                    ?.let { d -> stringResource(R.string.rz_place_oldest, d) },
            ).joinToString(" · ")
        }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        RzBar(stringResource(R.string.rcv_no_place), sub, a.back)
        when {
            // A failure is shown only while nothing has loaded. Once data exists, a later failure
            // leaves the loaded list on screen.
            data == null && state.failure != null ->
                QueueError(state.failure, a.retryOrphans)
            // With no data and no failure, the screen is still loading.
            data == null ->
                PlacesSkeleton(rzDev().pad)
            else -> Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                ScanHint(stringResource(R.string.rz_orphans_hint))
                if (state.error is RzScanError.WrongItem) {
                    val wi = state.error as RzScanError.WrongItem
                    RzNotice(
                        stringResource(R.string.rz_err_item_title),
                        Icons.Outlined.WarningAmber,
                        true,
                    ) {
                        Text(
                            text = stringResource(R.string.rz_err_item_body, wi.scanned),
                            color = p.t2,
                            style = RzText.hint,
                        )
                    }
                }
                // Items picked but not packed are listed under their own group, above the rest.
                if (data.pickedNotPacked.isNotEmpty()) {
                    RzGroupHeader(
                        stringResource(R.string.rz_tr_group_picked),
                        data.pickedNotPacked.size,
                        stringResource(R.string.rz_tr_group_picked_sub),
                        RzPillTone.Seek,
                    )
                    data.pickedNotPacked.forEach { pk ->
                        RzPickedListCard(pk, a.openPicked)
                    }
                    // The unknown group gets a header only when a picked group sits above it.
                    // Otherwise the unknown cards follow the hint with no header.
                    if (data.unknown.isNotEmpty()) {
                        RzGroupHeader(
                            stringResource(R.string.rz_tr_group_unknown),
                            data.unknown.size,
                            stringResource(R.string.rz_tr_group_unknown_sub),
                            RzPillTone.Wait,
                        )
                    }
                }
                data.unknown.forEach { o -> OrphanCard(o, a.openOrphan) }
                // The footer appears only when total exceeds items.size. For example, 40 of 50
                // shows the rz_shown_of text with 40 and 50.
                if (data.total > data.items.size) {
                    Text(
                        text = stringResource(R.string.rz_shown_of, data.items.size, data.total),
                        modifier = Modifier.fillMaxWidth(),
                        color = p.t3,
                        textAlign = TextAlign.Center,
                        style = RzText.cab,
                    )
                }
            }
        }
    }
}
