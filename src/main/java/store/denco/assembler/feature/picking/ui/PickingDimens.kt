package store.denco.assembler.feature.picking.ui

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import store.denco.assembler.ui.WidthClass

/**
 * Picking 画面のサイズ決定ロジック。
 *
 * critical number の sp 値を WidthClass で切り替える。
 */
object PickingDimens {
    /**
     * WidthClass ごとの critical number の文字サイズ。Compact では [criticalNumberFloor] を返す。
     */
    fun criticalNumber(widthClass: WidthClass): TextUnit = when (widthClass) {
        // Compact uses the floor value, so changing criticalNumberFloor also resizes Compact;
        // Medium and Expanded stay fixed.
        WidthClass.Compact -> criticalNumberFloor
        WidthClass.Medium -> 40.sp
        WidthClass.Expanded -> 48.sp
    }

    /** Compact 時の下限値。 */
    val criticalNumberFloor: TextUnit = 32.sp
}
