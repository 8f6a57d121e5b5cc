/*
 * Collects fixed dimension values as read-only Dp constants in one singleton object, grouped by
 * blank lines into related sets such as icons, pills, strips, docks, crumbs and box rows. Nothing
 * here is computed or changed at runtime, and each value becomes pixels only through the screen
 * density where it is used. Several sizes come in plain and Dense pairs, and a few come in Compact
 * pairs.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PlaceCard {

    val icon16: Dp = 16.dp
    val icon20: Dp = 20.dp
    val icon22: Dp = 22.dp
    val icon28: Dp = 28.dp

    val typePillPadH: Dp = 7.dp
    /**
     * Dense does not mean smaller throughout: plateDense is 16.dp larger than plate (192 vs 176),
     * and stripDense, blockHeaderDense, routeNoDense, listHeaderDense and crumbDense also exceed
     * their plain values, while dockDense, photoRowDense, boxThumbDense and boxThumbOverlapDense
     * are smaller.
     */
    val plate: Dp = 176.dp
    val plateDense: Dp = 192.dp
    val platePadBottom: Dp = 10.dp
    val kindPadStart: Dp = 6.dp
    val kindPadEnd: Dp = 9.dp
    val bandPad: Dp = 10.dp
    val skelLine: Dp = 22.dp
    val groupGap: Dp = 10.dp
    val headerEnd: Dp = 20.dp
    val plateRow1: Dp = 24.dp
    val bandRadius: Dp = 10.dp
    /**
     * 999.dp is far beyond half of any size in this object, so as a corner radius it gives fully
     * rounded pill ends.
     */
    val kindPillRadius: Dp = 999.dp
    val typePillRadius: Dp = 6.dp
    val sizePillRadius: Dp = 8.dp
    val thumbRadius: Dp = 9.dp
    val rail: Dp = 4.dp

    val strip: Dp = 48.dp
    val stripDense: Dp = 60.dp
    val stripGap: Dp = 10.dp
    val takeRow: Dp = 96.dp
    val tile: Dp = 64.dp
    val tileRadius: Dp = 14.dp
    val quietRow: Dp = 56.dp

    val stripPadStart: Dp = 4.dp
    val stripPadEnd: Dp = 12.dp
    val stripItemGap: Dp = 6.dp
    val rowPad: Dp = 8.dp
    val rowPadStart: Dp = 12.dp
    val rowPadV: Dp = 10.dp
    val rowColGap: Dp = 10.dp
    val slotGap: Dp = 12.dp
    val slotPad: Dp = 4.dp
    val slotIconGap: Dp = 8.dp
    val near: Dp = 72.dp
    val nearPin: Dp = 40.dp
    val nearPinRadius: Dp = 12.dp

    val shadeOverlay: Dp = 14.dp

    val dock: Dp = 96.dp
    val dockDense: Dp = 80.dp
    val dockGapDense: Dp = 8.dp
    val dockPad: Dp = 16.dp
    val dockSlot: Dp = 64.dp

    val blockHeader: Dp = 28.dp
    val blockHeaderDense: Dp = 32.dp
    val group: Dp = 16.dp
    val containerRow: Dp = 64.dp
    val routeNo: Dp = 22.dp
    val routeNoDense: Dp = 28.dp

    val skelKey: Dp = 120.dp

    val skelKeyH: Dp = 26.dp
    val skelBar: Dp = 14.dp

    val progress: Dp = 4.dp
    val organ: Dp = 48.dp
    val photoRow: Dp = 48.dp
    val fold: Dp = 56.dp

    val closedTick: Dp = 56.dp
    val qtyBlock: Dp = 64.dp
    val qtyCheck: Dp = 34.dp
    val pickDock: Dp = 80.dp
    val pickDockPad: Dp = 12.dp
    val pickRowMin: Dp = 56.dp
    val organPadH: Dp = 14.dp
    val skeletonRowDense: Dp = 72.dp
    val photoRowDense: Dp = 40.dp
    val foldRow: Dp = 40.dp

    val listHeader: Dp = 32.dp
    val listHeaderDense: Dp = 40.dp
    val listMin: Dp = 128.dp
    /**
     * The only fractional value here: 1.5 is a Double, which the dp extension accepts.
     */
    val retryBorder: Dp = 1.5.dp

    val crumb: Dp = 40.dp
    val crumbDense: Dp = 44.dp
    val crumbChip: Dp = 32.dp
    val crumbChipTarget: Dp = 48.dp
    val crumbChipEnd: Dp = 10.dp
    val crumbGap: Dp = 5.dp
    val crumbSkeleton: Dp = 88.dp

    val boxRow: Dp = 73.dp
    val boxThumb: Dp = 36.dp
    val boxThumbDense: Dp = 30.dp
    val boxThumbOverlap: Dp = 14.dp
    val boxThumbOverlapDense: Dp = 12.dp
    val boxQty: Dp = 56.dp
    val boxRing: Dp = 2.dp

    val hairline: Dp = 1.dp
    val nearCompact: Dp = 56.dp
    /**
     * The Compact pair shrinks near from 72.dp to 56.dp and nearPin from 40.dp to 32.dp.
     */
    val nearPinCompact: Dp = 32.dp

    val elevGroup: Dp = 2.dp
}
