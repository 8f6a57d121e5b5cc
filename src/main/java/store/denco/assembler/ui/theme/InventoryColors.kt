package store.denco.assembler.ui.theme

import androidx.compose.ui.text.TextStyle

// Стили, которые называют только экраны инвентаризации; читают существующие члены RzText.

/** Подпись раздела в шапке места. */
val RzText.cabSection: TextStyle get() = label

/** Крупный моноширинный код места. */
val RzText.monoCode: TextStyle get() = code28

/** Основной текст заметок и пояснений. */
val RzText.body: TextStyle get() = sheetBody
