package store.denco.assembler.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Размеры и стили окна проверки.
 */
object Inv {
    /** Порог компактной высоты окна, dp. */
    const val compactHeightDp = 600
    /** Минимальная высота строки заказа. */
    val rowMin = 80.dp
    /** Высота типовой плашки заказа. */
    val plateH = 96.dp
    /** Минимальная высота последней плашки. */
    val lastMin = 84.dp
    /** Габарит фото-окна SKU. */
    val photo = 64.dp
    /** Размер кнопок счётчика. */
    val counter = 44.dp
    /** Ширина декоративной полосы строки. */
    val stripe = 4.dp
    /** Высота слота под баннер. */
    val bannerSlot = 48.dp
    /** Минимальная высота списка. */
    val listMin = 128.dp
    /** Размер клавиши числового ввода. */
    val key = 64.dp
    /** Высота плитки. */
    val tileH = 64.dp
    /** Габарит плитки-иконки. */
    val iconTile = 48.dp
    /** Минимальная высота целевой области сканера. */
    val scanZoneMin = 168.dp
    /** Верхний предел роста value-пилюли. */
    val pillMax = 120.dp
    /** Габарит иконки в квадрате рядной опции. */
    val optIcon = 40.dp
    /** Стиль кода 22sp на основе [RzText.code28]. */
    val key22 = RzText.code28.copy(fontSize = 22.sp, lineHeight = 24.sp)
    /** Стиль артикула 22sp с межстрочным 26sp. */
    val code = RzText.code28.copy(fontSize = 22.sp, lineHeight = 26.sp)
    /** Крупное число на плитке на основе [RzText.qtyBig]. */
    val tileNum = RzText.qtyBig.copy(fontSize = 30.sp, lineHeight = 32.sp)
}
