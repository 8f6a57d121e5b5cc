package store.denco.assembler.feature.wms

import androidx.compose.foundation.lazy.LazyListState

/** oneScroll 일 때만 목록 맨 위로 스크롤. */
private class ScrollToTop(private val oneScroll: Boolean, private val listState: LazyListState) {
    /**
     * Jumps without animation to item 0 at offset 0, and does nothing when oneScroll is false.
     */
    suspend operator fun invoke() { if (oneScroll) listState.scrollToItem(0, 0) }
}
