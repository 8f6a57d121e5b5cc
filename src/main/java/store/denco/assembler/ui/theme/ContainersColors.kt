package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/*
 * Цвета экранов тары (перемещение, инспектор): плитки вида «коробка / паллета» и
 * градиенты карточки прохода, которые читаются по именам в нижнем регистре.
 */

/** Коробка: тёплый янтарный знак на светлой подложке. */
val cmKindBox = Color(0xFF8A5300)
val cmKindBoxContainer = Color(0xFFFFEFD6)

/** Паллета: фиолетовый знак на светлой подложке. */
val cmKindPallet = WarehouseTokens.czInk
val cmKindPalletContainer = WarehouseTokens.czSoft

val inspectorPassTop get() = InspectorPassTop
val inspectorPassBottom get() = InspectorPassBottom
val inspectorBarStart get() = InspectorBarStart
val inspectorBarEnd get() = InspectorBarEnd
val inspectorAvatarTop get() = InspectorAvatarTop
val inspectorAvatarBottom get() = InspectorAvatarBottom
