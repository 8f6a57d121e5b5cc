/*
 * Fetches an order's shipping label from the print API. It either streams ZPL to a network printer
 * over a raw TCP socket or falls back to a PDF that is also written to the app cache. getAndPrint
 * goes through getAndPrintZpl, which retries once on I/O errors before switching to getPdf.
 * getLabelWithVerdict instead builds a LabelPrintOutcome with a verdict, artifact flags and
 * per-sticker status, taken from response headers for a binary body or from JSON metadata
 * otherwise. Both paths share printRawZpl and getPdf, and they turn most server, transport and
 * printer failures into result values instead of exceptions.
 */
package store.denco.assembler.data.print

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.HttpException
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.api.PrintApi
import store.denco.assembler.data.net.dto.PrintErrorResponseDto
import store.denco.assembler.data.net.dto.PrintLabelMetaDto
import store.denco.assembler.data.net.dto.PrintZplResponseDto
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.httpFailure

/**
 * Печать этикетки: заказ → ZPL → сокет 9100.
 *
 * Фолбэк: IP принтера не задан / бэкенд ответил PDF / сетевая ошибка на получении этикетки →
 * возвращаем сырой PDF (он же сохраняется в кэш как `label_<orderId>.pdf`).
 */
@Singleton
class PrintRepository @Inject constructor(
    private val printApi: PrintApi,
    @ApplicationContext private val context: Context,
) {

    // Для разбора тел ответов сервера (ошибки, ZPL и метаданные этикетки).
    private val json = Json { ignoreUnknownKeys = true }

    /** Основной путь печати: сначала ZPL, затем PDF-фолбэк. */
    suspend fun getAndPrint(orderId: Long, printerIp: String?): PrintResult {
        // 1. Если IP принтера не задан — сразу PDF-фолбэк
        if (printerIp.isNullOrBlank()) {
            // A null, empty or whitespace-only IP never reaches the socket code, so no connection
            // attempt is made without a printer.
            return getPdf(orderId)
        }

        // 2. Пробуем получить ZPL с retry-логикой
        return getAndPrintZpl(orderId, printerIp)
    }

    /**
     * Получение этикетки с вердиктом.
     *
     * Формат запроса определяется наличием IP принтера: `zpl` при заданном, иначе `pdf`.
     * Не-JSON ответ разбирается по заголовкам, JSON — по метаданным [PrintLabelMetaDto];
     * вердикт из заголовка `X-Label-Verdict` имеет приоритет над вердиктом из метаданных.
     */
    suspend fun getLabelWithVerdict(orderId: Long, printerIp: String?): LabelPrintOutcome = apiCall(
        onHttp = { http -> serverErrorOutcome(serverRefusal(http)) },
        onTransport = { t ->
            if (t is IOException) serverErrorOutcome(context.getString(R.string.repo_transport_generic))
            else serverErrorOutcome(context.getString(R.string.repo_print_bad_response_format))
        },
    ) {
        // The whole request, body read and cache write run on the IO dispatcher, because
        // body.bytes() and writeBytes block.
        withContext(Dispatchers.IO) {
            // The requested format follows the same blank check as getAndPrint, so a blank IP
            // always asks for a PDF.
            val format = if (printerIp.isNullOrBlank()) "pdf" else "zpl"
            val response = printApi.getLabelResponse(orderId, format)
            val headers = response.headers()
            // The header is read before the body is consumed, so it is available to both the
            // binary branch and the JSON branch.
            val headerVerdict = headers["X-Label-Verdict"]

            if (!response.isSuccessful) {
                // A failure while reading the error body is swallowed, and the refusal then falls
                // back to the generic server title in serverRefusal.
                val errBody = runCatching { response.errorBody()?.string() }.getOrNull()
                return@withContext serverErrorOutcome(
                    serverRefusal(HttpFailure(response.code(), errBody)),
                )
            }
            // A successful response with no body is still reported as a server error, not as a
            // missing label.
            val body = response.body() ?: return@withContext serverErrorOutcome(
                context.getString(R.string.repo_print_empty_response),
            )
            // A missing Content-Type becomes an empty string, which does not contain
            // application/json and therefore takes the binary branch.
            val contentType = body.contentType()?.toString().orEmpty()

            if (!contentType.contains("application/json")) {
                // Не-JSON — бинарная этикетка (PDF): вердикт и сигналы из заголовков,
                // байты кэшируются при `X-Label-Ok: true` и непустом теле.
                val cachedBytes = runCatching { body.bytes() }.getOrDefault(ByteArray(0))
                // The label counts as received only if X-Label-Ok equals true in any letter case
                // and at least one byte was read. A failed read yields an empty array and so
                // counts as not received.
                val received = headers["X-Label-Ok"].equals("true", true) && cachedBytes.isNotEmpty()
                if (received) {
                    // A failed cache write is ignored and does not change the received flag
                    // already computed.
                    runCatching {
                        File(context.cacheDir, "label_${orderId}.pdf").writeBytes(cachedBytes)
                    }
                }
                return@withContext buildHeaderOutcome(headerVerdict, headers, received)
            }

            // JSON: метаданные этикетки.
            val meta = runCatching { json.decodeFromString<PrintLabelMetaDto>(body.string()) }.getOrNull()
                ?: return@withContext serverErrorOutcome(context.getString(R.string.repo_print_bad_response_format))
            buildJsonOutcome(orderId, meta, headerVerdict, printerIp)
        }
    }

    /**
     * Итог по JSON-метаданным этикетки. Без принтера (или без ZPL-листов) загружается PDF,
     * иначе листы [PrintLabelMetaDto.labels] печатаются напрямую; ошибка принтера даёт
     * [LabelVerdict.ОшибкаПринтера].
     */
    private suspend fun buildJsonOutcome(
        orderId: Long,
        meta: PrintLabelMetaDto,
        headerVerdict: String?,
        printerIp: String?,
    ): LabelPrintOutcome {
        // The header verdict wins over the metadata verdict. For example, header "X" with metadata
        // "Y" resolves from "X".
        val verdict = LabelVerdict.fromCode(headerVerdict ?: meta.labelVerdict)
        val artifacts = LabelArtifacts(
            productBarcode = meta.productBarcode,
            productBarcodeCount = meta.productBarcodeCount,
            mpLabel = meta.mpLabel,
            crptRelabel = meta.crptRelabel,
        )
        // A verdict that is not received returns early with no stickers and the server's message,
        // so no PDF or ZPL is fetched.
        if (!verdict.isReceived) {
            return LabelPrintOutcome(verdict, artifacts, emptyList(), meta.message)
        }
        val ip = printerIp
        // With an IP set but an empty labels list, this still downloads the PDF rather than
        // opening a socket.
        val received = if (ip.isNullOrBlank() || meta.labels.isEmpty()) {
            // Принтера нет — грузим полный PDF.
            getPdf(orderId) is PrintResult.PrintPdfReady
        } else {
            // Печатное устройство — сырой ZPL.
            val printed = printRawZpl(meta.labels, ip)
            // A printer failure replaces the whole outcome, dropping the verdict and artifacts
            // parsed above.
            if (printed is PrintResult.PrintPrinterError) {
                return printerErrorOutcome(printed.message)
            }
            printed is PrintResult.PrintSuccess
        }
        // The coerceAtLeast keeps total at 1 or more. Three stickers give total 3, and none gives
        // 1.
        val total = meta.stickers.size.coerceAtLeast(1)
        val stickers = if (meta.stickers.isEmpty()) {
            listOf(LabelSticker(1, 1, null, received))
        } else {
            // Server indices are zero-based. Stickers indexed 0 and 1 become positions 1/2 and
            // 2/2.
            meta.stickers.map { LabelSticker(it.index + 1, total, it.postingNumber, received) }
        }
        // pdfReady is true only on the PDF branch; a successful ZPL print leaves it false.
        return LabelPrintOutcome(
            verdict = verdict,
            artifacts = artifacts,
            stickers = stickers,
            pdfReady = (ip.isNullOrBlank() || meta.labels.isEmpty()) && received,
        )
    }

    /** Вердикт + сигналы из ЗАГОЛОВКОВ бинарного ответа (PDF). */
    private fun buildHeaderOutcome(
        headerVerdict: String?,
        headers: Headers,
        pdfReady: Boolean,
    ): LabelPrintOutcome {
        val verdict = LabelVerdict.fromCode(headerVerdict)
        // Headers carry no barcode count, so productBarcodeCount is fixed at 0 on this path.
        val artifacts = LabelArtifacts(
            productBarcode = headers["X-Product-Barcode"].equals("true", true),
            productBarcodeCount = 0,
            mpLabel = headers["X-Mp-Label"].equals("true", true),
            crptRelabel = headers["X-Crpt-Relabel"].equals("true", true),
        )
        if (!verdict.isReceived) {
            return LabelPrintOutcome(verdict, artifacts, emptyList())
        }
        // A missing or non-numeric header gives 1, "0" or a negative value is raised to 1, and "3"
        // gives 3.
        val total = headers["X-Stickers-Total"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        // Every sticker shares the same pdfReady flag and has no posting number, since headers
        // carry none.
        val stickers = (1..total).map { LabelSticker(it, total, null, pdfReady) }
        return LabelPrintOutcome(verdict, artifacts, stickers, pdfReady = pdfReady)
    }

    /**
     * Текст отказа сервера из тела ответа; без него — общий заголовок ошибки сервера,
     * а код ответа пишется в лог.
     */
    private fun serverRefusal(f: HttpFailure): String {
        // The response code is logged only when the body gives no detail text, because it then has
        // no other trace.
        val body = f.detail()
        if (body == null) Log.w(TAG, "print server refusal ${f.code}")
        return body ?: context.getString(R.string.error_server_title)
    }

    /**
     * An outcome built here never carries artifacts or stickers, only the verdict and the message.
     */
    private fun serverErrorOutcome(message: String) = LabelPrintOutcome(
        verdict = LabelVerdict.ОшибкаСервера,
        artifacts = emptyArtifacts,
        stickers = emptyList(),
        message = message,
    )

    private fun printerErrorOutcome(message: String) = LabelPrintOutcome(
        verdict = LabelVerdict.ОшибкаПринтера,
        artifacts = emptyArtifacts,
        stickers = emptyList(),
        message = message,
    )

    /**
     * ZPL is fetched here with the same MAX_RETRIES bound; HTTP and parse failures return at once,
     * and only IOException leads to another attempt.
     */
    private suspend fun getAndPrintZpl(orderId: Long, printerIp: String): PrintResult {
        repeat(MAX_RETRIES) { attempt ->
            try {
                val responseBody = printApi.getLabel(orderId, "zpl")
                return processZplResponse(responseBody, orderId, printerIp, attempt == 0)
            } catch (e: CancellationException) {
                throw e                     // отмену корутины не глотаем — пробрасываем вверх
            } catch (e: HttpException) {
                // A missing failure body becomes an empty string, which falls through to the
                // network-error result below.
                val body = httpFailure(e)?.body.orEmpty()
                // Бэкенд ответил 4xx/5xx с телом {"ok": false} — реальная ошибка сервера
                if (body.contains("\"ok\":false")) {
                    // The JSON is matched as a raw substring first, then decoded. If decoding
                    // fails, the generic server title is used.
                    val message = runCatching {
                        json.decodeFromString<PrintErrorResponseDto>(body).message
                    }.getOrNull() ?: context.getString(R.string.error_server_title)
                    return PrintResult.PrintBackendError(message)
                }
                Log.w(TAG, "print zpl http ${e.code()}: ${e.message()}")
                return PrintResult.PrintNetworkError(
                    e.message() ?: context.getString(
                        R.string.repo_server_error_full,
                        context.getString(R.string.error_server_title),
                        context.getString(R.string.error_server_action),
                    ),
                )
            } catch (e: IOException) {
                // With MAX_RETRIES = 2, an I/O error on attempt 0 waits 1 second and retries. On
                // attempt 1 it switches to the PDF download.
                if (attempt < MAX_RETRIES - 1) {
                    delay(RETRY_DELAY_MS)
                } else {
                    return getPdf(orderId)
                }
            }
        }
        return getPdf(orderId)
    }

    private suspend fun processZplResponse(
        responseBody: ResponseBody,
        orderId: Long,
        printerIp: String,
        isFirstAttempt: Boolean,
    ): PrintResult {
        val contentType = responseBody.contentType()?.toString().orEmpty()

        // PDF получен вместо ZPL
        if (contentType.contains("application/pdf") || contentType.contains("application/octet-stream")) {
            // A PDF on a retry is reported as a backend error instead of being downloaded again.
            // Only the first attempt falls back to getPdf.
            if (!isFirstAttempt) {
                return PrintResult.PrintBackendError(
                    context.getString(R.string.repo_print_backend_no_label),
                )
            }
            return getPdf(orderId)
        }

        // string() consumes the body, so the content is read once and reused for both the error
        // check and the ZPL parse.
        val content = responseBody.string()

        // Структурированная ошибка бэкенда: {"ok": false, "message": "..."}
        if (content.contains("\"ok\":false")) {
            // Any decoding failure of the error payload still yields a backend error, with the
            // generic server title.
            val message = try {
                json.decodeFromString<PrintErrorResponseDto>(content).message
            } catch (e: Exception) {
                context.getString(R.string.error_server_title)
            }
            return PrintResult.PrintBackendError(message)
        }

        // Парсим ZPL-ответ и печатаем
        return try {
            // A CancellationException thrown while printing is rethrown before the broader
            // Exception catch can turn it into a format error.
            val dto = json.decodeFromString<PrintZplResponseDto>(content)
            printRawZpl(dto.labels, printerIp)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PrintResult.PrintBackendError(
                context.getString(R.string.repo_print_bad_response_format),
            )
        }
    }

    /**
     * Public entry for printing already-fetched ZPL. Each label string is sent as UTF-8 bytes, one
     * after another, with no separator. An empty list still connects and returns success.
     */
    suspend fun printRawZpl(labels: List<String>, printerIp: String): PrintResult =
        withContext(Dispatchers.IO) {
            try {
                // use closes the socket whether writing succeeds or throws, before the result is
                // built.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(printerIp, PRINTER_PORT), CONNECT_TIMEOUT_MS)
                    // soTimeout limits blocking reads on this socket to 10 seconds; the connect
                    // timeout above is applied separately.
                    socket.soTimeout = WRITE_TIMEOUT_MS

                    val out = socket.outputStream
                    labels.forEach { zpl ->
                        out.write(zpl.toByteArray(Charsets.UTF_8))
                    }
                    out.flush()
                }

                PrintResult.PrintSuccess(labels)
            } catch (e: IOException) {
                // Only IOException is caught here. The exception message, or the
                // printer-unavailable text when it is null, is inserted into the print error
                // string.
                PrintResult.PrintPrinterError(
                    context.getString(
                        R.string.repo_print_error,
                        e.message ?: context.getString(R.string.error_printer_unavailable),
                    ),
                )
            }
        }

    /**
     * HTTP failures always become backend errors; transport failures become network errors only
     * for IOException.
     */
    private suspend fun getPdf(orderId: Long): PrintResult = apiCall(
        onHttp = { http ->
            val detail = http.detail()
            if (detail == null) Log.w(TAG, "print pdf http ${http.code}")
            PrintResult.PrintBackendError(
                detail ?: context.getString(R.string.error_server_title),
            )
        },
        onTransport = { t ->
            if (t is IOException) PrintResult.PrintNetworkError(context.getString(R.string.repo_transport_generic))
            else PrintResult.PrintBackendError(context.getString(R.string.error_server_title))
        },
    ) {
        // PDF — запасной путь: байты целиком в памяти, копия в кэш.
        val bytes = printApi.getLabel(orderId, "pdf").bytes()
        // The file name depends only on orderId, so a later download for the same order overwrites
        // the cached copy.
        File(context.cacheDir, "label_${orderId}.pdf").writeBytes(bytes)
        // The same bytes that went to the cache are returned, so callers do not need to read the
        // file back.
        PrintResult.PrintPdfReady(bytes, orderId)
    }

    companion object {
        private const val TAG = "PrintRepository"

        /**
         * Counts total attempts, not extra retries, so 2 means at most one retry.
         */
        private const val MAX_RETRIES = 2
        private const val RETRY_DELAY_MS = 1_000L
        private const val PRINTER_PORT = 9100
        private const val CONNECT_TIMEOUT_MS = 5_000
        private const val WRITE_TIMEOUT_MS = 10_000

        /**
         * Shared all-false artifacts used by the server-error and printer-error outcomes.
         */
        private val emptyArtifacts = LabelArtifacts(false, 0, false, false)
    }
}
