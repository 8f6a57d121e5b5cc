/*
 * Holds the Place screens' design tokens as constant fields of one object: ARGB colors, shadow
 * colors beside elevation sizes, corner radii, spacing and component sizes in dp. Callers read the
 * fields directly, so there is no shared mutable state and no call order to respect. Fields ending
 * in Dense are alternates placed beside their base sizes; some are smaller and some are larger.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Place screen design tokens: colors, elevation, corners, spacing and component metrics.
 * Pure data, with no composables and no behaviour.
 */
object PlaceV3 {

    // Relative weights of the suspect panel's "no" / "yes" buttons.
    const val suspectBtnWeightNo = 1.6f
    /**
     * If used as row weights, the normal pair gives the "no" button 1.6 / 2.6 ≈ 62% of the shared
     * width, and the dense pair gives 1.3 / 2.3 ≈ 57%.
     */
    const val suspectBtnWeightNoDense = 1.3f
    const val suspectBtnWeightYes = 1.0f

    // ── Palette ──
    val canvas = Color(0xFFF2F2F7)            // root base tone
    val surface = Color(0xFFFFFFFF)
    /**
     * The Long is read as 0xAARRGGBB, so the alpha byte 0x29 (41/255) makes this border about 16%
     * opaque, and hair2's 0x1A is about 10%.
     */
    val hair = Color(0x293C3C43)              // resting border
    val hair2 = Color(0x1A3C3C43)             // lighter border
    val ink2 = Color(0xFF5E5E63)              // secondary text
    val ink3 = Color(0xFF8A8A8E)              // tertiary text
    val link = Color(0xFF0062C7)              // accent text
    val accentSoft = Color(0xFFE8F2FD)
    val accentFill = Color(0xFFDEECFB)
    val okInk = Color(0xFF0A6B2D)
    val okSoft = Color(0xFFE4F1E8)
    val errInk = Color(0xFFB3261E)
    val errSoft = Color(0xFFF8E7E6)
    val idleSoft = Color(0xFFEAEAEF)
    val idleInk = Color(0xFF3A3A3F)
    val neutralFill = Color(0x1F787880)
    val spot = Color(0xFFE9E9EE)
    val offInk = Color(0xFF636366)
    // Progress ring tracks: low-alpha versions of the hair base and of okInk.
    val ringTrack = Color(0x243C3C43)
    val okRingTrack = Color(0x2E0A6B2D)        // okInk @ ~18%
    val scrim = Color(0x6B000000)             // modal backdrop (dim)
    val dockFill = Color(0xFFFFFFFF)
    val dockFallback = Color(0xFFFFFFFF)
    val coachFill = Color(0xF0FFFFFF)

    // ── Tone wash ──
    val washAccent = Color(0x470071E3)
    val washOk = Color(0x4D1E8E3E)
    val washErr = Color(0x57C4271C)

    // ── Elevation (shadow colors) ──
    val shadowE1 = Color(0x0F000000)
    val shadowE2 = Color(0x1A000000)
    val shadowE3 = Color(0x47000000)

    // ── Elevation (dp) ──
    val e1 = 1.dp
    val e2 = 6.dp
    val e3 = 16.dp

    // ── Corners (dp) ──
    val radiusTag = 8.dp
    val radiusPhoto = 12.dp
    val radiusPhotoInner = 8.dp
    val radiusGroup = 16.dp

    // ── Spacing (dp) ──
    val none = 0.dp
    val gap4 = 4.dp
    val gap8 = 8.dp
    val padH = 12.dp
    val groupMargin = 8.dp
    val titleInset = 20.dp

