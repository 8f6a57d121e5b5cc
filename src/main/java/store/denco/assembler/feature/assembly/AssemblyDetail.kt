/*
 * Builds the detail screen for an opened assembly order from a read-only AssemblyUiState, sending
 * every user action out through the callbacks it is given. AssemblyDetail first wraps the order
 * header, step indicator, status line, banners and start button into a header lambda. It then
 * picks one of three bodies: the scan step while an assembly is open, the packing step once every
 * position is assembled, or otherwise the positions list. The progress panel stays below whichever
 * body is shown.
 */
package store.denco.assembler.feature.assembly

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.component.AssemblyStepper
import store.denco.assembler.ui.component.OrderHeader
import store.denco.assembler.ui.component.PositionCard
import store.denco.assembler.ui.component.ScanHintBanner
import store.denco.assembler.ui.theme.Dimens

/** The opened-order detail: header + banners + scan guard + status line + positions. */
@Composable
fun AssemblyDetail(
    state: AssemblyUiState,
    compactCards: Boolean,
    onToggle: (Int) -> Unit,
    onQtyChange: (Int, Int) -> Unit,
    onStart: () -> Unit,
    onMarkAll: () -> Unit,
    onPrint: () -> Unit,
    onManualConfirm: () -> Unit,
    onSubmitCode: (String) -> Unit,
    onConfirmPacked: () -> Unit,
    onDismissGuard: () -> Unit,
    onResumeStranded: () -> Unit,
    onReleaseStranded: () -> Unit,
    onDismissClaimError: () -> Unit,
    onDismissError: () -> Unit,
    onProblem: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The order header (title + step line + banners + guard + start) rides as
    // lazy-list chrome in the positions list, so it scrolls with the rows.
    val header: @Composable () -> Unit = {
        state.order?.let { order ->
            OrderHeader(
                order = order,
                collected = state.collectedCount,
                total = state.totalCount,
                // Кнопка проблемы — по первой позиции заказа, если она есть.
                onProblem = state.products.firstOrNull()?.databaseId?.let { pid -> { onProblem(pid) } }
            )
        }
        AssemblyStepper(currentStep(state))
        if (state.assembly != null && !state.closed) {
            // The in-progress line and the scan hint further down use the same test: an assembly
            // exists and is not closed.
            Text(
                stringResource(R.string.assembly_in_progress),
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(horizontal = Dimens.SpaceMd)
            )
        }
        // Stranded-claim recovery offer: resume or release the claim.
        state.strandedClaim?.let { stranded ->
            StrandedClaimBanner(
                orderId = stranded.orderId,
                releasing = state.releasing,
                onResume = onResumeStranded,
                onRelease = onReleaseStranded
            )
        }
        if (state.guardVisible) {
            // Relies on guardBanner being non-null whenever guardVisible is true, because the !!
            // throws on null.
            GuardBanner(state.guardBanner!!, onDismissGuard)
        }
        state.claimError?.let { ClaimErrorBanner(it, onDismissClaimError) }
        // The general error row is hidden while the CRPT scan or the
        // ship-rejection flow is active.
        if (state.crptScanFor == null && state.shipRejection == null) {
            // The general error reuses the claim-error banner but dismisses through
            // onDismissError, so the two errors can be cleared separately.
            state.error?.let { ClaimErrorBanner(it, onDismissError) }
        }
        if (state.assembly != null && !state.closed) {
            ScanHintBanner()   // scan guidance
        }
        if (state.assembly == null && !state.guardVisible && state.strandedClaim == null && state.order != null) {
            // The start button appears only when an order is loaded, no assembly exists yet, and
            // neither the guard nor a stranded claim is competing for the same space. claiming is
            // passed through while a claim request is pending.
            StartAssemblyButton(state.claiming, onStart)
        }
    }

    // Column holds the body and the progress panel one above the other.
    Column(modifier = modifier) {
        // weight(1f) gives the body all height the panel does not use, so the panel stays at the
        // bottom in every branch.
        Box(modifier = Modifier.weight(1f)) {
            // Branch order decides the screen. With an open assembly, allAssembled=false and three
            // products, the scan step is shown. Once allAssembled turns true, the second branch
            // applies until packed is set or a print outcome exists, and after that the list
            // returns. With an open assembly and no products, the first branch fails and the list
            // shows its empty row.
            when {
                // Сборка идёт: один общий шаг сканирования по всему заказу.
                state.assembly != null && !state.closed && !state.allAssembled && state.products.isNotEmpty() ->
                    Column {
                        // In this branch and the packing branch, the header sits in a plain Column
                        // above the step instead of inside a lazy list.
                        header()
                        ScanCollectStep(
                            state = state,
                            onManualConfirm = onManualConfirm,
                            onSubmitCode = onSubmitCode,
                            onProblem = onProblem
                        )
                    }
                // Все отмечены — шаг УПАКОВКИ вместо списка позиций…
                state.allAssembled && !state.packed && state.printOutcome == null ->
                    Column {
                        header()
                        PackingStep(
                            onPacked = onConfirmPacked,
                            onProblem = state.products.firstOrNull()?.databaseId?.let { pid -> { onProblem(pid) } }
                        )
                    }
                // …иначе список позиций; заголовок идёт его первым элементом.
                else -> PositionsList(state, compactCards, onToggle, onQtyChange, onProblem, header)
            }
        }
        // The progress panel gets the mark-all and print actions and is drawn in every branch.
        AssemblyProgressPanel(state, onMarkAll, onPrint)
    }
}

