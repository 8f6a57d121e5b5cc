/*
 * Builds the sheets and rows for creating a container: summary rows for printer and warehouse,
 * picker sheets for warehouse, printer and client, and the sliding bottom sheet that hosts them.
 * Rows and sheets read WmsContainersViewModel.UiState and send choices back through view-model
 * calls such as setWarehouseDraft, applyWarehouse, setWarehouse, selectPrinter and setNewOwner.
 * Each picker list row goes through PickRow. PickRow latches the tapped row, eases its colour,
 * then runs the pick action, after 160 ms when motion is on. The public TcpSheet gives its content
 * a dismiss lambda that runs tcpSheetClose with onClosed in the sheet's coroutine scope, so
 * content should close through that lambda. The motion flag picks animated or instant transitions
 * throughout.
 */
package store.denco.assembler.feature.wms

import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.unit.Density
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Print
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.platform.LocalDensity
import store.denco.assembler.data.wms.ClientOut
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Default height ratio of the private TcpSheet, read through Tcp.sheetMaxHeightRatio. The public
 * TcpSheet writes the same 0.90 as a literal default.
 */
private const val SHEET_MAX = 0.90f
/**
 * Passed by ClientSheet as maxFraction, so the client picker stops at 70% of the available height
 * instead of 90%.
 */
private const val CLIENT_SHEET_MAX = 0.70f
/**
 * Full scrim opacity. Scrim layers divide their animated value by this, so graphicsLayer alpha
 * runs from 0 to 1. For example, an animated 0.20 gives alpha 0.5.
 */
private const val SCRIM_ALPHA = 0.40f
// 드래그로 시트를 닫는 거리 임계값
private val DRAG_CLOSE = PrimitiveTokens.spacing20

// 플링으로 시트를 닫는 속도 임계값
private val FLING_CLOSE = Tcp.flingClose
/**
 * clientRowContent writes the same 4 as literals, both for its length check and for takeLast.
 */
private const val INN_TAIL = 4                      // trailing INN digits shown

// Sheet motion and sizes, read as Tcp members by the sheets below.
private val Tcp.sheetMaxHeightRatio get() = SHEET_MAX
private val Tcp.scrimAlpha get() = SCRIM_ALPHA
/**
 * Used as durationMillis in the private TcpSheet's tweens, so each slide or fade step there lasts
 * 240 ms.
 */
private val Tcp.duration240 get() = 240
/**
 * Maps to TcpOut, the same easing PickRow uses for its colour ease.
 */
private val Tcp.easeOut get() = TcpOut
private val Tcp.decelerate get() = LinearOutSlowInEasing
private val Tcp.close get() = Icons.Outlined.Close

// ============================================================================
// One printer row.
// ============================================================================

@Composable
fun PrinterRow(state: WmsContainersViewModel.UiState, motion: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // One interaction source feeds both tcpPress and clickable, so the press effect follows the
    // same touches that trigger onClick. The indication is null, so tcpPress supplies the only
    // press feedback.
    val interaction = remember { MutableInteractionSource() }
    // A tap only fires when the row is enabled and the printer list has loaded (state.printers is
    // non-null). The press effect depends only on motion and enabled.
    val bloom = Modifier
        .fillMaxWidth()
        .heightIn(min = PrimitiveTokens.spacing16)
        .tcpPress(interaction, motion = motion && enabled)
        .clickable(interactionSource = interaction, indication = null, enabled = enabled && state.printers != null, role = Role.Button, onClick = onClick)
        .padding(horizontal = PrimitiveTokens.spacing3)
    Row(bloom, horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3), verticalAlignment = Alignment.CenterVertically) {
        // Read once before the branches, so the "none" and normal branches judge the same option.
        val option = state.printer()
        // The null-list check comes first: until printers load, the skeleton shows whatever
        // state.printer() returns.
        when {
            state.printers == null -> {
                // The skeleton box matches PrinterIcon in size and shape (spacing10, Tcp.rIcon),
                // so the row keeps its layout when the data arrives.
                Box(Modifier.size(PrimitiveTokens.spacing10).background(Tcp.spot, Tcp.rIcon)) // skeleton icon
                Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing35), verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing25), horizontalAlignment = Alignment.Start) {
                    TcpSkeleton(Tcp.skelLong, motion)
                    TcpSkeleton(Tcp.skelShort, motion)
                }
            }
            // The list has loaded but no printer resolves. The row shows the "none" texts beside
            // an off-state printer icon and drops the chevron.
            option == null -> {
                PrinterIcon(device = false, on = false)
                Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing25), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(stringResource(R.string.tcp_printer_none), style = tcpText(16, 22, FontWeight.W500, Tcp.ink))
                    Text(stringResource(R.string.tcp_printer_none_sub), style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
                }
            }
            else -> {
                // isDevice picks the phone or print glyph, and online picks the tinted or muted
                // box.
                PrinterIcon(device = option.isDevice, on = option.online)
                // selected=false reaches the FlowRowScope overload as isLast, so the summary row
                // never shows the last-used badge.
                PrinterText(option, selected = false, modifier = Modifier.weight(1f))
                Icon(Icons.Outlined.ChevronRight, null, tint = Tcp.ink3)
            }
        }
    }
}

