package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color

/** Colours and gauge value for an age tile. */
class RzAge(val top: Color, val bottom: Color, val ink: Color, val gauge: Float)
