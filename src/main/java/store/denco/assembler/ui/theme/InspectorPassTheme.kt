package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color

/*
 * Цвета, отличающие сборку «Проход по коробке», которых нет в общей палитре.
 * Здесь — только константы, которые темизация не покрывает.
 */

/**
 * Фон экрана сборки: градиент белый сверху → светлый голубовато-серый снизу.
 */
val InspectorPassTop = Color(0xFFFFFFFF)
/**
 * The stops are fully opaque, so the screen background never shows through; keep this paired with
 * InspectorPassTop.
 */
val InspectorPassBottom = Color(0xFFF1F4FA)

/**
 * Градиент сегмента полосы прогресса: голубой старт → насыщенный синий.
 */
val InspectorBarStart = Color(0xFF4DA3FF)
val InspectorBarEnd = Color(0xFF0071E3)

/**
 * Градиент аватар-монограммы товара: светло-голубой вверху → голубой внизу.
 */
val InspectorAvatarTop = Color(0xFFEAF2FD)
val InspectorAvatarBottom = Color(0xFFD6E5FB)
