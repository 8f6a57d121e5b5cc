package store.denco.assembler.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Dp sizes, radii and spacing constants for the UI, plus a few proportion
 * constants.
 */
object Rz {
  /**
   * Compared against the system font scale, where 1.0 is the default. A user at 1.3 gets the Big
   * sizes and one at 1.1 does not.
   */
  const val BIG_FONT = 1.15f       // font scale at or above which the "Big" sizes apply
  /**
   * On an 800dp-tall screen this caps a sheet at 680dp.
   */
  const val SHEET_MAX_FRAC = 0.85f // sheet height cap as a fraction of the screen
  /**
   * A 360dp-wide phone keeps the base sizes, and a 411dp-wide one takes the Wide sizes.
   */
  const val WIDE_DP = 400          // screen width (dp) from which the "Wide" sizes apply

  // Spatial
  val pad = 16.dp            // main screen / sheet horizontal padding
  val padWide = 24.dp        // wide sections
  val spaceXxs = 4.dp
  val spaceXs = 8.dp
  val spaceSm = 12.dp
  val spaceMd = 16.dp
  val hairline = 1.dp        // rules and borders
  val loadingStroke = 2.dp   // inline spinner stroke
  val layerShadow = 8.dp     // lifted layer shadow
  /**
   * Compose rounded shapes clamp each corner to half the shorter side, so a value this large gives
   * a full pill or circle for every size in this file.
   */
  val radiusFull = 999.dp    // fully-rounded pill / dot

