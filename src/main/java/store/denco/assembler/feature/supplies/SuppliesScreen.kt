/*
 * Renders supply closing as a thin view over SuppliesViewModel, choosing its content by
 * uiState.phase. In Picking the user picks a marketplace and starts closing. Closing shows only a
 * progress indicator. Any other phase shows the message, the closed count, one line per result and
 * buttons for the barcodes file, reset and back. When the view model sets fileReady, an effect
 * opens that PDF in a chooser through a FileProvider URI and then calls consumeFile.
 */
package store.denco.assembler.feature.supplies

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import store.denco.assembler.R
import store.denco.assembler.ui.component.CloseSupplyProgress
import store.denco.assembler.ui.component.MarketplacePicker
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * Закрытие поставок за сегодня: выбор маркетплейса, закрытие, итог по каждой поставке и файл
 * штрихкодов (PDF открывается во внешнем просмотрщике).
 */
@Composable
fun SuppliesScreen(
    onBack: () -> Unit,
    viewModel: SuppliesViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The chooser title is read here because stringResource can only be called during composition,
    // not inside the effect's coroutine.
    val openPdfChooser = stringResource(R.string.print_screen_open_pdf_chooser)

    // The downloaded file is opened once, then consumed so it does not reopen on recomposition.
    LaunchedEffect(uiState.fileReady) {
        // The effect is keyed on fileReady, so it reruns for each new file. A null value, before a
        // download or after consumeFile, makes it return at once.
        val file = uiState.fileReady ?: return@LaunchedEffect
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws for a
            // file outside the provider's configured paths, and startActivity throws when nothing
            // can handle the intent; the catch below swallows both.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The read grant lets the chosen viewer open the content URI without any file
                // access of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, openPdfChooser))
        } catch (_: Exception) {
            // Opening the PDF is best-effort; failures are ignored.
        }
        // This runs after both success and failure, so a file that failed to open is cleared as
        // well.
        viewModel.consumeFile()
    }

    ScreenScaffold(
        title = stringResource(R.string.supplies_title),
        onBack = onBack,
    ) { innerPadding ->
        if (uiState.phase == SuppliesPhase.Closing) {
            // While closing, only the progress indicator is drawn, and the early return skips the
            // rest of the content lambda.
            CloseSupplyProgress(Modifier.padding(innerPadding))
            return@ScreenScaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        ) {
            // Every phase other than Picking and Closing falls through to the result view in the
            // else branch.
            if (uiState.phase == SuppliesPhase.Picking) {
                MarketplacePicker(selected = uiState.selected, onSelect = viewModel::select)
                uiState.error?.let { ErrorLine(it) }
                Button(
                    onClick = viewModel::closeSupplies,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetPrimary),
                    content = ComposableSingletonsSuppliesScreen.actionCloseLambda,
                )
            } else {
                // A blank message is dropped so that no empty headline takes up space.
                uiState.message?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.titleMedium)
                }
                Text(
                    stringResource(R.string.supplies_closed_count, uiState.closedCount),
                    style = MaterialTheme.typography.titleLarge,
                )
                // Each result becomes one line of its non-blank fields joined by " · ". For
                // example, marketplace "wb", base "", status "closed" and detail "" give "wb ·
                // closed".
                uiState.results.forEach { r ->
                    Text(
                        listOf(r.marketplace, r.base, r.status, r.detail)
                            .filter { it.isNotBlank() }
                            .joinToString(" · "),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The file button appears only while supplyIds is non-null. It is disabled during
                // a download, so a second request cannot start while one is running.
                if (uiState.supplyIds != null) {
                    Button(
                        onClick = viewModel::openBarcodesFile,
                        enabled = !uiState.downloadingFile,
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetPrimary),
                    ) { Text(stringResource(R.string.supplies_barcodes_file)) }
                }
                uiState.fileError?.let { ErrorLine(it) }
                OutlinedButton(
                    onClick = viewModel::reset,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    content = ComposableSingletonsSuppliesScreen.suppliesCloseMoreLambda,
                )
                TextButton(
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    content = ComposableSingletonsSuppliesScreen.actionBackLambda,
                )
            }
        }
    }
}

/**
 * Shows the picking error and the file error alike, in the theme's error colour.
 */
@Composable
private fun ErrorLine(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
}