/**
 * Summary row for the warehouse. It is tinted and titled when state.warehouseName is set, and
 * falls back to a "none" title with a subline otherwise. onClick fires only when the row is
 * enabled and warehouseOptions is non-empty.
 */
@Composable
fun WarehouseRow(
    state: WmsContainersViewModel.UiState,
    motion: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Read once so the icon tint, title and subline all branch on the same value.
    val warehouseName = state.warehouseName
    // Only clickable when there is something to choose from
    val clickable = enabled && state.warehouseOptions.isNotEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing16)
            .tcpPress(interactionSource, motion = motion && enabled)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = clickable,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = PrimitiveTokens.spacing3),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A known warehouse gets the primary container fill and link-tinted icon. A missing one
        // gets the muted spot fill and ink2 icon.
        Box(
            modifier = Modifier
                .size(PrimitiveTokens.spacing10)
                .background(
                    if (warehouseName != null) Tcp.primaryC else Tcp.spot,
                    Tcp.rIcon
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Outlined.Warehouse,
                contentDescription = null,
                modifier = Modifier.size(Tcp.icon),
                tint = if (warehouseName != null) Tcp.link else Tcp.ink2
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = PrimitiveTokens.spacing25),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = if (warehouseName != null) {
                    // The name is substituted into a format string rather than shown bare.
                    stringResource(R.string.tcp_warehouse_row, warehouseName)
                } else {
                    stringResource(R.string.tcp_warehouse_none)
                },
                style = tcpText(
                    size = 16,
                    line = 22,
                    weight = FontWeight.W500,
                    color = Tcp.ink
                )
            )
            // The explanatory subline appears only when no warehouse is set, so a set warehouse
            // gives a single-line row.
            if (warehouseName == null) {
                Text(
                    text = stringResource(R.string.tcp_warehouse_none_sub),
                    style = tcpText(
                        size = 14,
                        line = 20,
                        weight = FontWeight.W400,
                        color = Tcp.ink2,
                        tracking = -0.006
                    )
                )
            }
        }
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = Tcp.ink3
        )
    }
}

/**
 * Free-text warehouse sheet. Each keystroke goes to setWarehouseDraft, and the field shows
 * state.warehouseDraft, so typed text round-trips through the view model. The Change button calls
 * applyWarehouse but does not close the sheet. Only the close icon and Cancel call close.
 */
@Composable
fun WarehouseSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit
) {
    // Named arguments leave maxFraction at its 0.90 default.
    TcpSheet(
        onClosed = onClosed,
        motion = motion,
        haptic = haptic
    ) { close ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing4)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = PrimitiveTokens.spacing5),
                verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing5),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.tcp_warehouse_change),
                        style = tcpText(
                            size = 20,
                            line = 28,
                            weight = FontWeight.W700,
                            color = Tcp.ink,
                            tracking = -0.015
                        )
                    )
                    // Plays the press haptic before starting the animated close.
                    TcpIconButton(
                        icon = Tcp.close,
                        desc = stringResource(R.string.tcp_cd_close),
                        onClick = { haptic(TcpHaptic.Press); close() }
                    )
                }
                // state.location is warehouseCode or an empty string, so a missing code formats as
                // empty text rather than "null".
                Text(
                    text = stringResource(R.string.tcp_warehouse_sheet_sub, state.location),
                    style = tcpText(
                        size = 14,
                        line = 20,
                        weight = FontWeight.W400,
                        color = Tcp.ink2,
                        tracking = -0.006
                    )
                )
            }
            // The field is controlled: it shows only what the view model stores after
            // setWarehouseDraft.
            TcpField(
                value = state.warehouseDraft,
                onChange = { viewModel.setWarehouseDraft(it) },
                modifier = Modifier.padding(horizontal = PrimitiveTokens.spacing5),
                placeholder = stringResource(R.string.tcp_warehouse_ph),
                motion = motion
            )
            // Blank input does not count. "  A1 " trims to "A1" and is valid, while "   " trims to
            // "" and disables Change.
            val valid = state.warehouseDraft.trim().isNotEmpty()

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3)
            ) {
                // Change stays disabled until valid is true.
                TcpButton(
                    label = stringResource(R.string.tcp_btn_change),
                    onClick = { haptic(TcpHaptic.Press); viewModel.applyWarehouse() },
                    modifier = Modifier.weight(1f),
                    enabled = valid,
                    size = BtnSize.Normal
                )
                TcpButton(
                    label = stringResource(R.string.tcp_cancel),
                    onClick = { haptic(TcpHaptic.Press); close() },
                    variant = BtnVariant.Outline,
                    modifier = Modifier.weight(1f),
                    size = BtnSize.Normal
                )
            }
        }
    }
}

