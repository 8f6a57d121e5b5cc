/*
 * Shows the over-scan reconciliation as a full-screen dialog. The dialog's body is picked by the
 * stage of the OverScan it is given, and each stage is drawn by a private composable built from
 * the small shared pieces at the bottom. This UI keeps no state of its own. Every value comes from
 * the OverScan argument, and every tap or dismiss calls a ReceiveWorkViewModel method. A stage
 * change therefore appears only once the caller passes in a new OverScan.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Over-scan reconciliation as a full-screen Dialog: the 3-stage flow layered
 * over the scan screen. ASK → PAD (in-app qty pad) → SENT.
 *
 * [title] names the head in the ASK stage; without it the receiving title is shown.
 * Dismiss requests are routed to `overBack`.
 */
@Composable
fun OverScanDialog(
    o: OverScan,
    title: String?,
    vm: ReceiveWorkViewModel,
) {
    // A back press or other dismiss request calls overBack instead of closing anything here, so
    // the dialog stays up for as long as the caller keeps composing it. remember(vm) keeps one
    // lambda instance across recompositions while vm stays the same.
    Dialog(
        onDismissRequest = remember(vm) { { vm.overBack() } },
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        // Because usePlatformDefaultWidth is false, fillMaxSize spans the whole window rather than
        // the platform dialog width. The opaque white surface then fully covers the scan screen
        // underneath.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.White,
        ) {
            // The head row and divider keep their natural height, and the body below takes the
            // rest. The head therefore stays in place while only the body scrolls.
            Column {
                // Head — inventory glyph + stage title.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = Dimens.targetMin)
                            .background(WarehouseTokens.stockGround)
                            .padding(horizontal = Dimens.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Inventory2,
                        contentDescription = null,
                        tint = WarehouseTokens.stockInk,
                    )
                    Text(
                        text =
                            when (o.stage) {
                                // A non-null title is formatted into rcvover_head_of. A null title
                                // falls back to the generic receiving title. PAD and SENT ignore
                                // title entirely.
                                OverStage.ASK ->
                                    title?.let { stringResource(R.string.rcvover_head_of, it) }
                                        ?: stringResource(R.string.wms_receiving_title)

                                OverStage.PAD -> stringResource(R.string.rcvover_fix_head)
                                OverStage.SENT -> stringResource(R.string.rcvover_sent_head)
                            },
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        color = WarehouseTokens.stockInk,
                    )
                }
                HorizontalDivider(color = WarehouseTokens.stockBorder)
                // weight(1f) bounds the body to the height left under the head, which gives
                // verticalScroll a finite viewport. The padding comes after the scroll, so it
                // scrolls along with the content.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(Dimens.spaceSm),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                ) {
                    // The when covers all three OverStage values with no else branch. A new stage
                    // therefore needs a branch here and in the head title above.
                    when (o.stage) {
                        OverStage.ASK -> OverAsk(o, vm)
                        OverStage.PAD -> OverPad(o, vm)
                        OverStage.SENT -> OverSent(o, vm)
                    }
                    // The error text sits below whichever stage body is showing, so any stage can
                    // show it. Nothing is drawn when error is null.
                    o.error?.let {
                        Text(
                            text = it,
                            fontSize = 16.sp,
                            color = WarehouseTokens.stockErrorInk,
                        )
                    }
                }
            }
        }
    }
}

/**
 * ASK shows the item, its container and this scan's delta. A warning-coloured plate shows the
 * extra quantity, with expected and received in its subline. Both actions are disabled while busy
 * is true, so neither can be tapped again until the flag clears.
 */
@Composable
private fun ColumnScope.OverAsk(
    scan: OverScan,
    vm: ReceiveWorkViewModel,
) {
    Name(scan.name)
    Kv(stringResource(R.string.stk_kind_container), scan.containerCode)
    Kv(
        stringResource(R.string.rcvover_this_scan),
        stringResource(R.string.wms_identity_qty_delta, scan.thisScan),
    )
    Plate(
        big = stringResource(R.string.rcvover_extra, scan.extra),
        sub = stringResource(R.string.rcvover_extra_sub, scan.expected, scan.received),
        ok = false,
    )
    Primary(stringResource(R.string.rcvover_fix), !scan.busy, remember(vm) { vm::overFix })
    Secondary(stringResource(R.string.rcvover_leave), !scan.busy, remember(vm) { vm::overLeave })
}

/**
 * PAD shows the entered quantity, or a dash while actual is null, above the keypad. The remove
 * button is enabled only when busy is false, actual is non-null and remove is above zero. For
 * example, with actual null it stays disabled even if remove is 3.
 */
