/*
 * Stocktake screen button labels and dialog texts, held as top-level composable lambdas that each
 * render one localized string.
 */
package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * The RowScope receiver matches a Material3 button's content slot, so these labels go inside
 * buttons.
 */
val exitStockActionLabel: @Composable RowScope.() -> Unit = { -> Text(stringResource(R.string.wms_stock_action_exit)) }
val removeStayLabel: @Composable RowScope.() -> Unit = { -> Text(stringResource(R.string.remove_stay)) }
/**
 * Receiverless lambdas fit plain slots such as a dialog's title or text.
 */
val exitConfirmTitle: @Composable () -> Unit = { -> Text(stringResource(R.string.stocktake_exit_confirm_title)) }
val exitConfirmBody: @Composable () -> Unit = { -> Text(stringResource(R.string.stocktake_exit_confirm_body)) }
/**
 * Renders nothing, for slots that require content but should show none.
 */
val emptyPlaceholder: @Composable () -> Unit = { }
val cancelLabel: @Composable RowScope.() -> Unit = { -> Text(stringResource(R.string.action_cancel)) }
val foundOwnerTitle: @Composable () -> Unit = { -> Text(stringResource(R.string.stocktake_found_owner_title)) }