/**
 * Shows the header as the first lazy item, so it scrolls away together with the position cards.
 */
@Composable
private fun PositionsList(
    state: AssemblyUiState,
    compactCards: Boolean,
    onToggle: (Int) -> Unit,
    onQtyChange: (Int, Int) -> Unit,
    onProblem: (Int) -> Unit,
    header: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    val products = state.products
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(Dimens.SpaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs)
    ) {
        // The fixed key keeps the header item's identity stable as product rows are added or
        // removed around it.
        item(key = "chrome") { header() }
        if (products.isEmpty()) {
            // The empty-state row is added below the header, so banners and the start button stay
            // visible even when there are no positions.
            item(key = "empty") { Text(stringResource(R.string.no_positions)) }
        }
        // databaseId must be unique across products, because LazyColumn rejects duplicate keys.
        // Each card's checked state comes from membership in assembledIds. A position missing from
        // qtyDone counts as 0 done.
        items(products, key = { it.databaseId }) { p ->
            PositionCard(
                product = p,
                checked = p.databaseId in state.assembledIds,
                onToggle = { onToggle(p.databaseId) },
                modifier = Modifier.padding(horizontal = Dimens.SpaceXs),
                // Interactive only while an assembly is open.
                enabled = state.assembly != null,
                compact = compactCards,
                scannedMarkCount = state.scannedCount(p.databaseId),
                qtyDone = state.qtyDone[p.databaseId] ?: 0,
                onQtyChange = { q -> onQtyChange(p.databaseId, q) },
                onProblem = { onProblem(p.databaseId) }
            )
        }
    }
}

/**
 * Шаг УПАКОВКИ: все позиции разобраны. Подтверждение упаковки и, если есть
 * позиция, кнопка проблемы.
 */
@Composable
internal fun PackingStep(
    onPacked: () -> Unit,
    onProblem: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // The column fills the available space and centers its content both ways, with large spacing
    // between the icon, texts and buttons.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.SpaceLg),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLg, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.tertiary,
            modifier = Modifier.size(Dimens.PhotoThumb)
        )
        Text(
            text = stringResource(R.string.assembly_packing_step_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.assembly_packing_step_detail),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // The confirm button spans the full width at the primary target height, which makes it the
        // main action of this step.
        Button(
            onClick = onPacked,
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.TargetPrimary),
            shape = MaterialTheme.shapes.medium
        ) { Text(stringResource(R.string.assembly_packing_step_action)) }
        // AssemblyDetail passes null here when the product list is empty, so the problem button is
        // then left out entirely.
        if (onProblem != null) {
            TextButton(
                onClick = onProblem,
                modifier = Modifier.heightIn(min = Dimens.TargetMain)
            ) { Text(stringResource(R.string.assembly_problem)) }
        }
    }
}
