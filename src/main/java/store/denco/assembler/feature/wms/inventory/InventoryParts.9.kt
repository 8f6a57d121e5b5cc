/*
 * Lays out a numeric keypad in Compose that holds no state and reports each press through
 * callbacks supplied by the caller. Digits go out one character at a time via onDigit, so the
 * caller builds the number. Backspace and OK each call their own lambda.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.rzPalette

// On-screen numeric keypad: digits 1-9 in three rows, then backspace, 0 and OK.
// The OK key is dimmed and inactive while okEnabled is false.
@Composable
fun InvKeypad(
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onOk: () -> Unit,
    okEnabled: Boolean,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // Each string is one row, and its characters serve as both the labels and the values sent
        // to onDigit, so "456" gives keys for '4', '5' and '6'.
        for (row in listOf("123", "456", "789")) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on every key splits the row width equally among its three keys.
                row.forEach { c ->
                    Key(Modifier.weight(1f), onClick = { onDigit(c) }) {
                        KeyText("$c")
                    }
                }
            }
        }
        // This row also has three equal-weight keys, so its columns line up with the digit rows
        // above.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            Key(Modifier.weight(1f), onClick = onBackspace) {
                Icon(Icons.Filled.Backspace, null, Modifier.size(14.dp))
            }
            Key(Modifier.weight(1f), onClick = { onDigit('0') }) { KeyText("0") }
            // OK is dimmed to 0.45 alpha and gets okEnabled as active, but onOk is passed in both
            // cases.
            Key(Modifier.weight(1f).alpha(if (okEnabled) 1f else 0.45f), onClick = onOk, filled = true, active = okEnabled) {
                KeyText("OK")
            }
        }
    }
}

@Composable
private fun KeyText(s: String) {
    Text(s, color = rzPalette().text, style = Inv.key22)
}
