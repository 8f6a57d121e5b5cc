/*
 * Provides three shared icon composables for a quantity sheet: close, minus and plus. Each takes
 * its content description from a string resource, so accessibility services announce a localized
 * label instead of nothing.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletonsReceiveQtySheet {

    /**
     * The close icon is labelled with the action-close string.
     */
    @JvmField
    var `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = stringResource(R.string.action_close),
        )
    }

    /**
     * The minus icon is labelled with the rcv_qty_less string.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Remove,
            contentDescription = stringResource(R.string.rcv_qty_less),
        )
    }

    /**
     * The plus icon is labelled with the rcv_qty_more string.
     */
    @JvmField
    var `lambda-3`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = stringResource(R.string.rcv_qty_more),
        )
    }
}