@Composable
private fun ColumnScope.OverPad(
    scan: OverScan,
    vm: ReceiveWorkViewModel,
) {
    Name(scan.name)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.rcvover_actual),
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            color = WarehouseTokens.stockInkSecondary,
        )
        Text(
            text = scan.actual?.toString() ?: "—",
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
            color = WarehouseTokens.stockInk,
        )
    }
    // Each PAD row becomes a Row, and every key gets weight(1f). Keys in a row therefore share the
    // width equally, and each row here has three.
    for (row in PAD) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            for (key in row) {
                // Keying remember on both vm and key gives each cell a stable lambda that is bound
                // to its own key string.
                Surface(
                    onClick = remember(vm, key) { { vm.overKey(key) } },
                    modifier =
                        Modifier
                            .weight(1f)
                            .heightIn(min = Dimens.targetSecondary),
                    shape = RoundedCornerShape(Dimens.radiusSm),
                    color = WarehouseTokens.stockGround,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Only the exact "⌫" string is drawn as an icon with the erase
                        // description. "C" and the digits are drawn as plain text.
                        if (key == "⌫") {
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.Backspace,
                                contentDescription = stringResource(R.string.rcv_qty_erase),
                            )
                        } else {
                            Text(
                                text = key,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = WarehouseTokens.stockInk,
                            )
                        }
                    }
                }
            }
        }
    }
    // The hint is formatted with max and containerCode from the current OverScan.
    Text(
        text = stringResource(R.string.rcvover_hint, scan.max, scan.containerCode),
        fontSize = 16.sp,
        color = WarehouseTokens.stockInkSecondary,
    )
    // The PAD action: "remove N" as one parameterized string.
    Primary(
        stringResource(R.string.remove_confirm_do, scan.remove),
        !scan.busy && scan.actual != null && scan.remove > 0,
        remember(vm) { vm::overRemove },
    )
}

/**
 * SENT shows a success-coloured plate. Its subline is chosen by reviewed: true gives
 * rcvover_sent_sub, false gives rcvover_sent_sub_list. The next button passes true for enabled, so
 * unlike the other stages it ignores busy.
 */
@Composable
private fun ColumnScope.OverSent(
    scan: OverScan,
    vm: ReceiveWorkViewModel,
) {
    Plate(
        big = stringResource(R.string.rcvover_sent),
        sub =
            if (scan.reviewed) {
                stringResource(R.string.rcvover_sent_sub)
            } else {
                stringResource(R.string.rcvover_sent_sub_list)
            },
        ok = true,
    )
    Kv(stringResource(R.string.scan_target_sku), scan.name)
    Kv(stringResource(R.string.stk_kind_container), scan.containerCode)
    Primary(stringResource(R.string.rcvover_next), true, remember(vm) { vm::overClose })
}

/**
 * Draws the item name as the emphasised heading line that ASK and PAD each start with.
 */
@Composable
private fun Name(value: String) {
    Text(
        text = value,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 25.sp,
        color = WarehouseTokens.stockInk,
    )
}

/**
 * Draws a label/value pair. The label keeps its natural width and the value fills the rest,
 * aligned to the end, so a long value wraps within its own column.
 */
@Composable
private fun Kv(
    k: String,
    v: String,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = k,
            fontSize = 16.sp,
            color = WarehouseTokens.stockInkSecondary,
        )
        Text(
            text = v,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = WarehouseTokens.stockInk,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * The ok flag switches the container and both text colours together between the success and
 * attention palettes. ASK passes false and SENT passes true.
 */
@Composable
private fun Plate(
    big: String,
    sub: String,
    ok: Boolean,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = if (ok) WarehouseTokens.stockSuccessContainer else WarehouseTokens.stockAttentionContainer,
    ) {
        Column(modifier = Modifier.padding(Dimens.spaceSm)) {
            Text(
                text = big,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 36.sp,
                color = if (ok) WarehouseTokens.stockSuccessInk else WarehouseTokens.stockAttentionInk,
            )
            Text(
                text = sub,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                color = if (ok) WarehouseTokens.stockSuccessInk else WarehouseTokens.stockAttentionInk,
            )
        }
    }
}

/**
 * Draws the filled, full-width action button used by every stage, with at least targetSecondary
 * height. When enabled is false, Button ignores taps.
 */
@Composable
private fun Primary(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.radiusSm),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = WarehouseTokens.stockInk,
                contentColor = Color.White,
            ),
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Draws the outlined counterpart of Primary, with the same size and shape. It is used only for the
 * leave action in ASK.
 */
@Composable
private fun Secondary(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.radiusSm),
        colors =
            ButtonDefaults.outlinedButtonColors(
                containerColor = Color.White,
                contentColor = WarehouseTokens.stockInk,
            ),
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Keys are laid out phone-style, with the bottom row holding backspace, zero and "C". Each string
 * is passed to overKey unchanged. The "⌫" check in OverPad compares against this exact character,
 * so the two must match.
 */
private val PAD =
    listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("⌫", "0", "C"),
    )