    // ── Component metrics (dp) ──
    val photo = 48.dp
    val photoDense = 44.dp
    val photoPad = 4.dp
    val photoStackStep = 22.dp
    val photoStackStepDense = 20.dp
    val photoStack = 40.dp
    val photoStackDense = 36.dp
    val scanBadge = 22.dp
    val scanBadgeIcon = 14.dp
    val scanBadgeOffset = 5.dp
    val sizeBadgeH = 28.dp
    /**
     * Unlike photoDense, this dense height is larger than its base: 32 versus 28 dp. qtyDense also
     * exceeds qty, at 52 versus 44 dp.
     */
    val sizeBadgeHDense = 32.dp
    val sizeBadgeBoxH = 26.dp
    val sizeBadgeSmallH = 24.dp
    val sizeBadgePadH = 10.dp
    val sizeBadgeSmallPadH = 8.dp
    val sizeBadgeGap = 6.dp     // icon ↔ text inline gap
    val rowMin = 56.dp
    val qty = 44.dp
    val qtyDense = 52.dp
    val feather = 28.dp
    val flight = 12.dp
    val check = 32.dp
    val organH = 48.dp
    val organGap3 = 4.dp
    val organPad3 = 8.dp
    val up = 48.dp
    val upIcon = 24.dp
    val ring = 36.dp
    val ringStroke = 3.dp
    val ringIcon = 18.dp
    val stripPadStart = 8.dp
    val stripPadEnd = 16.dp
    val stripSkeletonW = 64.dp
    val stripSkeletonH = 24.dp
    val dock = 80.dp
    /**
     * This is numerically dock (80) plus dockGap (8).
     */
    val dockListPad = 88.dp
    val dockSlot = 64.dp
    val dockPadH = 12.dp
    val dockGap = 8.dp
    /**
     * 1.5.dp uses the Double overload of the dp extension, which stores the value as a float Dp.
     */
    val slotBorder = 1.5.dp
    val edgeWash = 48.dp
    val coachRadius = 16.dp
    val coachPad = 16.dp
    val coachBtn = 48.dp
    val coachBtnMinW = 112.dp
    val coachMargin = 12.dp
    val coachCutPad = 4.dp
    val coachCutRadius = 16.dp
    val coachGap = 8.dp
    val skeletonBar = 14.dp
    val banner = 100.dp
    val bannerPadV = 10.dp
    val bannerPadH = 16.dp
    val bannerGap = 4.dp

    // ── Place preview metrics (dp) ──
    val pRow = 58.dp
    val pRowPadStart = 12.dp
    val pRowPadEnd = 14.dp
    val pRowGap = 10.dp
    val pNumber = 24.dp
    val pPhotoW = 32.dp
    val pPhotoH = 42.dp
    val pPhotoRadius = 6.dp
    val pRail = 3.dp
    val pSecTop = 8.dp
    val pSecH = 16.dp
    val pButton = 48.dp
    val pButtonRetry = 56.dp
    val pButtonRadius = 12.dp
    val pButtonBorder = 1.5.dp
    val pMaybeGap = 6.dp
    val pQuietTop = 8.dp
    val pQuietBottom = 10.dp
    val pQuietPadV = 10.dp
    val pQuietRadius = 10.dp
    val pGo = 64.dp
    val pGoRadius = 14.dp
    val pGoIcon = 40.dp
    val pIcon = 24.dp
    val pDockGap = 10.dp
    val pGap3 = 3.dp
    val pSkelBar = 12.dp
    val pButtonPadH = 14.dp
    /**
     * The alpha 0x52 is exactly twice hair's 0x29, over the same 3C3C43 base, so this border is
     * about 32% opaque.
     */
    val hairStrong = Color(0x523C3C43)
    val textButtonInk = Color(0xFF48484C)
    val suspectPad = 12.dp
    val suspectGap = 8.dp
    val suspectPhotoW = 48.dp
    val suspectPhotoH = 64.dp
    val suspectPhotoWDense = 40.dp
    /**
     * 53 keeps the 48 by 64 (3:4) proportion of the normal photo at a 40 dp width: 40 × 64 / 48 ≈
     * 53.3, rounded down.
     */
    val suspectPhotoHDense = 53.dp
    val suspectButton = 52.dp
    val suspectTextBtn = 44.dp
    val suspectTextBtnPadH = 8.dp
    val suspectBackW = 72.dp
    val suspectStepper = 52.dp
    val suspectStepperGap = 16.dp
    val suspectCountMinW = 64.dp
    val suspectUndoBtn = 48.dp
    val suspectUndoBtnMinW = 88.dp
    val suspectTimer = 3.dp
    val suspectDot = 28.dp
    val suspectDotIcon = 18.dp
    val suspectChevron = 20.dp
    val suspectBadgeH = 32.dp
    /**
     * This is 16 dp larger than suspectBadgeH, so the badge's 32 dp height fits inside this size.
     */
    val suspectBadgeTarget = 48.dp
    val suspectBadgeIcon = 18.dp
    val suspectBadgePadStart = 8.dp
    val suspectBadgePadEnd = 10.dp
    val suspectHeadPadV = 8.dp
    val suspectBlockTop = 8.dp
    val suspectGap2 = 2.dp
    val suspectRowPadV = 6.dp
    val suspectRowPadEnd = 8.dp
}
