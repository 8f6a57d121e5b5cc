package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Names that only the returns screens use, joined to the Rz palette and type.
val RzPalette.accTx: Color get() = acc
val RzText.sub: TextStyle get() = cab
