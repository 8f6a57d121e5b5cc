/*
 * Provides three fixed composable slot contents, each built once: an empty one and two
 * strong-styled result tags for error and created, each pairing two Tcp theme colors.
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp

internal object ComposableSingletons_ContainerCreateResultKt {
    // Empty slot content: renders nothing.
    val `lambda-1`: @Composable () -> Unit =
        @Composable {
            }

    val `lambda-2`: @Composable () -> Unit =
        @Composable {
            TcpTag(
                 stringResource(R.string.tcp_tag_error),
                Tcp.foreignC,
                Tcp.foreign,
                strong = true,
            )
        }

    /**
     * Same shape as lambda-2, swapping in the done colors and the created text.
     */
    val `lambda-3`: @Composable () -> Unit =
        @Composable {
            TcpTag(
                 stringResource(R.string.tcp_tag_created),
                Tcp.doneC,
                Tcp.done,
                strong = true,
            )
        }
}
