/*
 * Two fully opaque ARGB colours, since the leading FF byte is alpha.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color

val PlaceCardSlotTop: Color = Color(0xFF1A85F0)

val PlaceCardSlotBottom: Color = Color(0xFF0071E3)
