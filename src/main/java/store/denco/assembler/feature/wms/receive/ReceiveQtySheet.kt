/*
 * Shows a modal bottom sheet for picking a quantity with a numeric keypad, minus and plus buttons
 * and +5/+10 shortcuts, then hands the result to onDone. QtySheet keeps two pieces of state: qty,
 * the value shown, and appending, which decides whether the next keypad digit starts a new number
 * or extends the current one. Every edit path caps the value at MAX_QTY. The step buttons and
 * backspace also keep it at 1 or more, but typing 0 can leave 0 on screen, and Done raises that to
 * 1 before reporting it. Closing by swipe, scrim or the close icon calls only onDismiss, never
 * onDone.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QtySheet(
    initial: Int,
    onDone: (Int) -> Unit,
    onDismiss: () -> Unit,
    title: String? = null,
    note: ((Int) -> String)? = null,
    doneLabel: ((Int) -> String)? = null,
) {
    // Seeded from initial only on first composition, so a later change of initial does not reset
    // the value shown.
    var qty by remember { mutableIntStateOf(initial) }
    // Starts false, so the first digit typed replaces initial instead of being appended to it. The
    // step buttons set it back to false.
    var appending by remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The first digit replaces the value; following digits are appended.
    fun digit(d: Int) {
        // With appending true, 12 followed by 3 gives 123. At 9999, another 5 would give 99995,
        // which is capped back to 9999. The product stays well inside Int range because qty never
        // exceeds MAX_QTY before the multiply.
        qty = if (appending) (qty * 10 + d).coerceAtMost(MAX_QTY) else d
        appending = true
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White,
    ) {
        // Three keys to a row, with BACKSPACE and NONE as sentinel codes. NONE still gets a
        // weighted empty Box, so 0 stays under the middle column.
        val keyRows = listOf(
            listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9),
            listOf(BACKSPACE, 0, NONE),
        )
        Column(
            Modifier
                .padding(horizontal = Dimens.SpaceSm)
                .padding(bottom = Dimens.SpaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title ?: stringResource(R.string.rcv_qty_title), Modifier.weight(1f), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                IconButton(
                    onClick = onDismiss,
                    content = { Icon(imageVector = Icons.Filled.Close, contentDescription = null) },
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Minus stops at 1 and ends digit entry, so a digit typed next replaces the
                // stepped value.
                OutlinedIconButton(
                    onClick = { qty = (qty - 1).coerceAtLeast(1); appending = false },
                    modifier = Modifier.size(Dimens.TargetSecondary),
                    content = { Icon(Icons.Filled.Remove, contentDescription = null) },
                )
                Text(
                    qty.toString(),
                    Modifier.weight(1f),
                    fontSize = 52.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                OutlinedIconButton(
                    onClick = { qty = (qty + 1).coerceAtMost(MAX_QTY); appending = false },
                    modifier = Modifier.size(Dimens.TargetSecondary),
                    content = { Icon(Icons.Filled.Add, contentDescription = null) },
                )
            }
            // note is called again with the current qty on each recomposition, so its text follows
            // every edit. It can receive 0 after a typed zero.
            note?.let { f ->
                Text(f(qty), color = WarehouseTokens.stockInkSecondary, fontSize = 16.sp)
            }
            // Quick increment buttons
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Each shortcut adds its step capped at MAX_QTY (9995 plus 10 shows 9999) and ends
                // digit entry like the plus button.
                listOf(5, 10).forEach { step ->
                    OutlinedButton(
                        onClick = { qty = (qty + step).coerceAtMost(MAX_QTY); appending = false },
                        modifier = Modifier.height(Dimens.TargetSecondary),
                        shape = CircleShape,
                    ) { Text("+$step", fontWeight = FontWeight.SemiBold) }
                }
            }
            keyRows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs), verticalAlignment = Alignment.Top) {
                    row.forEach { d: Int ->
                        Box(Modifier.weight(1f).heightIn(min = Dimens.TargetMin), contentAlignment = Alignment.TopStart) {
                            if (d != NONE) {
                                Surface(
                                    onClick = {
                                        if (d == BACKSPACE) {
                                            // Drops the last digit, with a floor of 1. For
                                            // example, 345 becomes 34 and keeps appending. Both 3
                                            // and 12 become 1 and clear appending, so the next
                                            // digit replaces that 1 instead of producing 15.
                                            qty = (qty / 10).coerceAtLeast(1)
                                            appending = qty > 1
                                        } else {
                                            digit(d)
                                        }
                                    },
                                    shape = RoundedCornerShape(Dimens.RadiusSm),
                                    color = WarehouseTokens.stockGround,
                                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        if (d == BACKSPACE) {
                                            Icon(Icons.AutoMirrored.Outlined.Backspace, contentDescription = stringResource(R.string.rcv_qty_erase))
                                        } else {
                                            Text(d.toString(), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reports qty raised to at least 1 but does not hide the sheet itself. doneLabel
            // receives the unraised qty.
            Button(
                onClick = { onDone(qty.coerceAtLeast(1)) },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetSecondary),
                colors = ButtonDefaults.buttonColors(containerColor = WarehouseTokens.stockInk, contentColor = Color.White),
            ) { Text(doneLabel?.invoke(qty) ?: stringResource(R.string.remark_state_done_title), fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * Negative key codes cannot clash with the digits 0 to 9 held in keyRows.
 */
private const val BACKSPACE = -1
// Empty keypad slot
private const val NONE = -2
/**
 * Upper bound applied by typing, the plus button and both shortcuts, which keeps the value to four
 * digits.
 */
private const val MAX_QTY = 9999
