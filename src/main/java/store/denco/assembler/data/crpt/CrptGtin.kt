package store.denco.assembler.data.crpt

/**
 * Формы GTIN из кода маркировки для сопоставления с позициями заказа:
 * полный GTIN-14, без первого символа и без ведущих нулей (без повторов).
 * Если код не разобран [CrptCodeParser] — пустой список.
 */
fun crptGtinForms(scanned: String): List<String> {
    val parsed = CrptCodeParser.parse(scanned) as? CrptParseResult.Success ?: return emptyList()
    val gtin = parsed.code.gtin
    // For 04601234567890 the second and third forms are both 4601234567890, so distinct() leaves
    // two forms.
    return listOf(gtin, gtin.drop(1), gtin.trimStart('0')).distinct()
}
