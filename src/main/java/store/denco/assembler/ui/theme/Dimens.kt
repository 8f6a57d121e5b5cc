/*
 * A single Kotlin object holds fixed layout sizes as Compose Dp values, plus one TextUnit text
 * size. Screens read them as plain immutable vals. Every value is set once, when the object is
 * first touched, and nothing here changes them later. The second half of the object adds
 * capitalized read-only properties. Each has no backing field and returns the lowercase val it
 * wraps, so editing the lowercase value also moves its capitalized twin. Suppressing Detekt's
 * MagicNumber rule lets the numeric literals sit here without a warning on each line.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Layout tokens — spacing, radius, touch targets, image sizes.
 */
@Suppress("Detekt.MagicNumber")
public object Dimens {
    // Spacing scale
    public val spaceXxxs: Dp = 2.dp
    /**
     * The spacing scale grows strictly from 2dp to 48dp, and every step from 4dp up is a multiple
     * of 4. Keep that order when adding a step, since the names rank by size (Xxxs < Xxs < Xs < Sm
     * < Md < Lg < Xl < Xxl).
     */
    public val spaceXxs: Dp = 4.dp
    public val spaceXs: Dp = 8.dp
    public val spaceSm: Dp = 12.dp
    public val spaceMd: Dp = 16.dp
    public val spaceLg: Dp = 24.dp
    public val spaceXl: Dp = 32.dp
    public val spaceXxl: Dp = 48.dp

    // Corners
    public val radiusSm: Dp = 8.dp
    public val radiusMd: Dp = 16.dp
    public val radiusLg: Dp = 24.dp
    public val radiusPhoto: Dp = 12.dp
    /**
     * The large value gives a pill shape without knowing the component's size. When Compose draws
     * a RoundedCornerShape, it shrinks corners that do not fit the shorter side. A 56dp-tall
     * button with 999dp corners therefore ends up with 28dp half-circle ends.
     */
    public val radiusFull: Dp = 999.dp

    // Touch targets
    public val targetPrimary: Dp = 72.dp
    /**
     * Touch sizes rise in this order: targetMin 48 < targetSecondary 56 < targetPrimary 72 <
     * targetEdge 80. 48dp matches the Material minimum touch size. No other target token goes
     * below targetMin.
     */
    public val targetSecondary: Dp = 56.dp
    public val targetMin: Dp = 48.dp
    public val targetEdge: Dp = 80.dp

    // Card minimum heights
    public val cardQueueMinHeight: Dp = 96.dp
    public val cardPositionMinHeight: Dp = 128.dp
    public val cardModeMinHeight: Dp = 80.dp

    // Hub management tiles
    public val cardHubTileMinHeight: Dp = 190.dp

    // Product photos
    public val photoThumb: Dp = 72.dp
    /**
     * photoThumb equals targetPrimary at 72dp, but the two are separate vals, so changing one
     * leaves the other alone.
     */
    public val photoCard: Dp = 120.dp

    // Icons (worker screens)
    public val iconStatus: Dp = 32.dp
    public val iconNav: Dp = 28.dp

    // Photo sizes
    public val photoQueue: Dp = 88.dp
    /**
     * photoCardTablet and photoCardCompact are separate numbers, not derived from photoCard. A
     * layout that switches between them changes by 36dp (124 − 88).
     */
    public val photoCardTablet: Dp = 124.dp
    /**
     * photoCardCompact and photoQueue are both 88dp, but they are separate vals. Editing one does
     * not move the other.
     */
    public val photoCardCompact: Dp = 88.dp
    public val photoIdentityRow: Dp = 48.dp
    public val photoScanStep: Dp = 280.dp

    /**
     * At 46dp this is the one target-like size under targetMin's 48dp. Use it only where a larger
     * touch area wraps it.
     */
    public val checkAffordance: Dp = 46.dp
    /**
     * targetMain sits between targetSecondary (56) and targetPrimary (72). targetOrgan (88) and
     * keyPad (96) are larger than every value in the touch-target group above.
     */
    public val targetMain: Dp = 64.dp
    public val targetOrgan: Dp = 88.dp
    public val keyPad: Dp = 96.dp

