package store.denco.assembler.data.print

// Результат выдачи этикеток. allStickersPrinted — все стикеры напечатаны (пустой список → false).
data class LabelPrintOutcome(
    val verdict: LabelVerdict,
    val artifacts: LabelArtifacts,
    val stickers: List<LabelSticker>,
    val message: String? = null,
    val pdfReady: Boolean = false,
) {
    /**
     * Without the isNotEmpty check, all() on an empty list would give true.
     */
    val allStickersPrinted: Boolean
        get() = stickers.isNotEmpty() && stickers.all { it.printed }
}
