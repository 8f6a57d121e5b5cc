package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Only databaseId is required, so decoding throws when it is absent; any other missing field
 * decodes to its default, null or false.
 */
@Serializable
data class OrderProductDto(
    val databaseId: Int,
    val dencoArticle: String? = null,
    val supplierName: String? = null,
    val productName: String? = null,
    val assembled: Boolean = false,
    val packed: Boolean = false,
    val shipped: Boolean = false,
    val imageUrl: String? = null,
    val supplierArticle: String? = null,
    val shelfNumber: String? = null, // Номер полки
    val imageUrlHd: String? = null,   // Ссылка на изображение в хорошем качестве
    val quantity: Int? = null,        // Количество товара в заказе
    val barcode: String? = null,      // Баркод товара
    val isMarked: Boolean? = null,    // Требуется ли маркировка для товара
    val markingCodes: List<String>? = null, // Коды маркировки
    val variant: String? = null       // Вариант товара
)