    // Sign chip sides
    public val signSide: Dp = 96.dp
    public val signSquare: Dp = 68.dp

    // Row minimum heights
    public val rowDemandMinHeight: Dp = 96.dp
    public val rowPlainMinHeight: Dp = 72.dp

    public val glyphHero: Dp = 72.dp
    public val railWorkWidth: Dp = 360.dp
    public val barcodeListMinHeight: Dp = 148.dp
    public val badgeRow: Dp = 18.dp
    public val iconHeroExpanded: Dp = 120.dp
    public val glyphReward: Dp = 96.dp
    public val iconScanPrompt: Dp = 96.dp
    public val finishPanelExtra: Dp = 88.dp
    public val targetStep: Dp = 56.dp

    /**
     * With level WARNING, callers still compile but each use is flagged. ReplaceWith lets the IDE
     * swap in the given expression and add the listed import.
     */
    @Deprecated(
        message = "Picking reads PickingDimens.criticalNumberFloor — it scales by window size class (picking-ui.md §2.5, V-6). The flat 32.sp stays the floor for AssemblyScreen, AssemblyFinishPanel, StockCards and SkuIdentity.",
        replaceWith = ReplaceWith(
            "PickingDimens.criticalNumberFloor",
            "store.denco.assembler.feature.picking.ui.PickingDimens",
        ),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Sizes in sp follow the user's system font scale, unlike the dp values in the rest of this
     * object. At a 1.3 font scale this renders like 41.6dp of text.
     */
    public val textCriticalNumber: TextUnit = 32.sp

    public val railCollapsedWidth: Dp = 68.dp

    // Elevation
    public val elevFlat: Dp = 0.dp
    public val elevCard: Dp = 1.dp
    public val elevCardSelected: Dp = 3.dp
    public val elevTopBar: Dp = 2.dp
    public val elevSheet: Dp = 6.dp

    public val topBarHeight: Dp = 64.dp
    public val progressPanelHeight: Dp = 96.dp

    // Content widths and brand assets
    public val contentMaxWidthLogin: Dp = 520.dp
    public val logoLoginMaxHeight: Dp = 44.dp
    public val contentMaxWidthList: Dp = 720.dp
    public val crestMinHeight: Dp = 40.dp
    public val dialogMaxWidth: Dp = 560.dp

    public val statusRail: Dp = 4.dp
    public val iconInline: Dp = 20.dp
    public val carryAskListMin: Dp = 120.dp
    public val iconSmall: Dp = 16.dp
    /**
     * summaryColumnMax sits between dialogMaxWidth (560) and contentMaxWidthList (720).
     */
    public val summaryColumnMax: Dp = 600.dp

    // Stock owner front
    public val stockFeedMin: Dp = 128.dp
    public val stockTimeColumn: Dp = 44.dp
    public val stkEntryLeftMax: Dp = 440.dp
    public val scanFeedbackZoneMin: Dp = 28.dp

    // Intent glyph slots
    public val cardIntentLarge: Dp = 104.dp
    public val cardIntentSmall: Dp = 76.dp

    public val stockPhoto: Dp = 56.dp
    public val stockNarrow: Dp = 340.dp
    public val pickTargetStripHeight: Dp = 93.dp

    // Placement plates
    public val placePalletPlate: Dp = 56.dp
    /**
     * Each Dt50 plate is larger than its plain twin. Pallet goes from 56 to 72 (+16dp), and box
     * goes from 84 to 120 (+36dp).
     */
    public val placePalletPlateDt50: Dp = 72.dp
    public val placeBoxPlate: Dp = 84.dp
    public val placeBoxPlateDt50: Dp = 120.dp
    public val placePillBorder: Dp = 1.dp

    public val canonFrameStroke: Dp = 6.dp
    public val iconButton: Dp = 20.dp

    // Receiving
    public val rcvBar: Dp = 56.dp
    public val rcvIcon: Dp = 24.dp
    public val rcvIconSmall: Dp = 18.dp
    public val rcvPlateSquare: Dp = 40.dp
    public val rcvCmdSquare: Dp = 48.dp
    public val rcvHero: Dp = 88.dp
    public val rcvHeroScanner: Dp = 64.dp
    public val rcvCmdMin: Dp = 120.dp
    public val rcvCheck: Dp = 40.dp
    public val rcvSlot: Dp = 52.dp
    public val rcvCompactBody: Dp = 360.dp
    public val rcvFrame: Dp = 2.dp

    // Hub search field borders
    public val hubSearchBorder: Dp = 2.dp
    public val hubSearchBorderFocused: Dp = 3.dp

    public val rcvHairline: Dp = 1.dp
    /**
     * Fractional dp works because Compose defines a dp extension on Double. At density 2.0 this
     * converts to exactly 3px, while at density 1.0 it lands between pixels.
     */
    public val rcvSlotBorder: Dp = 1.5.dp

    // Receiving boxes
    public val rcvBoxPlate: Dp = 128.dp
    public val rcvBoxPlateCompact: Dp = 124.dp
    public val rcvBoxRow: Dp = 72.dp
    public val rcvBoxPhoto: Dp = 48.dp
    public val rcvBoxPhotoSheet: Dp = 64.dp
    /**
     * This photo corner (10dp) is smaller than the box corner rcvBoxRadius (16dp), so a photo
     * nested inside a box card gets a tighter curve.
     */
    public val rcvBoxPhotoRadius: Dp = 10.dp
    public val rcvBoxDot: Dp = 8.dp
    public val rcvBoxProgress: Dp = 3.dp
    public val rcvBoxViewfinder: Dp = 64.dp
    public val rcvBoxGlyph: Dp = 30.dp
    public val rcvBoxList: Dp = 128.dp
    public val rcvBoxKey: Dp = 56.dp
    public val rcvBoxRadius: Dp = 16.dp
    public val rcvBoxTabRadius: Dp = 14.dp
    public val rcvBoxPanel: Dp = 88.dp
    public val rcvBoxOutline: Dp = 1.5.dp
    public val rcvBoxLine: Dp = 2.dp
    /**
     * This explicit zero-size token can be used instead of a literal 0.dp. boxNoPad does the same
     * further down.
     */
    public val rcvBoxNoGap: Dp = 0.dp
    public val rcvBoxNote: Dp = 132.dp

    // Receiving pallets
    public val rcvPalletPlate: Dp = 120.dp
    public val rcvPalletPlatePadV: Dp = 10.dp
    public val rcvPalletCodeRow: Dp = 44.dp
    /**
     * The pallet tiles are 16×6dp with a 3dp gap. If three tiles sit in one row, the strip spans
     * 3×16 + 2×3 = 54dp.
     */
    public val rcvPalletTileW: Dp = 16.dp
    public val rcvPalletTileH: Dp = 6.dp
    public val rcvPalletTileGap: Dp = 3.dp
    public val rcvPalletTileRadius: Dp = 2.dp
    /**
     * The Narrow status height (64) is taller than the regular one (56), by 8dp.
     */
    public val rcvPalletStatus: Dp = 56.dp
    public val rcvPalletStatusNarrow: Dp = 64.dp
    public val rcvPalletHeader: Dp = 32.dp
    public val rcvPalletHeaderPadV: Dp = 6.dp
    public val rcvPalletRow: Dp = 64.dp
    public val rcvPalletRowPadV: Dp = 9.dp
    public val rcvPalletNum: Dp = 40.dp
    public val rcvPalletNumRadius: Dp = 10.dp
    public val rcvPalletSummary: Dp = 56.dp
    public val rcvPalletChip: Dp = 40.dp
    public val rcvPalletColumn: Dp = 720.dp

    // Receiving entry
    public val rcvEntrySeg: Dp = 6.dp
    /**
     * The entry segments follow the same 6dp size and 3dp gap as the pallet tile height and gap,
     * but they are kept as separate vals.
     */
    public val rcvEntrySegGap: Dp = 3.dp
    public val rcvEntryIcon: Dp = 20.dp
    public val rcvEntryArrow: Dp = 22.dp
    public val rcvEntryTile: Dp = 26.dp
    public val rcvEntryTileRadius: Dp = 7.dp
    public val rcvEntryGlow: Dp = 90.dp
    public val rcvEntryContinue: Dp = 60.dp
    public val rcvEntryContinueSq: Dp = 36.dp
    public val rcvEntryContinueRadius: Dp = 9.dp
    public val rcvEntryClientSq: Dp = 44.dp
    public val rcvEntryModeRadius: Dp = 11.dp
    public val rcvEntryModeInset: Dp = 68.dp
    public val rcvEntryHintGap: Dp = 10.dp
    public val rcvEntryRetryRadius: Dp = 14.dp

    // Receiving put-away
    public val rcvPutPlate: Dp = 112.dp
    public val rcvPutPlateCompact: Dp = 92.dp
    public val rcvPutBand: Dp = 56.dp
    public val rcvPutBandSq: Dp = 40.dp
    /**
     * The compact band square (32) is 8dp smaller than the regular one (40).
     */
    public val rcvPutBandSqCompact: Dp = 32.dp
    public val rcvPutEdge: Dp = 4.dp
    public val rcvPutRow: Dp = 64.dp
    public val rcvPutPhoto: Dp = 48.dp
    public val rcvPutQtyCol: Dp = 52.dp
    public val rcvPutEmpty: Dp = 96.dp
    public val rcvPutGlyph: Dp = 44.dp
    public val rcvPutGlyphRadius: Dp = 12.dp
    public val rcvPutDash: Dp = 6.dp

    public val stocktakeOwnerList: Dp = 320.dp
    public val rcvBindChip: Dp = 52.dp

    // Placement
    public val placePlateDense: Dp = 110.dp
    public val placeNodeIcon: Dp = 40.dp
    public val placeNodeIconRadius: Dp = 12.dp
    public val placeProductPhotoDense: Dp = 40.dp
    public val placeOrderIndent: Dp = 60.dp
    public val placeOrderIndentDense: Dp = 52.dp
    public val placeMpBadge: Dp = 20.dp
    public val placeMpBadgeRadius: Dp = 5.dp
    public val placeRing: Dp = 40.dp
    public val placeRingStroke: Dp = 5.dp
    public val placeShareHeight: Dp = 4.dp
    public val placeShareRadius: Dp = 2.dp
    public val placeExampleTile: Dp = 52.dp
    public val placeLocationRow: Dp = 64.dp
    public val placeLocationIcon: Dp = 44.dp
    public val placeScanHintSlot: Dp = 56.dp
    public val placeScanHintRadius: Dp = 16.dp
    public val placeDoneIcon: Dp = 72.dp
    public val placeCollapsedRow: Dp = 52.dp
    public val placeCommandPlate: Dp = 176.dp
    /**
     * Here the Dense variant is larger than the plain one: 192 versus 176 for the command plate,
     * and 40 versus 36 for the step pill. placePlateDense has no plain twin in this object.
     */
    public val placeCommandPlateDense: Dp = 192.dp
    public val placeRouteRow: Dp = 56.dp
    public val placeRouteCircle: Dp = 28.dp
    public val placeRouteRail: Dp = 2.dp
    public val placeMpLogo: Dp = 16.dp
    public val placeMpLogoRadius: Dp = 4.dp
    public val placeStepPill: Dp = 36.dp
    public val placeStepPillDense: Dp = 40.dp
    public val placeStepPillRadius: Dp = 10.dp
    public val placeCommandDoneCircle: Dp = 30.dp
    public val placeCommandCodeRow: Dp = 52.dp
    public val placeCommandShadow: Dp = 6.dp
    public val placeCommandHairline: Dp = 1.dp

    // Cart chip
    public val cartChipVisible: Dp = 40.dp
    /**
     * The Set paddings total 22dp (10 + 12) and the None paddings total 14dp (6 + 8). Switching
     * between them changes the chip's width by 8dp on top of its content.
     */
    public val cartChipPadStartSet: Dp = 10.dp
    public val cartChipPadEndSet: Dp = 12.dp
    public val cartChipPadStartNone: Dp = 6.dp
    public val cartChipPadEndNone: Dp = 8.dp

    // KIZ
    public val kizStatus: Dp = 32.dp
    public val kizIconSm: Dp = 16.dp
    public val kizIcon: Dp = 20.dp
    public val kizIconMd: Dp = 24.dp
    public val kizIconXl: Dp = 48.dp
    /**
     * kizPhotoRt and kizPhotoDt differ by 32dp (112 versus 144).
     */
    public val kizPhotoRt: Dp = 112.dp
    public val kizPhotoDt: Dp = 144.dp
    public val kizBorder: Dp = 2.dp

    // Box
    public val boxBar: Dp = 56.dp
    public val boxProgress: Dp = 6.dp
    public val boxStrip: Dp = 24.dp
    public val boxPlate: Dp = 88.dp
    public val boxHint: Dp = 40.dp
    public val boxResult: Dp = 64.dp
    public val boxDock: Dp = 88.dp
    public val boxDockBtn: Dp = 64.dp
    public val boxStockMin: Dp = 112.dp
    public val boxStockRow: Dp = 56.dp
    public val boxTallScreen: Dp = 600.dp
    public val boxPadKey: Dp = 56.dp
    public val boxLogo: Dp = 40.dp
    public val boxSheetMax: Dp = 360.dp
    /**
     * The border widths rise with severity: ok 1 < warn 2 < err 3. Keep that order so a heavier
     * state never draws a thinner edge.
     */
    public val boxBorderOk: Dp = 1.dp
    public val boxBorderWarn: Dp = 2.dp
    public val boxBorderErr: Dp = 3.dp
    public val boxNoPad: Dp = 0.dp

    // Unidentified goods
    public val unidBorder: Dp = 1.dp
    public val unidBtn: Dp = 56.dp
    /**
     * These names carry their own values, so changing the number would make the name misleading.
     * Add a new token instead.
     */
    public val unidDp12: Dp = 12.dp
    public val unidDp20: Dp = 20.dp
    public val unidDp24: Dp = 24.dp
    public val unidFieldPadV: Dp = 14.dp
    public val unidHair2: Dp = 2.dp
    public val unidHandleW: Dp = 36.dp
    public val unidIcon: Dp = 22.dp
    public val unidLine: Dp = 18.dp
    public val unidNumW: Dp = 96.dp
    public val unidRing: Dp = 3.dp
    public val unidShutterGap: Dp = 6.dp
    public val unidShutterZone: Dp = 120.dp
    public val unidSkeletonW: Dp = 160.dp
    public val unidStroke: Dp = 1.5.dp
    public val unidThumbMd: Dp = 84.dp
    public val unidThumbRadius: Dp = 10.dp
    public val unidThumbSm: Dp = 72.dp
    public val unidViewfinderMin: Dp = 240.dp

    // Names the screens use with a capital letter; each reads the token above.
    @get:JvmName("getCrestMinHeightAlias")
    public val CrestMinHeight: Dp get() = crestMinHeight
    /**
     * Kotlin builds each getter name by capitalizing the first letter, so crestMinHeight and
     * CrestMinHeight would both compile to getCrestMinHeight. That is a JVM signature clash. The
     * JvmName annotations rename every capitalized getter to a getXAlias form, which is also the
     * name Java callers must use.
     */
    @get:JvmName("getElevCardAlias")
    public val ElevCard: Dp get() = elevCard
    @get:JvmName("getElevCardSelectedAlias")
    public val ElevCardSelected: Dp get() = elevCardSelected
    @get:JvmName("getElevSheetAlias")
    public val ElevSheet: Dp get() = elevSheet
    @get:JvmName("getGlyphRewardAlias")
    public val GlyphReward: Dp get() = glyphReward
    @get:JvmName("getIconInlineAlias")
    public val IconInline: Dp get() = iconInline
    @get:JvmName("getKizBorderAlias")
    public val KizBorder: Dp get() = kizBorder
    @get:JvmName("getKizIconSmAlias")
    public val KizIconSm: Dp get() = kizIconSm
    @get:JvmName("getKizIconXlAlias")
    public val KizIconXl: Dp get() = kizIconXl
    @get:JvmName("getKizPhotoDtAlias")
    public val KizPhotoDt: Dp get() = kizPhotoDt
    @get:JvmName("getKizPhotoRtAlias")
    public val KizPhotoRt: Dp get() = kizPhotoRt
    @get:JvmName("getKizStatusAlias")
    public val KizStatus: Dp get() = kizStatus
    @get:JvmName("getPhotoScanStepAlias")
    public val PhotoScanStep: Dp get() = photoScanStep
    @get:JvmName("getPhotoThumbAlias")
    public val PhotoThumb: Dp get() = photoThumb
    @get:JvmName("getPlaceNodeIconAlias")
    public val PlaceNodeIcon: Dp get() = placeNodeIcon
    @get:JvmName("getPlaceNodeIconRadiusAlias")
    public val PlaceNodeIconRadius: Dp get() = placeNodeIconRadius
    @get:JvmName("getRadiusLgAlias")
    public val RadiusLg: Dp get() = radiusLg
    @get:JvmName("getRadiusMdAlias")
    public val RadiusMd: Dp get() = radiusMd
    @get:JvmName("getRadiusPhotoAlias")
    public val RadiusPhoto: Dp get() = radiusPhoto
    @get:JvmName("getRadiusSmAlias")
    public val RadiusSm: Dp get() = radiusSm
    @get:JvmName("getRcvBindChipAlias")
    public val RcvBindChip: Dp get() = rcvBindChip
    @get:JvmName("getRcvBoxPhotoAlias")
    public val RcvBoxPhoto: Dp get() = rcvBoxPhoto
    @get:JvmName("getRcvBoxRowAlias")
    public val RcvBoxRow: Dp get() = rcvBoxRow
    @get:JvmName("getRcvBoxTabRadiusAlias")
    public val RcvBoxTabRadius: Dp get() = rcvBoxTabRadius
    @get:JvmName("getRcvEntrySegAlias")
    public val RcvEntrySeg: Dp get() = rcvEntrySeg
    @get:JvmName("getRcvEntrySegGapAlias")
    public val RcvEntrySegGap: Dp get() = rcvEntrySegGap
    @get:JvmName("getRcvHairlineAlias")
    public val RcvHairline: Dp get() = rcvHairline
    @get:JvmName("getRcvIconAlias")
    public val RcvIcon: Dp get() = rcvIcon
    @get:JvmName("getScanFeedbackZoneMinAlias")
    public val ScanFeedbackZoneMin: Dp get() = scanFeedbackZoneMin
    /**
     * The spacing aliases cover every step from Xxxs to Xl, but there is no alias for spaceXxl.
     */
    @get:JvmName("getSpaceLgAlias")
    public val SpaceLg: Dp get() = spaceLg
    @get:JvmName("getSpaceMdAlias")
    public val SpaceMd: Dp get() = spaceMd
    @get:JvmName("getSpaceSmAlias")
    public val SpaceSm: Dp get() = spaceSm
    @get:JvmName("getSpaceXlAlias")
    public val SpaceXl: Dp get() = spaceXl
    @get:JvmName("getSpaceXsAlias")
    public val SpaceXs: Dp get() = spaceXs
    @get:JvmName("getSpaceXxsAlias")
    public val SpaceXxs: Dp get() = spaceXxs
    @get:JvmName("getSpaceXxxsAlias")
    public val SpaceXxxs: Dp get() = spaceXxxs
    @get:JvmName("getStockNarrowAlias")
    public val StockNarrow: Dp get() = stockNarrow
    @get:JvmName("getTargetEdgeAlias")
    public val TargetEdge: Dp get() = targetEdge
    @get:JvmName("getTargetMainAlias")
    public val TargetMain: Dp get() = targetMain
    @get:JvmName("getTargetMinAlias")
    public val TargetMin: Dp get() = targetMin
    @get:JvmName("getTargetPrimaryAlias")
    public val TargetPrimary: Dp get() = targetPrimary
    @get:JvmName("getTargetSecondaryAlias")
    public val TargetSecondary: Dp get() = targetSecondary
    @get:JvmName("getTargetStepAlias")
    public val TargetStep: Dp get() = targetStep
    @get:JvmName("getTextCriticalNumberAlias")
    public val TextCriticalNumber: TextUnit get() = textCriticalNumber
}
