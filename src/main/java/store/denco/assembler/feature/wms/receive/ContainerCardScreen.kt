/*
 * Shows a handling-unit card. A code passed in, or one scanned on the screen, goes to
 * ContainerCardViewModel.load, and the screen draws whatever state the view model exposes.
 * ContainerCardScreen picks one of four views from that state: loading, an error with retry, the
 * card, or a scan prompt. CardBody lays the card out as a header, a location tree, an optional
 * receipt, the box, child and item sections, an overdue warning and an unpack button. cardTree and
 * cardPath build the same chain (place, enclosing units, the unit itself, then the matched box),
 * one as indented rows and the other as a single accessibility string, so a change to how the
 * chain is built must be made in both.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.wms.HandlingUnitCardOut
import store.denco.assembler.data.wms.HuShortOut
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.AssemblerTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Карточка контейнера: где лежит, что внутри. */
@Composable
fun ContainerCardScreen(
    code: String?,
    onClose: () -> Unit,
    onUnpack: ((receiptId: String, boxCode: String?) -> Unit)? = null,
    viewModel: ContainerCardViewModel = hiltViewModel(),
) {
    // card is read into a local once so the when below can smart-cast it. Collection follows the
    // lifecycle, so updates pause while the screen is not started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val card = state.card
    // Set only by the overflow menu item and kept across configuration changes. It expands the
    // manual entry field of CollapsibleScanInput.
    var showManual by rememberSaveable { mutableStateOf(false) }

    // Keyed on code, so a new code from the caller starts a fresh load. A null or blank code loads
    // nothing, and the screen waits for a scan.
    LaunchedEffect(code) { if (!code.isNullOrBlank()) viewModel.load(code) }

    AssemblerTheme {
        ScreenScaffold(
            title = stringResource(R.string.rcv_where_is),
            onBack = onClose,
            menuItems = listOf(stringResource(R.string.more_manual) to { showManual = true }),
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(Color.White)
                    .padding(Dimens.SpaceSm)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            ) {
                // Disabled while loading, so no scan can be submitted from here during a load.
                // Each submitted value goes to the same load used for the navigation code.
                CollapsibleScanInput(
                    label = stringResource(R.string.rcv_card_scan_label),
                    enabled = !state.loading,
                    submitLabel = "→",
                    expanded = showManual,
                    onScan = viewModel::load,
                )
                // Branch order matters. Loading hides both an error and any card loaded earlier,
                // and an error hides the card, so CardBody shows only for a finished, error-free
                // state.
                when {
                    state.loading -> Text(
                        text = stringResource(R.string.rcv_loading),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    state.error != null -> {
                        Text(
                            text = state.error!!,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                        // Retry appears only when state carries a lastCode, and it reloads exactly
                        // that code.
                        state.lastCode?.let { last ->
                            TextButton(onClick = { viewModel.load(last) }) {
                                Text(stringResource(R.string.scan_retry))
                            }
                        }
                    }
                    card != null -> CardBody(
                        card = card,
                        items = state.items,
                        onUnpack = onUnpack,
                    )
                    else -> Text(
                        text = stringResource(R.string.rcv_card_scan_prompt),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 29.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun CardBody(
    card: HandlingUnitCardOut,
    items: List<PlaceContentItemDto>,
    onUnpack: ((receiptId: String, boxCode: String?) -> Unit)?,
) {
    val unit = card.unit
    val ctx = LocalContext.current
    // When matchedBoxCode is set, the card is shown as that box. The header, subtitle, box
    // sections, item list and unpack button all branch on it.
    val box = card.matchedBoxCode

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxxs)) {
        Text(
            text = box?.let { stringResource(R.string.rcv_box_label, it.codeTail()) }
                ?: huLabel(ctx, unit.huType, unit.code),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 29.sp,
        )
        // An empty owner string becomes null below, so the subtitle gets no dangling separator.
        // Example: no box, unit code X and owners A and B give "X · A, B"; with no owners the
        // subtitle is just "X".
        val owner = card.ownerNames.joinToString(", ")
        Text(
            text = listOfNotNull(box ?: unit.code, owner.ifEmpty { null }).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // The tree is flattened into one string and set as the merged content description, so a screen
    // reader announces the whole location once. For the same reason the row icons pass null
    // descriptions.
    val path = cardPath(ctx, card)
    Surface(
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) { contentDescription = path },
        shape = RoundedCornerShape(Dimens.RadiusSm),
        color = WarehouseTokens.stockGround,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        ) {
            // The list index serves as depth, so each node is indented one SpaceMd step deeper
            // than the one before it. This relies on cardTree returning nodes outermost first.
            cardTree(ctx, card).forEachIndexed { depth, (kind, label) ->
                Row(
                    modifier = Modifier.padding(start = Dimens.SpaceMd * depth),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(kind.icon, contentDescription = null, modifier = Modifier.size(Dimens.RcvIcon))
                    Text(text = label, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }

    card.receipt?.let { receipt ->
        Text(
            text = stringResource(R.string.rcv_card_receipt, receiptTitle(ctx, receipt).inText),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // The full supplier box list shows only in the unit view. The heading count is the number of
    // box rows.
    if (box == null && card.supplierBoxes.isNotEmpty()) {
        SectionLabel(stringResource(R.string.rcv_card_boxes, card.supplierBoxes.size))
        card.supplierBoxes.forEach { row ->
            ContentRow(label = boxRowLabel(row.boxCode, row.damaged), value = "${row.qty} шт")
        }
    }

    if (box != null) {
        // In the box view only the box's own row is shown, found by comparing the last DIGITS_TAIL
        // characters. Example: box "0071234" matches the first supplier box whose code ends in
        // "1234". A box code shorter than DIGITS_TAIL is compared whole.
        card.supplierBoxes.firstOrNull { it.boxCode.endsWith(box.takeLast(DIGITS_TAIL)) }?.let { own ->
            ContentRow(label = boxRowLabel(own.boxCode, own.damaged), value = "${own.qty} шт")
        }
    }

    if (card.children.isNotEmpty()) {
        SectionLabel(stringResource(R.string.rcv_card_on_pallet, card.children.size))
        card.children.forEach { child ->
            ContentRow(label = huLabel(ctx, child.huType, child.code), value = "${child.qty} шт")
        }
    }

    if (box == null && items.isNotEmpty()) {
        // total sums qtyOnHand over all items and is passed with the item count as format
        // arguments, while the plural form is chosen by the item count. Example: three items
        // holding 2, 5 and 1 give a total of 8 and select the form for 3.
        val total = items.sumOf { it.qtyOnHand }
        SectionLabel(ruPluralStringResource(R.plurals.rcv_card_inside, items.size, total, items.size))
        items.forEach { item ->
            ContentRow(label = "${item.skuCode} · ${item.productName}", value = "${item.qtyOnHand}")
        }
    }

    if (unit.isOverdue) {
        Text(
            text = stringResource(R.string.rcv_card_overdue),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.error,
        )
    }

    // Unpack needs all of the following: a caller callback, a linked receipt, the unit view, a
    // type other than PALLET and a positive total quantity. The unit's barcode is passed as the
    // box code argument.
    val receiptId = card.receipt?.id
    if (onUnpack != null && receiptId != null && box == null &&
        !unit.huType.equals("PALLET", ignoreCase = true) && unit.qtyTotal > 0
    ) {
        OutlinedButton(
            onClick = { onUnpack(receiptId, unit.barcode) },
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetSecondary),
        ) { Text(stringResource(R.string.app_unpack_container)) }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ContentRow(label: String, value: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.RadiusSm),
        border = BorderStroke(Dimens.RcvHairline, WarehouseTokens.stockBorder),
    ) {
        Row(
            modifier = Modifier.padding(Dimens.SpaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the label all the width the value leaves free, so long product
            // names wrap while the quantity stays whole on the right. Top alignment keeps the
            // value beside the label's first line.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun boxRowLabel(boxCode: String, damaged: Boolean): String {
    val base = stringResource(R.string.rcv_box_label, boxCode.codeTail())
    return if (damaged) stringResource(R.string.rcv_card_box_damaged, base) else base
}

/** Цепочка «место → паллета/контейнеры → коробка» для дерева в карточке. */
fun cardTree(context: Context, card: HandlingUnitCardOut): List<Pair<TreeKind, String>> {
    // The location is always the first node and falls back to the no-place string. The result
    // therefore always holds at least the place and the unit itself.
    val place = TreeKind.PLACE to (card.locationCode?.let { placeLong(context, it) }
        ?: context.getString(R.string.rcv_no_place))
    // The unit in the same short form as the path elements, so it can be appended to the path.
    val self = HuShortOut(card.unit.id, card.unit.code, card.unit.huType)
    // Сама единица добавляется в конец пути, если путь ею ещё не заканчивается
    val chain = if (card.path.lastOrNull()?.id == card.unit.id) card.path else card.path + self
    // isPalletHu decides the icon from type and code, and any other unit counts as a container.
    // Example: path [pallet P1] and unit C2 give PLACE, PALLET P1, CONTAINER C2, then BOX if a box
    // matched.
    val nodes = chain.map { hu ->
        (if (isPalletHu(hu.huType, hu.code)) TreeKind.PALLET else TreeKind.CONTAINER) to
            huLabel(context, hu.huType, hu.code)
    }
    val boxNode = card.matchedBoxCode?.let {
        TreeKind.BOX to context.getString(R.string.rcv_box_label, it.codeTail())
    }
    // Nodes run outermost to innermost, which CardBody's indentation depends on.
    return listOf(place) + nodes + listOfNotNull(boxNode)
}

/** Короткий путь одной строкой для описания доступности. */
fun cardPath(context: Context, card: HandlingUnitCardOut): String {
    // This uses placeShort where cardTree uses placeLong, so the spoken place can differ from the
    // one shown in the tree.
    val place = card.locationCode?.let { placeShort(context, it) }
        ?: context.getString(R.string.rcv_no_place)
    // As in cardTree, the unit is appended when the path does not already end with it.
    val units = if (card.path.lastOrNull()?.id == card.unit.id) card.path
        else card.path + HuShortOut(card.unit.id, card.unit.code, card.unit.huType)
    val chain = units.map { huLabel(context, it.huType, it.code) }
    val boxLabel = card.matchedBoxCode?.let { context.getString(R.string.rcv_box_label, it.codeTail()) }
    // Example: place A, pallet P1, container C2 and no box give "A › P1 › C2", with each part in
    // its label form.
    return (listOf(place) + chain + listOfNotNull(boxLabel)).joinToString(" › ")
}

/**
 * Length of the code suffix used to match a box code to a supplier box row.
 */
private const val DIGITS_TAIL = 4
