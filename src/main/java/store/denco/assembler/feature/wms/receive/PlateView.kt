package store.denco.assembler.feature.wms.receive

import androidx.compose.ui.graphics.Color

/**
 * Вид «тарелки подтверждения»: фон, главное слово и необязательные строки по именам
 * плейсхолдеров; незаданное поле остаётся null.
 */
internal data class PlateView(
    val bg: Color,
    val word: String,
    val more: String? = null,
    val kindWord: String? = null,
    val tail: String? = null,
    val into: String? = null,
    val suffix: String? = null,
    val codeTail: String? = null,
    val note: String? = null,
    val lead: String? = null,
    val line3: String? = null,
    val detail: String? = null,
    val wordColor: Color = Color.White,
    val plain: Boolean = false,
)
