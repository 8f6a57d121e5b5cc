package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/*
 * Rozysk place-card names that stand for members of [RzPalette] and [RzText].
 */

/** Status strip: a busy place (orphans, class A). */
val RzPalette.stBusy: Color get() = warnSolid

/** Status strip: a held place (class B). */
val RzPalette.stHeld: Color get() = acc

/** Status strip: a free place. */
val RzPalette.stFree: Color get() = okSolid

/** Soft accent fill behind the ABC-class mark. */
val RzPalette.accSoft: Color get() = accBg

/** Cell code styles of the place card. */
object RzType {
    /** First part of the cell code. */
    val Cell: TextStyle = RzText.cd.copy(fontSize = 20.sp, lineHeight = 22.sp)

    /** Rest of the cell code, after the first part. */
    val CellDim: TextStyle = RzText.cd.copy(fontSize = 14.sp, lineHeight = 18.sp)

    /** Dash in place of a badge when the place has no zone and no marketplace. */
    val CassMeta: TextStyle = RzText.cab
}
