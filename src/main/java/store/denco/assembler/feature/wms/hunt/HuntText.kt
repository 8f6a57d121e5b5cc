package store.denco.assembler.feature.wms.hunt

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.RzText

/** Крупные цифры экрана розыска: очередь, счёт и клавиши ввода. *Wide — для широких экранов. */
object HuntText {
    val queueNum: TextStyle get() = RzText.code40
    val queueNumWide: TextStyle get() = RzText.code40.copy(fontSize = 52.sp, lineHeight = 56.sp)
    val count: TextStyle get() = RzText.code40
    val countWide: TextStyle get() = RzText.code40.copy(fontSize = 64.sp, lineHeight = 68.sp)
    val key: TextStyle get() = Inv.key22
}