// ── Warehouse picker body (TcpSheet: head + scrolling option list +
//    single close action) ────────────────────────────────────────
@Composable
private fun ColumnScope.WarehouseSheetBody(
    state: WmsContainersViewModel.UiState,
    enabled: Boolean,
    onHaptic: (TcpHaptic) -> Unit,
    model: WmsContainersViewModel,
    onClose: () -> Unit,
) {
    // Title and subtitle for the option-list picker. It is laid out as head, scrolling list, then
    // one close action.
    TcpSheetHead(
        stringResource(R.string.tcp_warehouse_sheet_title),
        stringResource(R.string.tcp_warehouse_sheet_sub),
    )
    // weight(1f, fill = false) lets the list shrink to its content, yet scroll when it is taller
    // than the space. The close panel below stays on screen either way.
    Column(
        Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(horizontal = PrimitiveTokens.spacing2),
    ) {
        TcpGroup {
            // A hairline goes between rows but not before the first row.
            state.warehouseOptions.forEachIndexed { i, w ->
                if (i > 0) TcpHairline()
                // The row is selected when its id equals state.warehouseId. The second positional
                // argument, enabled, fills PickRow's motion parameter.
                PickRow(
                    w.id == state.warehouseId,
                    enabled,
                    onHaptic,
                    {
                        // The warehouse is set before onClose, so the choice is stored before the
                        // sheet starts closing.
                        model.setWarehouse(w.id)
                        onClose()
                    },
                ) {
                    Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing25)) {
                        Text(w.name, style = tcpText(16, 22, FontWeight.W500, Tcp.ink))
                        Text(w.code, style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
                    }
                }
            }
        }
    }
    // The only way out besides the scrim. TcpSec gets the same close callback as a pick.
    TcpPanel { TcpSec(stringResource(R.string.action_close), onClose, enabled, onHaptic) }
}

// Device or printer icon on a box tinted by whether it is on.
@Composable
private fun PrinterIcon(device: Boolean, on: Boolean) = Box(
    Modifier
        .size(PrimitiveTokens.spacing10)
        .background(if (on) Tcp.primaryC else Tcp.spot, Tcp.rIcon),
    Alignment.Center
) { Icon(if (device) Icons.Outlined.PhoneAndroid else Icons.Outlined.Print, null, Modifier.size(Tcp.icon), if (on) Tcp.link else Tcp.ink2) }

// A printer's title row followed by its status line.
@Composable
private fun PrinterText(option: PrinterOption, selected: Boolean, modifier: Modifier = Modifier) = Column(
    modifier = modifier.padding(horizontal = 0.dp, vertical = PrimitiveTokens.spacing25),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // FlowRow lets the name, IP and last-used badge wrap onto a new line on narrow widths. The
    // call resolves to the FlowRowScope overload, where selected arrives as isLast.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing2),
        itemVerticalAlignment = Alignment.CenterVertically
    ) { this.PrinterText(option, selected) }
    // Status line: a dot, a coloured status word, then roll information.
    Row(
        modifier = Modifier.padding(top = PrimitiveTokens.spacing05),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot reflects online only, whatever the device flag.
        TcpDot(option.online)
        Spacer(Modifier.width(PrimitiveTokens.spacing15))
        // The status word and the roll text share one annotated string. Only the status word gets
        // the coloured W600 span.
        Text(
            text = buildAnnotatedString {
                withStyle(
                    SpanStyle(color = if (option.online) Tcp.done else Tcp.problem, fontWeight = FontWeight.W600)
                ) {
                    append(
                        stringResource(
                            when {
                                // isDevice is tested first, so a device row always shows the by-IP
                                // wording. Its colour still follows online.
                                option.isDevice -> R.string.tcp_printer_by_ip
                                option.online -> R.string.tcp_printer_online
                                else -> R.string.tcp_printer_offline
                            }
                        )
                    )
                }
                // A device shows the no-roll text. A printer with a roll formats sizeTitle(roll)
                // into the roll string. Otherwise an empty string is appended, and the line shows
                // only the status word.
                append(
                    when {
                        option.isDevice -> stringResource(R.string.tcp_printer_no_roll)
                        option.roll != null -> stringResource(R.string.tcp_printer_roll, sizeTitle(option.roll))
                        else -> ""
                    }
                )
            },
            style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006)
        )
    }
}

