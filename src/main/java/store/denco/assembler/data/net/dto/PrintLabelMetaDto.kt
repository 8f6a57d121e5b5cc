/*
 * Holds label-printing metadata decoded with kotlinx.serialization, mapping snake_case JSON keys
 * to properties through SerialName.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode as empty lists, false, zero or null; only ok
 * defaults to true, so an empty object decodes as ok with nothing ready.
 */
@Serializable
data class PrintLabelMetaDto(
    val labels: List<String> = emptyList(),
    @SerialName("label_ok") val labelOk: Boolean = false,
    @SerialName("label_verdict") val labelVerdict: String? = null,
    @SerialName("product_barcode") val productBarcode: Boolean = false,
    @SerialName("product_barcode_count") val productBarcodeCount: Int = 0,
    @SerialName("mp_label") val mpLabel: Boolean = false,
    @SerialName("crpt_relabel") val crptRelabel: Boolean = false,
    @SerialName("crpt_relabel_count") val crptRelabelCount: Int = 0,
    val stickers: List<PrintStickerDto> = emptyList(),
    @SerialName("all_stickers_ready") val allStickersReady: Boolean = false,
    val ok: Boolean = true,
    val message: String? = null,
)