  // Size
  val cardRadius = 22.dp     // assembly cards
  val cardMinH = 108.dp      // assembly card height
  val cardInsetStart = 10.dp
  val cardInsetV = 10.dp     // card vertical padding
  val listBottomPad = 24.dp  // list end padding past the last card
  val listMaxW = 640.dp      // list column width cap on wide viewports
  val panelMaxW = 360.dp     // centered panels
  val progressH = 3.dp       // progress bar height
  val ageW = 60.dp           // assembly-age column
  val ageHeroW = 76.dp
  val ageTilePadH = 4.dp     // age tile horizontal padding
  val ageTilePadV = 10.dp    // age tile vertical padding
  val ageGaugeH = 4.dp       // age tile gauge height
  val ageGaugeGap = 7.dp     // gauge to numeral gap
  val photoQueue = 80.dp
  /**
   * The Big variants are smaller than the base size (72 vs 80 here), so a larger font scale
   * shrinks photos rather than growing them. The Wide variants are larger than the base.
   */
  val photoQueueBig = 72.dp  // same, for large font scale
  val photoQueueWide = 96.dp // same, on wide screens
  val photoQueueRadius = 15.dp
  val photoSeek = 128.dp
  val photoSeekBig = 112.dp  // same, for large font scale
  val photoSeekWide = 176.dp // same, on wide screens
  val photoPlace = 80.dp
  val photoPlaceBig = 72.dp  // same, for large font scale
  val photoPlaceWide = 88.dp // same, on wide screens
  val photoPosRadius = 20.dp
  val logoSm = 20.dp
  val logoBig = 28.dp
  val mpCountSkelW = 22.dp   // count badge skeleton
  val mpCountSkelH = 14.dp
  val iconStop = 36.dp
  val photoShip = 56.dp
  val photoShipCard = 48.dp
  val shipPlateRadius = 14.dp
  val shipBoxRadius = 12.dp
  /**
   * 48dp matches the Material minimum touch target. The button, tab, search, back and key heights
   * in this file are all at or above it.
   */
  val cueMinH = 48.dp        // shared touch-target floor
  val cueMinW = 56.dp
  val cueBorder = 1.5.dp
  val cuePadH = 10.dp
  val cuePadV = 4.dp
  val btnH = 56.dp
  val btnSmH = 48.dp
  val btnRadius = 18.dp
  val btnSmRadius = 14.dp
  val btnPadH = 10.dp
  val btnPadV = 8.dp
  val btnGap = 8.dp
  val keyH = 56.dp           // numpad key height
  val barH = 52.dp           // scan bar height
  val backSize = 48.dp       // back icon-button size
  val chipRadius = 9.dp
  val chipPadH = 8.dp        // chip inner padding
  val chipPadV = 3.dp
  val chipGap = 5.dp
  val chipRowGap = 5.dp
  val swatch = 10.dp         // colour-mark dot
  val pillPadH = 9.dp
  val pillPadV = 3.dp
  val countMin = 24.dp       // count badge minimum size
  val countPadH = 6.dp
  val countPadV = 2.dp
  val segMin = 60.dp
  val segRadius = 18.dp
  val segPadV = 6.dp
  val pcRadius = 24.dp
  val pcPad = 12.dp
  val pcGap = 10.dp
  val nameGap = 6.dp
  val bcRadius = 16.dp       // barcode tile corner
  val bcPadH = 12.dp
  val bcPadV = 10.dp
  val noticeRadius = 20.dp   // notice corner
  val noticePad = 14.dp      // notice inner padding
  val sheetRadius = 28.dp    // modal sheet top corners
  val grabW = 40.dp          // sheet grab-handle width
  val grabH = 4.dp
  val iconBars = 26.dp
  val iconSm = 18.dp
  val iconMd = 24.dp
  val iconXl = 44.dp
  val emptyRing = 96.dp      // empty-state ring
  val stepDot = 34.dp        // step marker
  val stepW = 68.dp          // step column width
  val stepLine = 4.dp
  val railW = 32.dp
  val illH = 84.dp           // empty-state illustration height
  val stopRadius = 20.dp     // stop row corner
  val stopPadV = 10.dp
  val stopPadH = 12.dp
  val stopCurPad = 14.dp     // current stop row padding
  val qtyBtn = 56.dp         // +/- touch button
  val doneDot = 32.dp
  val plateCheck = 56.dp
  val plateBtnH = 60.dp
  val tabH = 48.dp           // tab height
  val tabsRadius = 18.dp     // tabs container corner
  val tabRadius = 14.dp      // tab corner
  val tabsPad = 4.dp         // tabs container padding
  val placeCardMinH = 88.dp
  val placeThumb = 28.dp
  val ageMiniW = 44.dp       // compact age column
  val tabletListW = 380.dp   // tablet list sidebar width
  val none = 0.dp
  val stripH = 64.dp
  val stripRadius = 20.dp
  val stripShadow = 6.dp
  val stripClose = 48.dp
  val stripBadge = 18.dp
  val stripBadgeIcon = 12.dp
  val mpTileH = 56.dp
  val clientRowMin = 56.dp   // client row touch floor
  val radioSize = 24.dp
  val countPillMin = 36.dp
  val searchH = 48.dp        // search field height
  val searchRadius = 16.dp   // search field corner
  val matchRadius = 4.dp
  val resetMinW = 104.dp
  val filterPanelW = 320.dp  // filter panel width
  val filterSheetMaxW = 480.dp // filter sheet width cap
  val takeResetW = 96.dp
  val emptyIconBig = 72.dp
  val emptyIconMid = 56.dp
  val btnCapW = 280.dp       // button width cap
  val queueAgeW = 52.dp
  val queuePhoto = 48.dp
  val queueInsetV = 6.dp
  val sheetExtend = 120.dp
  val appearOffset = 8.dp    // appear slide distance
  val treeRow = 40.dp        // tree row height
  val treeLineInset = 9.dp
  val treeLineGap = 14.dp
  val treeConnector = 10.dp
  val scanHintIcon = 16.dp
  val avatar = 36.dp
  val nodeHalo = 3.dp
  val skelNow = 96.dp
  val skelRow = 62.dp        // skeleton row height
  val releaseSheetMaxH = 640.dp
}