// Printer name with its IP in a muted style, plus a badge when it is the last used printer.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PrinterText(option: PrinterOption, isLast: Boolean) {
    // The IP is appended after two spaces in a muted W400 span, and only when it is non-null. With
    // ip = null the text is the name alone.
    Text(
        text = buildAnnotatedString {
            append(option.name)
            if (option.ip != null) {
                withStyle(SpanStyle(color = Tcp.ink2, fontWeight = FontWeight.W400)) {
                    append("  ${option.ip}")
                }
            }
        },
        style = tcpText(16, 22, FontWeight.W500, Tcp.ink),
    )
    // The pill badge appears only when isLast is true. In PrinterSheet that means this option is
    // state.lastPrinterId.
    if (isLast) {
        Box(
            modifier = Modifier
                .heightIn(min = PrimitiveTokens.spacing7)
                .background(Tcp.spot, Tcp.pill)
                .padding(horizontal = PrimitiveTokens.spacing25),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.tcp_printer_last),
                style = tcpText(14, 20, FontWeight.W600, Tcp.ink, -0.006),
            )
        }
    }
}

/**
 * Printer picker driven by UiState. A null state.printers is treated as an empty list, so the
 * sheet shows only the head, the optional foot and the close panel. Picking a row calls
 * selectPrinter and then closes.
 */
@Composable
fun PrinterSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit,
) {
    // Positional arguments fill onClosed, motion and haptic, and leave maxFraction at 0.90.
    TcpSheet(onClosed, motion, haptic) { close ->
        TcpSheetHead(
            stringResource(R.string.tcp_printer_sheet_title),
            stringResource(R.string.tcp_printer_sheet_sub),
        )
        // The list takes only the height it needs, scrolls past the sheet limit, and leaves room
        // for the panel below.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PrimitiveTokens.spacing2),
        ) {
            TcpGroup {
                (state.printers ?: emptyList()).forEachIndexed { i, option ->
                    if (i > 0) TcpHairline()
                    // Compared against state.printerId, which drives the radio mark. lastPrinterId
                    // separately drives the badge.
                    val selected = option.id == state.printerId
                    // The pick lambda is remembered on viewModel, option and close, so PickRow
                    // gets the same instance across recompositions until one of them changes.
                    PickRow(
                        selected,
                        motion,
                        haptic,
                        remember(viewModel, option, close) {
                            {
                                // Selection is sent first, then the sheet starts closing. With
                                // motion on, PickRow has already waited 160 ms by this point.
                                viewModel.selectPrinter(option.id)
                                close()
                            }
                        },
                    ) {
                        PrinterIcon(option.isDevice, option.online)
                        // Here the second argument is the last-used test, not the selection test.
                        // A row can be selected without the badge, and the reverse.
                        PrinterText(option, option.id == state.lastPrinterId, Modifier.weight(1f))
                    }
                }
            }
            // The foot note appears only when a warehouse code exists, and it scrolls with the
            // list.
            state.warehouseCode?.let { code ->
                Text(
                    text = stringResource(R.string.tcp_printer_sheet_foot, code),
                    style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006),
                    modifier = Modifier.padding(
                        horizontal = PrimitiveTokens.spacing3,
                        vertical = PrimitiveTokens.spacing2,
                    ),
                )
            }
        }
        // The close action sits in the fixed panel outside the scrolling column.
        TcpPanel { printerSheetPanel(close, motion, haptic) }
    }
}

/**
 * Overload over a plain WmsPrinter list. Picking only calls onSelect with the printer id and
 * leaves closing to the caller. An empty list shows ContainerEmpty instead of rows.
 */
