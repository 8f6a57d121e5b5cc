package store.denco.assembler.feature.picking

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

/**
 * Land [index] in view for the walk flow, its top pushed under the sticky slide bar
 * (`-stickyHeaderPx`).
 *
 * Each round waits a frame, re-targets from the freshly measured offsets and scrolls; a card
 * that was not yet measured gets one more round. With [keepIfVisible], a card already
 * settled in view stays put.
 */
suspend fun LazyListState.settleOnCursor(
    index: Int,
    stickyHeaderPx: Int,
    bottomOverlayPx: Int,
    keepIfVisible: Boolean,
) {
    // At most two rounds. A card not yet laid out is first scrolled blind under the bar, then the
    // second round measures it and corrects the target.
    repeat(2) {
        withFrameNanos { } // let the pending scroll apply and the row be measured
        val layout = layoutInfo
        val card = layout.visibleItemsInfo.firstOrNull { it.index == index }
        val plan = walkScrollPlan(
            cardOffsetPx = card?.offset,
            cardSizePx = card?.size ?: 0,
            viewportEndPx = layout.viewportEndOffset,
            bottomOverlayPx = bottomOverlayPx,
            stickyHeaderPx = stickyHeaderPx,
        )
        val targetPx = when (plan) {
            is WalkScroll.To -> plan.scrollOffsetPx
            // Without keepIfVisible, a settled card is still re-anchored right under the sticky
            // bar.
            WalkScroll.Settled -> if (keepIfVisible) return else -stickyHeaderPx
        }
        scrollToItem(index, targetPx)
        if (card != null) return // it was measured: the scroll above re-anchored it
    }
}

/**
 * The walk-flow cursor scroll decision, from the card's measured position.
 *
 * - The bottom overlay, when present, is taken off the viewport end.
 * - A card fully between the sticky bar and that end is [WalkScroll.Settled]; otherwise the
 *   target is the anchor from [settleAnchorPx].
 * - `null` = the card is not measured: scroll it under the sticky bar.
 */
fun walkScrollPlan(
    cardOffsetPx: Int?,
    cardSizePx: Int,
    viewportEndPx: Int,
    bottomOverlayPx: Int,
    stickyHeaderPx: Int,
): WalkScroll {
    if (cardOffsetPx == null) return WalkScroll.To(scrollOffsetPx = -stickyHeaderPx)
    // A zero or negative overlay leaves the full viewport end in use.
    val usableEnd = viewportEndPx - if (bottomOverlayPx > 0) bottomOverlayPx else 0
    // Example: bar 120, end 1800. A 400px card anchors at 120. A 2000px card gets min(120, -200) =
    // -200, so the scroll offset is 200 and its bottom meets 1800.
    return when {
        cardOffsetPx >= stickyHeaderPx && cardOffsetPx + cardSizePx <= usableEnd ->
            WalkScroll.Settled
        else -> WalkScroll.To(
            scrollOffsetPx = -settleAnchorPx(stickyHeaderPx, usableEnd, cardSizePx),
        )
    }
}

/**
 * The anchor that puts a card's top under the sticky slide bar, never pushing its bottom
 * past [overlayTopPx]: the full anchor when it fits, the clamped tail otherwise.
 */
fun settleAnchorPx(stickyHeaderPx: Int, overlayTopPx: Int, cardSizePx: Int): Int =
    minOf(stickyHeaderPx, overlayTopPx - cardSizePx)
