/*
 * Holds a fixed composable that draws a SectionLabel whose text is one non-breaking space.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.Composable

internal object ComposableSingletonsPlaceCardPalletKt {
  val lambda207672394: @Composable (() -> Unit) = {
    SectionLabel("\u00A0", null)
  }
}
