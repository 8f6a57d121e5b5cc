/*
 * Holds one row-scoped lambda that draws a shortfall marker: an outlined warning icon followed by
 * a label. The icon size and the gap between icon and label come from the shared Dimens values.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * The icon has no content description, so accessibility services read only the label. The label's
 * start padding of Dimens.spaceXs keeps it clear of the icon, which is drawn Dimens.iconInline
 * square.
 */
internal val pickStopRowShortfallContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.ReportProblem,
        contentDescription = null,
        modifier = Modifier.size(Dimens.iconInline),
    )
    val shortfallLabel: kotlin.String = stringResource(id = R.string.pick_flow_shortfall_label)
    Text(
        modifier = Modifier
            .padding(start = Dimens.spaceXs),
        text = shortfallLabel,
        style = MaterialTheme.typography.labelLarge,
    )
}
