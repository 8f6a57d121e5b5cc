package store.denco.assembler.feature.rozysk

/** Отправленное взятие строки: позиция, строка, взятие, ид операции и результат. */
data class RzSent(
    val sku: RozyskSpotSku,
    val line: RozyskSpotLine,
    val take: RzTake,
    val opId: String,
    val result: RozyskFoundResult? = null,
)
