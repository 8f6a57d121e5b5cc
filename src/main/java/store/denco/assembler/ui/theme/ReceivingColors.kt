package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/*
 * Цвета экранов приёмки и проверки КИЗ под именами в нижнем регистре, которыми их читают экраны;
 * сами значения стоят в Color.kt.
 */

val rcvPlateIdle get() = RcvPlateIdle
val rcvPlateMuted get() = RcvPlateMuted
val rcvPlateMutedWord get() = RcvPlateMutedWord
val rcvPlateOk get() = RcvPlateOk
val rcvPlateRepeat get() = RcvPlateRepeat
val rcvPlateElsewhere get() = RcvPlateElsewhere
val rcvPlateForeign get() = RcvPlateForeign
val rcvPlateError get() = RcvPlateError
val rcvPlateHand get() = RcvPlateHand
val rcvScanLine get() = RcvScanLine
val rcvSurface2 get() = RcvSurface2
val rcvInkSecondary get() = RcvInkSecondary
val rcvPlateTileNew get() = RcvPlateTileNew
val rcvPlateTileQueued get() = RcvPlateTileQueued
val rcvPlateIdleGradientTop get() = RcvPlateIdleGradientTop
val rcvPlateOkGradientTop get() = RcvPlateOkGradientTop
val rcvPlateSubInk get() = RcvPlateSubInk

val wmsIntentBoxes get() = WmsIntentBoxes
val wmsAdjustInk get() = WmsAdjustInk
val wmsFlashBg get() = WmsFlashBg
val wmsRejectBg get() = WmsRejectBg
val wmsRejectInk get() = WmsRejectInk

/** Токены склада, которые читают только экраны приёмки, — из уже заданных токенов. */
val WarehouseTokens.stockRed: Color get() = stockErrorInk
val WarehouseTokens.stockMineInk: Color get() = stockAccentText
val WarehouseTokens.stockMineContainer: Color get() = stockAccentSubtle
val WarehouseTokens.StockSkeletonTint: Color get() = stockSpotlight
