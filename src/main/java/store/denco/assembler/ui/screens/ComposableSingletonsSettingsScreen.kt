/*
 * Holds single shared instances of composable lambdas that only render fixed text. They cover a
 * printer IP label, a literal example address, and button contents for save, test print, exit,
 * cancel and a logout confirmation title. Each is created once as a property of this object, so
 * callers get the same instance on every recomposition instead of a new lambda. Each one reads its
 * text through stringResource while composing, except the example address.
 */
package store.denco.assembler.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

// Shared, non-capturing labels and button contents used by SettingsScreen.
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Takes no receiver, so it suits slots typed as a plain composable, unlike the RowScope button
     * contents below.
     */
    internal val `lambda$-867495824`: @Composable () -> Unit =
        composableLambdaInstance(
            -867495824,
            false
        ) @Composable {
            Text(text = stringResource(id = R.string.settings_printer_ip_label))
        } as @Composable () -> Unit
    /**
     * The address is a literal rendered as-is rather than read from resources, so it stays the
     * same in every locale.
     */
    internal val `lambda$478258383`: @Composable () -> Unit =
        composableLambdaInstance(
            478258383,
            false
        ) @Composable { Text(text = "192.168.1.100") } as @Composable () -> Unit
    internal val `lambda$-1580960570`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1580960570,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.action_save))
        } as @Composable RowScope.() -> Unit
    internal val `lambda$1861044168`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1861044168,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.settings_test_print_action))
        } as @Composable RowScope.() -> Unit
    /**
     * This lambda and the next one render the same exit string, but they are separate instances
     * with separate keys, so each caller keeps its own one.
     */
    internal val `lambda$-1218489281`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1218489281,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.wms_stock_action_exit))
        } as @Composable RowScope.() -> Unit
    internal val `lambda$-557341298`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -557341298,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.wms_stock_action_exit))
        } as @Composable RowScope.() -> Unit
    internal val `lambda$-1480508724`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1480508724,
            false
        ) @Composable { it: RowScope ->
            Text(text = stringResource(id = R.string.action_cancel))
        } as @Composable RowScope.() -> Unit
    /**
     * Takes no receiver, like the printer IP label, so it can fill a plain composable slot.
     */
    internal val `lambda$-786787481`: @Composable () -> Unit =
        composableLambdaInstance(
            -786787481,
            false
        ) @Composable {
            Text(text = stringResource(id = R.string.shell_logout_confirm_title))
        } as @Composable () -> Unit
}
