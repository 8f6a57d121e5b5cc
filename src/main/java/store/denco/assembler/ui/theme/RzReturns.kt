/*
 * Keeps the fixed sizes of the returns screens as shared, read-only values in one object. Most are
 * Dp, but panelTall and doneAlpha are plain Float fractions. The only logic is photoChrome(video),
 * which adds the notice height to a private base height when video is true.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Геометрия экранов возвратов.
 */
object RzReturns {

    val scanCardMin = 160.dp
    val gradeGood = 72.dp
    val bigTap = 64.dp
    val shutter = 72.dp

    val cameraMin = 240.dp
    val qrMax = 480.dp
    val stepper = 72.dp

    val reasonTile = 96.dp
    val subTile = 80.dp
    val gradeCell = 56.dp
    val thumbH = 64.dp
    val thumbRadius = 10.dp
    val chipH = 44.dp
    val cameraMinH = 120.dp
    val cameraMaxH = 240.dp
    /**
     * This is private, so callers can read it only through photoChrome(video), which may add
     * noticeH.
     */
    private val photoChrome = 490.dp
    /**
     * This is also public, so it is used both on its own and inside photoChrome(true), which gives
     * 490 + 64 = 554 dp.
     */
    val noticeH = 64.dp
    val shutterRing = 4.dp
    val shutterInset = 8.dp
    val thumbW = 48.dp
    /** Доля высоты, а не Dp. */
    val panelTall = 0.55f

    /**
     * These three photo sizes are alternatives, and nothing in this object picks one of them.
     */
    val cardPhoto = 176.dp
    val cardPhotoWide = 200.dp
    val cardPhotoMulti = 107.dp
    val multiTile = 44.dp

    val multiBadge = 18.dp
    val multiBadgeIcon = 12.dp
    val multiSeg = 8.dp
    val multiSegGap = 6.dp

    val multiRadius = 18.dp
    val multiTileRadius = 10.dp
    val multiTilePhotoRadius = 7.dp
    val multiRing = 2.dp

    val decisionRadius = 20.dp

    val extraRow = 56.dp

    val stepBtn = 48.dp
    val check = 28.dp
    val checkRadius = 8.dp
    val miniPhoto = 64.dp

    val skLine = 18.dp
    val skLineGap = 8.dp
    val cartRow = 96.dp
    val progressH = 8.dp

    val callout = 56.dp
    val calloutIcon = 40.dp

    val putPhoto = 200.dp
    val putPhotoWide = 240.dp
    /** Альфа, а не Dp. */
    val doneAlpha = 0.55f

    val mpLogo = 28.dp

    val mpLogoRow = 24.dp

    val scanFrame = 132.dp

    val skRow = 96.dp

    val priceStrip = 64.dp

    val miniPhotoCompact = 48.dp

    val stickerBars = 40.dp
    val stickerBarsW = 88.dp

    /**
     * Высота обвязки вокруг фото; для видео добавляется [noticeH].
     */
    fun photoChrome(video: Boolean): Dp = if (video) photoChrome + noticeH else photoChrome
}
