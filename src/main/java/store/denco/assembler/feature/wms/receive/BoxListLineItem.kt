package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.ReceiptBoxLineOut

/**
 * Содержимое строки открытого короба: [CompositionRow] с кодом короба.
 */
internal class BoxListLineItem(
  private val items: List<Any?>,
  /** Открытый короб — для его кода в строках. */
  private val own: OwnBox?,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    idx: Int,
  ) {
    // Every item in this list must be a ReceiptBoxLineOut, or the cast throws ClassCastException.
    val row = items[idx] as ReceiptBoxLineOut
    // With no open box, or a null anywhere along the chain, an empty string is passed as the code.
    CompositionRow(own?.card?.boxCode ?: "", row)
  }
}
