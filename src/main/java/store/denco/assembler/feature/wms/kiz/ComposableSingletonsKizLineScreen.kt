/*
 * Holds three prebuilt button-content lambdas for a RowScope: scan and problem each pair an
 * outlined icon with a label, while cancel shows text only. As top-level vals, each is built once
 * and reused.
 */
package store.denco.assembler.feature.wms.kiz

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * The icon has a null content description, so only the label is announced; spaceXs start padding
 * separates the label from the icon.
 */
internal val kizScanButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.QrCodeScanner, null, Modifier.size(Dimens.kizIconMd))
    Text(
        stringResource(R.string.kiz_scan),
        Modifier.padding(start = Dimens.spaceXs),
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Unlike the scan content, this one uses Dimens.kizIcon and the default text style, and maxLines =
 * 1 clips a long label to one line.
 */
internal val kizProblemButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.WarningAmber, null, Modifier.size(Dimens.kizIcon))
    Text(
        stringResource(R.string.kiz_problem),
        Modifier.padding(start = Dimens.spaceXs),
        maxLines = 1,
    )
}

internal val kizCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.kiz_cancel))
}
