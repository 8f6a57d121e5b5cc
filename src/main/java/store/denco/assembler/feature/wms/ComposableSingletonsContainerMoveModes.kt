/*
 * Stores two fixed composable lambdas that supply localized text to CmWho and CmTitleText.
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

internal val cmAddressWho: @Composable () -> Unit = {
    CmWho(CmKind.Address, stringResource(R.string.cm_address_word), null)
}

internal val cmTitle: @Composable () -> Unit = {
    CmTitleText(stringResource(R.string.cm_title))
}
