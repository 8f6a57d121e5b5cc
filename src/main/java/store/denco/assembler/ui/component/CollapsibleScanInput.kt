package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.ui.theme.Dimens

/**
 * Scan input behind a "Scan" button: the input is only expanded once the
 * button is pressed.
 *
 * @param expanded When non-null the open state is the caller's, and the
 *   button is not shown.
 */
@Composable
internal fun CollapsibleScanInput(
    label: String,
    enabled: Boolean,
    onScan: (String) -> Unit,
    onManual: ((String) -> Unit)? = null,
    submitLabel: String = stringResource(R.string.pick_search_in_list),
    subscribeToBus: Boolean = true,
    expanded: Boolean? = null,
) {
    // Saveable, so a pressed Scan survives activity recreation.
    var scanning by rememberSaveable { mutableStateOf(false) }
    // A non-null expanded from the caller always wins. The local scanning flag only matters when
    // expanded is null.
    val open = expanded ?: scanning
    rememberScanInput(
        label,
        enabled,
        onScan,
        subscribeToBus,
        onManual,
        submitLabel,
        open,
    )
    // Shown only in uncontrolled mode while closed. Nothing here resets scanning, so once pressed
    // the button stays hidden.
    if (expanded == null && !open) {
        OutlinedButton(
            onClick = { scanning = true },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMin),
        ) { Text(stringResource(R.string.pick_scan)) }
    }
}