@Composable
fun PrinterSheet(
    printers: List<WmsPrinter>,
    activePrinterId: String?,
    onSelect: (String) -> Unit,
    onClosed: () -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
) {
    TcpSheet(onClosed, motion, haptic) { close ->
        if (printers.isEmpty()) {
            ContainerEmpty(
                title = stringResource(R.string.wms_print_empty),
                motion = motion,
            )
        } else {
            // Dividers go after every row except the last. For three printers, dividers follow
            // indexes 0 and 1.
            printers.forEachIndexed { index, printer ->
                val selected = printer.printerId == activePrinterId
                // Selected when printerId equals activePrinterId. A null active id selects no row.
                PickRow(
                    selected = selected,
                    motion = motion,
                    haptic = haptic,
                    onPick = { onSelect(printer.printerId) },
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = printer.deviceName,
                            color = Tcp.ink,
                        )
                        // A long address is cut to one line with an ellipsis, so every row keeps
                        // the same height.
                        Text(
                            text = printer.address,
                            color = Tcp.ink3,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                if (index < printers.lastIndex) {
                    HorizontalDivider(color = Tcp.hair)
                }
            }
        }
        TcpPanel {
            // Closes through the sheet's own dismiss, so the exit animation runs.
            TcpSec(stringResource(R.string.action_close), close, motion, haptic)
        }
    }
}

// A printer/client picker row: the caller's content, then a trailing radio glyph.
// The chosen row takes the primary container colour; motion gates the colour ease.
@Composable
private fun PickRow(
    selected: Boolean,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onPick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // Scope for the delayed pick. The launched job belongs to this row's composition.
    val scope = rememberCoroutineScope()
    // Set on pick: shows the row as chosen and disables further taps.
    var pressedLatched by remember { mutableStateOf(false) }
    // The row fills with the primary container colour as soon as it is tapped, even before the
    // caller updates selected. This gives immediate feedback.
    val container = animateColorAsState(
        targetValue = if (selected || pressedLatched) Tcp.primaryC else Tcp.surface,
        animationSpec = if (motion) {
            // Same 160 ms as the delay before onPick, so the colour ease finishes before the pick
            // runs.
            tween(durationMillis = 160, easing = TcpOut)
        } else {
            snap()
        },
        label = "pick",
    )
    val interaction = remember { MutableInteractionSource() }
    // The clickable is disabled once pressedLatched is set. A second tap during the delay cannot
    // run onPick twice. The latch is remembered without keys, so it stays set while this row
    // remains in composition.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing16)
            .background(container.value)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = !pressedLatched,
                role = Role.RadioButton,
                onClick = {
                    haptic(TcpHaptic.Confirm)
                    pressedLatched = true
                    scope.launch {
                        // With motion, the pick waits for the colour ease. Without motion, snap()
                        // has already applied the colour and onPick runs on the next dispatch.
                        if (motion) {
                            delay(160)
                        }
                        // Runs in the row's coroutine scope. If the row leaves composition during
                        // the delay, the scope is cancelled and onPick does not run.
                        onPick()
                    }
                },
            )
            .padding(horizontal = PrimitiveTokens.spacing3),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Caller content comes first. It usually takes weight(1f), which pushes the radio glyph to
        // the trailing edge.
        content()
        // Radio glyph: a filled primary circle with a white check when chosen or latched,
        // otherwise an ink3 outline ring.
        Box(
            modifier = Modifier
                .size(PrimitiveTokens.spacing6)
                .then(
                    if (selected || pressedLatched) {
                        Modifier.background(Tcp.primary, CircleShape)
                    } else {
                        Modifier.border(PrimitiveTokens.spacing05, Tcp.ink3, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected || pressedLatched) {
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.size(PrimitiveTokens.spacing4),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Client picker: a search field over a list filtered by name. Picking a client sets it as the new
 * owner and closes the sheet.
 */
@Composable
fun ClientSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit,
) {
    // Search text survives configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // Passes CLIENT_SHEET_MAX, so this sheet stops at 70% of the height.
    TcpSheet(onClosed, motion, haptic, maxFraction = CLIENT_SHEET_MAX) { close ->
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The list shrinks to its content and scrolls when taller. The search field above stays
        // fixed.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
        // The filter is case-insensitive substring matching. An empty query keeps every client,
        // since any name contains "". "ac" matches "Acme" and "Pac". Selection compares companyId
        // with state.newOwnerCompanyId.
        state.clients
            .filter { it.name.contains(query, ignoreCase = true) }
            .forEach { client ->
                PickRow(
                    selected = client.companyId == state.newOwnerCompanyId,
                    motion = motion,
                    haptic = haptic,
                    onPick = {
                        viewModel.setNewOwner(client.companyId)
                        close()
                    },
                ) {
                    // weight(1f) makes the name take the row's free width ahead of PickRow's radio
                    // glyph.
                    Text(
                        text = client.name,
                        color = Tcp.ink,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun clientRowContent(
    out: ClientOut,
    rowScope: RowScope,
) {
    // Takes RowScope as a parameter rather than as a receiver, so weight is reached through
    // with(rowScope).
    Column(
        with(rowScope) { Modifier.weight(1f) }.padding(vertical = PrimitiveTokens.spacing25),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The name line always shows. The INN line below is optional.
        Text(
            text = out.name,
            style = tcpText(16, 22, FontWeight.W500, Tcp.ink),
        )
        // Only the last four digits of the INN are shown, and only when there are at least four.
        val inn = out.inn?.takeIf { it.length >= 4 }
        // For inn "7701234567" the line shows "4567". For "123", or a null inn, no second line is
        // drawn.
        if (inn != null) {
            Text(
                text = stringResource(R.string.tcp_client_inn, inn.takeLast(4)),
                style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006),
            )
        }
    }
}

/**
 * Sets the owner before calling onPicked. A caller that closes the sheet there will find the owner
 * already stored.
 */
private fun onClientPicked(
    model: WmsContainersViewModel,
    out: ClientOut,
    onPicked: () -> Unit,
) {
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
    // with(columnScope) puts the list in the sheet's column scope, which it takes as a parameter
    // rather than as a receiver.
    with(columnScope) {
        clients.forEachIndexed { index, out ->
            if (index > 0) TcpHairline()
            val selected = state.newOwnerCompanyId == out.companyId
            // The remembered lambda keeps one identity per client across recompositions and is
            // rebuilt only when model, out or onPicked changes.
            val onClick = remember(model, out, onPicked) { { onClientPicked(model, out, onPicked) } }
            PickRow(selected, motion, haptic, onClick) {
                // this is PickRow's RowScope, passed on so the row content can use weight.
                clientRowContent(out, this)
            }
        }
    }
}

/**
 * Public sliding sheet. It fills the screen, reads the height limit from BoxWithConstraints, and
 * delegates to tcpSheetContent. content receives the dismiss lambda. maxFraction caps the sheet at
 * that share of the maximum height.
 */
@Composable
fun TcpSheet(
    onClosed: () -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    modifier: Modifier = Modifier,
    maxFraction: Float = 0.90f,
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    // Remembered here so open and close animations run in one scope tied to the sheet's time in
    // composition.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // fillMaxSize gives the scrim the whole area, and gives tcpSheetContent a bounded maxHeight to
    // measure.
    BoxWithConstraints(modifier.fillMaxSize()) {
        tcpSheetContent(density, haptic, motion, scope, onClosed, maxFraction, content, this)
    }
}

/**
 * Source-retained annotation: it has no effect at run time.
 */
@GuideEntry(
    id = "bs.sheet.generate",
    kind = "bottom-sheet-generate",
    screen = "wms/OutboundSelectScreen",
    desc = "공개구/단위 Tcp 시트",
)
/**
 * Variant driven by an expanded flag and onStateChange, with a labelled root, a drag handle and
 * shadow. When expanded is false it reports false through onStateChange on entry instead of
 * animating in.
 */
@Composable
private fun TcpSheet(
    label: String,
    expanded: Boolean,
    onStateChange: (Boolean) -> Unit,
    onClosed: () -> Unit,
    heightFraction: Float = Tcp.sheetMaxHeightRatio,
    content: @Composable ColumnScope.(onClose: () -> Unit) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .semantics { contentDescription = label },
    ) {
        // Pixel height of the available space. It is both the off-screen start offset and the end
        // offset of a close slide.
        val maxHeightPx = with(density) { maxHeight.toPx() }
        // When expanded, the sheet starts pushed down by the full height and slides up. Otherwise
        // it starts at rest.
        val sheetOffset = remember { Animatable(if (expanded) maxHeightPx else 0f) }
        // Starts transparent when expanded so it can fade in. Otherwise it starts at 0.4, which
        // the layer maps to alpha 1.
        val scrimAlpha = remember { Animatable(if (expanded) 0f else 0.4f) }

        // Keyed on Unit, so it runs once on entry. A later change to expanded does not restart it.
        LaunchedEffect(Unit) {
            if (expanded) {
                // animateTo suspends, so the sheet finishes its 240 ms slide before the scrim
                // starts its 240 ms fade.
                sheetOffset.animateTo(0f, tween(Tcp.duration240, easing = Tcp.decelerate))
                scrimAlpha.animateTo(Tcp.scrimAlpha, tween(Tcp.duration240, easing = Tcp.easeOut))
            } else {
                onStateChange(false)
            }
        }

        // The scrim fades out, then the sheet slides down if expanded, then onClosed runs. Each
        // step waits for the previous one, so onClosed comes about 480 ms after the tap with
        // expanded true.
        val close: () -> Unit = {
            scope.launch {
                scrimAlpha.animateTo(0f, tween(Tcp.duration240, easing = Tcp.easeOut))
                if (expanded) sheetOffset.animateTo(maxHeightPx, tween(Tcp.duration240, easing = Tcp.easeOut))
                onClosed()
            }
        }

        val scrimInteraction = remember { MutableInteractionSource() }
        // The scrim is drawn under the sheet. Tapping anywhere outside the sheet runs close.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = scrimAlpha.value / 0.4f }
                .background(Tcp.scrim)
                .clickable(interactionSource = scrimInteraction, indication = null, onClick = close),
        )

        // 시트 드래그 핸들
        val dragState = rememberDraggableState { dy -> scope.launch { sheetOffset.snapTo((sheetOffset.value + dy).coerceAtLeast(0f)) } }
        // DRAG_CLOSE in pixels. Dragging the sheet further down than this closes it on release.
        val dragCloseThreshold = with(density) { DRAG_CLOSE.toPx() }
        // FLING_CLOSE in pixels per second, compared with the vertical release velocity.
        val flingCloseVelocity = with(density) { FLING_CLOSE.toPx() }

        val sheetInteraction = remember { MutableInteractionSource() }
        // The empty clickable consumes taps on the sheet body, so they do not reach the scrim
        // behind and close it.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = maxHeight * heightFraction)
                .offset { IntOffset(0, sheetOffset.value.roundToInt()) }
                .shadow(PrimitiveTokens.spacing4, Tcp.rSheet)
                .background(Tcp.canvas, Tcp.rSheet)
                .clickable(interactionSource = sheetInteraction, indication = null, onClick = {}),
        ) {
            // Only this strip at the top reacts to drags. Content below keeps its own gestures and
            // scrolling. Each drag delta is added to the offset and clamped at 0, so the sheet
            // cannot rise above its resting place.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(PrimitiveTokens.spacing5)
                    .draggable(
                        state = dragState,
                        orientation = Orientation.Vertical,
                        onDragStopped = { vy ->
                            when {
                                // A downward fling faster than the limit, or a drag past the
                                // distance threshold, closes the sheet. Velocity is positive
                                // downward.
                                vy > flingCloseVelocity || sheetOffset.value > dragCloseThreshold -> close()
                                // A short or slow drag on an expanded sheet eases it back to rest
                                // with the same slide as opening.
                                expanded -> sheetOffset.animateTo(0f, tween(Tcp.duration240, easing = Tcp.decelerate))
                                else -> onStateChange(false)
                            }
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Visual grip bar centred in the drag strip.
                Box(
                    Modifier
                        .size(PrimitiveTokens.spacing8, PrimitiveTokens.spacing1)
                        .background(Tcp.hair, RoundedCornerShape(PrimitiveTokens.spacing05)),
                )
            }
            // Content receives the same close that the scrim and the drag release use.
            content(close)
        }
    }
}

/**
 * Sheet header: a title, plus a smaller subline only when sub is non-null. It is padded to line up
 * with the sheets' spacing5 inset.
 */
@Composable
fun TcpSheetHead(title: String, sub: String?) {
    Column(
        Modifier.fillMaxWidth()
            .padding(
                start = PrimitiveTokens.spacing5,
                top = PrimitiveTokens.spacing1,
                end = PrimitiveTokens.spacing5,
                bottom = PrimitiveTokens.spacing3,
            )
    ) {
        Text(title, style = tcpText(22, 28, FontWeight.W600, Tcp.ink, -0.014))
        sub?.let {
            Text(
                it, style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006),
                modifier = Modifier.padding(top = PrimitiveTokens.spacing1),
            )
        }
    }
}

// ============================================================================
// Pieces the sheets above name.
// ============================================================================

/** Documents a sheet for the design guide; read by no code. */
@Retention(AnnotationRetention.SOURCE)
annotation class GuideEntry(val id: String, val kind: String, val screen: String, val desc: String)

/** The warehouse sheet names the current warehouse code as its location. */
private val WmsContainersViewModel.UiState.location: String get() = warehouseCode.orEmpty()

/**
 * The sheet itself inside its [BoxWithConstraintsScope]: a scrim that closes it on tap and the
 * sheet column at the bottom, at most [maxFraction] of the height. It slides in through
 * [tcpSheetOpen] and out through [tcpSheetClose]; [content] gets that same dismiss.
 */
@Composable
private fun tcpSheetContent(
    density: Density,
    haptic: (TcpHaptic) -> Unit,
    motion: Boolean,
    scope: CoroutineScope,
    onClosed: () -> Unit,
    maxFraction: Float,
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
    box: BoxWithConstraintsScope,
) = with(box) {
    /**
     * Full height in pixels. It is the start offset of an animated open and is passed to
     * tcpSheetClose.
     */
    val full = with(density) { maxHeight.toPx() }
    /**
     * With motion, the sheet starts off-screen below and tcpSheetOpen brings it in. Without
     * motion, it starts at rest.
     */
    val offset = remember { Animatable(if (motion) full else 0f) }
    /**
     * Opposite of the offset: without motion, the scrim begins at full opacity.
     */
    val scrim = remember { Animatable(if (motion) 0f else SCRIM_ALPHA) }
    /**
     * Runs once on entry. Recomposition does not replay the open.
     */
    LaunchedEffect(Unit) { tcpSheetOpen(scope, haptic, motion, offset, scrim) }
    /**
     * Each call launches a new close in the sheet scope. The same lambda serves the scrim tap and
     * content.
     */
    val dismiss: () -> Unit = { scope.launch { tcpSheetClose(scope, motion, offset, full, onClosed, scrim) } }
    /**
     * Scrim under the sheet. The alpha division maps SCRIM_ALPHA to full layer opacity, and any
     * tap on it dismisses.
     */
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = scrim.value / SCRIM_ALPHA }
            .background(Tcp.scrim)
            .clickable(remember { MutableInteractionSource() }, null, onClick = dismiss),
    )
    /**
     * Sheet column pinned to the bottom and moved down by the animated offset. The empty clickable
     * stops taps on the sheet from reaching the scrim.
     */
    Column(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .heightIn(max = maxHeight * maxFraction)
            .offset { IntOffset(0, offset.value.roundToInt()) }
            .background(Tcp.canvas, Tcp.rSheet)
            .clickable(remember { MutableInteractionSource() }, null) {},
    ) {
        // Content lays out in ColumnScope, so callers can use weight on a scrolling middle
        // section.
        content(dismiss)
    }
}

/** The printer sheet's fixed panel: the close action. */
@Composable
private fun printerSheetPanel(close: () -> Unit, motion: Boolean, haptic: (TcpHaptic) -> Unit) =
    TcpSec(stringResource(R.string.action_close), close, motion, haptic)

/** A printer as the station list names it. */
data class WmsPrinter(val printerId: String, val deviceName: String, val address: String)

/** The empty state of a sheet list: a muted line. */
@Composable
fun ContainerEmpty(title: String, motion: Boolean) {
    // Plain padded text in the muted colour.
    Text(
        title,
        style = tcpText(16, 22, FontWeight.W400, Tcp.ink2),
        modifier = Modifier.padding(PrimitiveTokens.spacing4),
    )
}

/** Button sizes. */
enum class BtnSize { Normal }

/** Button looks: filled primary, or outlined. */
enum class BtnVariant { Filled, Outline }

/** A pill button of the sheets. */
@Composable
fun TcpButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: BtnSize = BtnSize.Normal,
    variant: BtnVariant = BtnVariant.Filled,
) {
    // Filled buttons get a background that turns muted when disabled. Outline buttons draw a
    // link-coloured border whatever enabled is.
    val filled = variant == BtnVariant.Filled
    // clip comes before the fill and clickable, so both the fill and the press ripple follow the
    // pill shape.
    Box(
        modifier
            .heightIn(min = PrimitiveTokens.spacing12)
            .clip(Tcp.pill)
            .then(if (filled) Modifier.background(if (enabled) Tcp.primary else Tcp.spot) else Modifier.border(PrimitiveTokens.spacingPx, Tcp.link, Tcp.pill))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White label on the filled look, link colour on the outline look.
        Text(label, style = tcpText(16, 22, FontWeight.W600, if (filled) Color.White else Tcp.link))
    }
}

/** A round icon button of the sheets. */
@Composable
fun TcpIconButton(icon: ImageVector, desc: String, onClick: () -> Unit) {
    // The circular clip keeps the fill and ripple round. The content description labels the only
    // content, the icon.
    Box(
        Modifier
            .size(PrimitiveTokens.spacing10)
            .clip(CircleShape)
            .background(Tcp.spot)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, Modifier.size(Tcp.icon), tint = Tcp.ink2)
    }
}

/** A one-line text field of the sheets. */
@Composable
fun TcpField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    motion: Boolean = true,
) {
    // A single-line outlined field that fills the width. The placeholder is wrapped in a
    // composable lambda only when given, and null shows none.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = placeholder?.let { { Text(it) } },
    )
}
