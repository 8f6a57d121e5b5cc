/*
 * Draws the box row at a list index. It casts the item to ReceiptBoxOut and looks up its mark in
 * state.boxMarks by the key built from kind and code. It then hands BoxRow a callback that calls
 * onOpen with that box.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.scan.markKey
import store.denco.assembler.data.wms.ReceiptBoxOut

/**
 * Содержимое строки короба: [BoxRow] с меткой ([BoxMark]) и открытием короба по нажатию.
 */
internal class BoxListBoxItem(
  private val items: List<Any?>,
  private val state: ReceiveWorkUiState,
  private val onOpen: (ReceiptBoxOut) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    idx: Int,
  ) {
    // The cast throws if the item at idx is not a ReceiptBoxOut.
    val box = items[idx] as ReceiptBoxOut
    // A box with no entry in boxMarks gets a null mark.
    val mark = state.boxMarks[markKey(box.kind, box.boxCode)]
    BoxRow(
      box,
      mark,
      { onOpen(box) },
    )
  }
}
