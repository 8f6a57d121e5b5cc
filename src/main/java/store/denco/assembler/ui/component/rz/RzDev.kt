package store.denco.assembler.ui.component.rz

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText

/**
 * Device axes: big font scale and wide screen. Sizes and text styles are picked from them,
 * the wide screen taking precedence.
 */
class RzDev(val bigFont: Boolean, val wide: Boolean) {
    /** Outer page padding. */
    val pad: Dp get() = if (wide) Rz.padWide else Rz.pad

    /** Queue photo size. */
    val queuePhoto: Dp get() = when { wide -> Rz.photoQueueWide; bigFont -> Rz.photoQueueBig; else -> Rz.photoQueue }
    /** Seek photo size. */
    val seekPhoto: Dp get() = when { wide -> Rz.photoSeekWide; bigFont -> Rz.photoSeekBig; else -> Rz.photoSeek }
    /** Place photo size. */
    val placePhoto: Dp get() = when { wide -> Rz.photoPlaceWide; bigFont -> Rz.photoPlaceBig; else -> Rz.photoPlace }
    /** Text style for codes. */
    val code: TextStyle get() = when { wide -> RzText.code40; bigFont -> RzText.code28; else -> RzText.code32 }
    /** Text style for barcode digits. */
    val bcDigits: TextStyle get() = when { wide -> RzText.bcDigits26; bigFont -> RzText.bcDigits17; else -> RzText.bcDigits20 }
}
