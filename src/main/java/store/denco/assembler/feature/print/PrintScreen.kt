/*
 * Compose screen where the user picks an order by typing or scanning its number, prints it and
 * sees the outcome. All displayed state comes from PrintViewModel.uiState. Input from the text
 * field, the ScanBus and initialOrderId is sent to loadOrder, and the button sends the field's
 * number to print. When lastResult becomes PrintPdfReady, the screen opens a matching PDF from the
 * cache directory through a FileProvider chooser. Below the controls it shows any error, a result
 * message, the printer line and the queued jobs with a clear action.
 */
package store.denco.assembler.feature.print

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.data.print.PrintResult
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * initialOrderId only seeds the field and triggers a load. Scans and typing can replace it later.
 */
@Composable
fun PrintScreen(
    onBack: () -> Unit,
    onSettings: () -> Unit,
    initialOrderId: Long? = null,
    viewModel: PrintViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Read during composition because stringResource is composable and cannot be called inside the
    // LaunchedEffect coroutine below.
    val openPdfChooser = stringResource(R.string.print_screen_open_pdf_chooser)
    // Holds the raw text, which may not parse. Keying remember on nothing means a later
    // initialOrderId only reaches the field through the effect below.
    var orderIdInput by remember { mutableStateOf(initialOrderId?.toString() ?: "") }

    // If navigated with an explicit order id, pre-fill the field and load the order.
    LaunchedEffect(initialOrderId) {
        if (initialOrderId != null) {
            orderIdInput = initialOrderId.toString()
            viewModel.loadOrder(initialOrderId)
        }
    }

    // Keyed on Unit, so it subscribes once and collects until the screen leaves composition, which
    // cancels the coroutine.
    LaunchedEffect(Unit) {
        ScanBus.flow.collect { raw ->
            val digits = raw.filter { it.isDigit() }
            digits.toLongOrNull()?.let {
                orderIdInput = digits
                viewModel.loadOrder(it)
            }
        }
    }

    // Re-runs each time lastResult changes to a different value. Only PrintPdfReady acts here, and
    // other results only affect the message card below.
    LaunchedEffect(uiState.lastResult) {
        val result = uiState.lastResult
        if (result is PrintResult.PrintPdfReady) {
            try {
                // The PDF is expected at cacheDir/label_<orderId>.pdf, so whatever writes it must
                // use the same name.
                val file = File(context.cacheDir, "label_${result.orderId}.pdf")
                // The authority must equal the package name plus ".fileprovider". If the authority
                // or file path is not configured, getUriForFile throws, and the catch below
                // swallows it.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    // Without this grant the receiving PDF viewer could not read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Starting the chooser throws ActivityNotFoundException when nothing can handle
                // it, which the catch also absorbs.
                context.startActivity(Intent.createChooser(intent, openPdfChooser))
            } catch (_: Exception) {
                // Opening the PDF is best-effort; failures are ignored.
            }
        }
    }

    ScreenScaffold(
        title = stringResource(R.string.print_screen_title),
        onBack = onBack,
        actions = {
            IconButton(onClick = onSettings) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = stringResource(R.string.cd_settings),
                )
            }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        ) {
            // Disabled while loading, so a new load cannot start over a running one.
            OutlinedTextField(
                value = orderIdInput,
                onValueChange = { s ->
                    orderIdInput = s
                    s.toLongOrNull()?.let { viewModel.loadOrder(it) }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.loading,
                label = { Text(stringResource(R.string.print_screen_order_field)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )

            // Prints whatever number is in the field, which may differ from the last order that
            // loaded successfully.
            Button(
                onClick = {
                    orderIdInput.toLongOrNull()?.let { viewModel.print(it) }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary),
                enabled = !uiState.loading && orderIdInput.toLongOrNull() != null,
            ) {
                // The spinner replaces the label while loading, so the button keeps its height and
                // stays disabled.
                if (uiState.loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.heightIn(min = Dimens.spaceLg),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(
                        text = stringResource(R.string.print_screen_title),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }

            // Shown independently of the result card, so both can appear at once.
            uiState.error?.let { error ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                    ),
                ) {
                    Text(
                        text = error,
                        modifier = Modifier.padding(Dimens.spaceSm),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Only success and PDF-ready produce a message. Any other PrintResult subtype shows
            // nothing here. For success, the label count is labels.size, so three labels format
            // the string with 3.
            val message = when (val result = uiState.lastResult) {
                null -> null
                is PrintResult.PrintSuccess ->
                    stringResource(R.string.print_screen_result_success, result.labels.size)
                is PrintResult.PrintPdfReady ->
                    stringResource(R.string.print_screen_result_pdf_ready)
                else -> null
            }
            if (message != null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                    ),
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(Dimens.spaceSm),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Printer status line.
            val printerIp = uiState.printerIp
            // A null printerIp shows the not-configured warning in the error colour. The print
            // button stays enabled regardless.
            if (printerIp != null) {
                Text(
                    text = stringResource(R.string.print_screen_printer_line, printerIp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(
                    text = stringResource(R.string.print_screen_printer_not_configured),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The weighted spacer takes the leftover height and pushes the queue section to the
            // bottom of the column.
            Spacer(Modifier.weight(1f))

            // The whole queue section, header and clear button included, disappears once the queue
            // is empty.
            if (uiState.printQueue.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.print_screen_queue_header, uiState.printQueue.size),
                    style = MaterialTheme.typography.labelMedium,
                )
                // The locale is captured once per composition, so a change to the default locale
                // while the screen is shown does not reformat times.
                val locale = remember { Locale.getDefault() }
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = Dimens.spaceXs),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    // job.timestamp is read as epoch milliseconds by Date(long) and shown as a
                    // 24-hour HH:mm time, with no date. A new formatter is built for each row.
                    items(uiState.printQueue) { job ->
                        val cal = SimpleDateFormat("HH:mm", locale).format(Date(job.timestamp))
                        Text(
                            text = stringResource(
                                R.string.print_screen_queue_item,
                                job.orderId,
                                job.labelCount,
                                cal,
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Clears the queue through the view model. The section hides itself only after
                // uiState reports an empty queue.
                TextButton(
                    onClick = { viewModel.clearQueue() },
                    modifier = Modifier.heightIn(min = Dimens.targetMin),
                ) {
                    Text(stringResource(R.string.print_screen_clear_queue))
                }
            }
        }
    }
}
