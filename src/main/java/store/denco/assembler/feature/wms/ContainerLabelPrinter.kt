/*
 * Prints a container (handling-unit) label by asking the WMS repository to print labels for that
 * one unit. If WMS replies with ready ZPL instead of queuing the job, the ZPL goes straight to the
 * printer's IP through PrintRepository. Every answer becomes a PrintOutcome: Sent for queued jobs
 * or a successful ZPL print, and Failed for empty ZPL, printer errors, media mismatch or any other
 * WMS result. The outcome always carries the printer name and label size, and fallback error texts
 * come from string resources through the given Context.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.print.PrintResult
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Печать ярлыка контейнера (хендлинг-юнита): запрос печати через WMS, а если WMS вернул
 * готовый ZPL — отправка его напрямую на принтер через [PrintRepository.printRawZpl].
 */
class ContainerLabelPrinter(
    private val repository: WmsRepository,
    private val printRepository: PrintRepository,
    private val context: Context,
) {
    /**
     * Для принтера-устройства `printer_id` в WMS не передаётся. Результат печати и ошибки
     * сводятся к [PrintOutcome].
     */
    suspend fun print(huId: String, printer: PrinterOption, size: String, copies: Int): PrintOutcome {
        val printerTitle = printer.name
        // Only non-device printers pass their id on to WMS.
        val fallbackPrinterId = if (printer.isDevice) null else printer.id
        // For queued labels the count is never below the requested copies, so 1 reported job with
        // 3 copies gives 3. The print is marked as later when the printer is offline.
        return when (val r = repository.printHandlingUnitLabels(listOf(huId), fallbackPrinterId, size, copies)) {
            is WmsResult.LabelsQueued -> PrintOutcome.Sent(
                printer = printerTitle,
                size = size,
                labels = r.jobs.coerceAtLeast(copies),
                later = !printer.online,
            )
            // WMS вернул готовый ZPL — отправляем на принтер сами.
            is WmsResult.LabelZplReady -> {
                // An empty ZPL list fails at once, without contacting the printer.
                if (r.labels.isEmpty()) return PrintOutcome.Failed(printerTitle, size, context.getString(R.string.wms_container_label_missing))
                // A null IP becomes an empty string. Any print result other than success or a
                // printer error is reported as a rejected label.
                when (val p = printRepository.printRawZpl(r.labels, printer.ip.orEmpty())) {
                    is PrintResult.PrintSuccess -> PrintOutcome.Sent(
                        printer = printerTitle,
                        size = size,
                        labels = r.labels.size,
                        later = false,
                        device = true,
                    )
                    is PrintResult.PrintPrinterError -> PrintOutcome.Failed(printerTitle, size, p.message)
                    else -> PrintOutcome.Failed(printerTitle, size, context.getString(R.string.wms_container_label_rejected))
                }
            }
            is WmsResult.MediaMismatch -> PrintOutcome.Failed(printerTitle, size, r.message)
            else -> PrintOutcome.Failed(
                printerTitle,
                size,
                r.asMessage(context, OperatorError(context.getString(R.string.wms_container_print_what), context.getString(R.string.wms_container_print_next))),
            )
        }
    }
}
