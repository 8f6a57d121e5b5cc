/*
 * Holds four parameterless composable lambdas as static fields of one object, so every caller
 * shares a single instance of each piece of slot content. Each reads only theme state and string
 * or drawable resources, so what it shows follows the current theme and locale. They supply a
 * logo-and-step header row, a scanner icon, a refresh icon and a centred message shown when no
 * order is selected.
 */
package store.denco.assembler.feature.workbench

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk

@Suppress("ktlint:standard:class-naming")
internal object ComposableSingletonsWorkbenchScreenKt {
    @JvmField
    val lambda255377489: @Composable (() -> Unit) =
        {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Logo variant follows the current light/dark theme
                val logoRes = if (PickInk.isDark()) R.drawable.denco_wms_lockup_dark else R.drawable.denco_wms_lockup
                // ContentScale.Fit with only a height set keeps the logo's aspect ratio, so its
                // width follows from the Dimens.SpaceLg height.
                Image(
                    painter = painterResource(logoRes),
                    contentDescription = "Acme Depot",
                    modifier = Modifier.height(Dimens.SpaceLg),
                    contentScale = ContentScale.Fit,
                )
                // A fixed SpaceXs gap separates logo and title, and the row centres both
                // vertically.
                Spacer(modifier = Modifier.width(Dimens.SpaceXs))
                Text(
                    text = stringResource(R.string.step_assembly),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

    /**
     * The description comes from resources, so screen readers announce the scan action in the
     * current locale.
     */
    @JvmField
    val lambda1352244518: @Composable (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Filled.QrCodeScanner,
                contentDescription = stringResource(R.string.workbench_scan_desc),
            )
        }

    /**
     * Same pattern as the scan icon, localised through a shared action string.
     */
    @JvmField
    val lambda1129089693: @Composable (() -> Unit) =
        {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.action_refresh),
            )
        }

    /**
     * Centring applies within whatever width the caller gives this text, and onSurfaceVariant
     * keeps it muted like the header title.
     */
    @JvmField
    val lambda230068578: @Composable (() -> Unit) =
        {
            Text(
                text = stringResource(R.string.workbench_no_order_selected),
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
}
