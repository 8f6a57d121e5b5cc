/*
 * Holds one composable, built once and reused: a warning-tone banner titled with the printer error
 * string and detailed with the offline string.
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

internal object ComposableSingletons_ContainerCreateScreenKt {
    val `lambda-1`: @Composable () -> Unit =
        @Composable {
            TcpBanner(
                tone = BannerTone.Warn,
                title =  stringResource(R.string.print_error_printer_title),
                detail = stringResource(R.string.tcp_offline_detail),
            )
        }
}
