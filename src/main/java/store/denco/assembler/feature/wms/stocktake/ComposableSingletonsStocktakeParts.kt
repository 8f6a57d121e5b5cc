package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

// Label of the manual-open button.
val stocktakeManualOpenButtonLabel: @Composable RowScope.() -> Unit = { -> Text(stringResource(R.string.stocktake_manual_open), style = MaterialTheme.typography.labelLarge) }
