package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.feature.wms.StepHeading
import store.denco.assembler.ui.theme.Dimens

// Bin prompt heading.
val binPromptHeading: @Composable LazyItemScope.() -> Unit = { -> StepHeading(stringResource(R.string.scan_prompt_bin)) }

// Mode note.
val modeNoteItem: @Composable LazyItemScope.() -> Unit = { -> Text(stringResource(R.string.stocktake_mode_note), modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }

// No-scanner hint.
val noScannerHintItem: @Composable LazyItemScope.() -> Unit = { -> Text(stringResource(R.string.stocktake_no_scanner_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }

// Empty-cell explanation.
val emptyCellItem: @Composable LazyItemScope.() -> Unit = { -> Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) { Text(stringResource(R.string.stocktake_cell_empty_title), style = MaterialTheme.typography.titleMedium); Text(stringResource(R.string.stocktake_cell_empty_body), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) } }
