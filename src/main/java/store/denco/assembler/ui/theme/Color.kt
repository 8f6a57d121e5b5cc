/*
 * Maps the design token objects onto named Compose colors: a Material 3 light set, a matching dark
 * set, and app-specific groups for warnings, pick states, warehouse actions, receiving plates and
 * marketplaces. Most values reference `LightTokens`, `DarkTokens`, `PrimitiveTokens` or
 * `WarehouseTokens`, so regenerating those objects recolors these names. The rest are hard-coded
 * literals that stay fixed. Every value is a top-level read-only property with no theme switching
 * of its own, so callers must choose the light or dark name themselves.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.DarkTokens
import store.denco.assembler.ui.theme.tokens.LightTokens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Theme colors sourced from the generated design token objects.

// ── Material 3 Light ──────────────────────────────────────────────────────────
val LightPrimary: Color = LightTokens.accentHoverSemantic

/**
 * Each On* color is the content color drawn over the role of the same name. `neutral0` also serves
 * `LightOnSecondary`, `LightOnTertiary` and `LightOnError`, so changing that primitive recolors
 * all four roles.
 */
val LightOnPrimary: Color = PrimitiveTokens.neutral0

val LightPrimaryContainer: Color = LightTokens.accentSubtleSemantic

val LightOnPrimaryContainer: Color = LightTokens.accentActiveSemantic

val LightSecondary: Color = PrimitiveTokens.neutral700

val LightOnSecondary: Color = PrimitiveTokens.neutral0

val LightSecondaryContainer: Color = LightTokens.surfaceSpotlightSemantic

val LightOnSecondaryContainer: Color = LightTokens.textPrimarySemantic

/**
 * The tertiary role is filled from the success tokens rather than accent ones, so anything styled
 * as tertiary takes the success tone.
 */
val LightTertiary: Color = LightTokens.successActiveSemantic

val LightOnTertiary: Color = PrimitiveTokens.neutral0

val LightTertiaryContainer: Color = LightTokens.successSubtleSemantic

val LightOnTertiaryContainer: Color = PrimitiveTokens.green900

// ── Surfaces ──────────────────────────────────────────────────────────────────
val LightBackground: Color = LightTokens.surfaceGroundSemantic

val LightOnBackground: Color = LightTokens.textPrimarySemantic

val LightSurface: Color = LightTokens.surfaceBaseSemantic

val LightOnSurface: Color = LightTokens.textPrimarySemantic

val LightSurfaceVariant: Color = LightTokens.surfaceSpotlightSemantic

val LightOnSurfaceVariant: Color = LightTokens.textSecondarySemantic

/**
 * `LightSurfaceContainerLowest` resolves to the same token as `LightSurface`, and
 * `LightSurfaceContainerLow` to the same token as `LightBackground`.
 */
val LightSurfaceContainerLowest: Color = LightTokens.surfaceBaseSemantic

val LightSurfaceContainerLow: Color = LightTokens.surfaceGroundSemantic

/**
 * `LightSurfaceContainer`, `LightSurfaceContainerHigh` and `LightSurfaceContainerHighest` share
 * one token, so these three tiers look identical in light. Editing `surfaceSpotlightSemantic` also
 * moves `LightSurfaceVariant` and `LightSecondaryContainer`.
 */
val LightSurfaceContainer: Color = LightTokens.surfaceSpotlightSemantic

val LightSurfaceContainerHigh: Color = LightTokens.surfaceSpotlightSemantic

val LightSurfaceContainerHighest: Color = LightTokens.surfaceSpotlightSemantic

// ── Borders / Misc ────────────────────────────────────────────────────────────
val LightOutline: Color = PrimitiveTokens.neutral500

val LightOutlineVariant: Color = LightTokens.borderSubtleSemantic

val LightError: Color = LightTokens.dangerActiveSemantic

val LightOnError: Color = PrimitiveTokens.neutral0

val LightErrorContainer: Color = LightTokens.dangerSubtleSemantic

/**
 * Uses the same token as `LightError`, so error text on an error container matches the plain error
 * color.
 */
val LightOnErrorContainer: Color = LightTokens.dangerActiveSemantic

/**
 * The inverse pair swaps the primary text token and the base surface token, so it flips foreground
 * and background.
 */
val LightInverseSurface: Color = LightTokens.textPrimarySemantic

val LightInverseOnSurface: Color = LightTokens.surfaceBaseSemantic

// ── Material 3 Dark ───────────────────────────────────────────────────────────
val DarkPrimary: Color = PrimitiveTokens.indigo200

/**
 * The dark primary and its on/container-content colors read `PrimitiveTokens` directly, bypassing
 * the `DarkTokens` accent layer. Changes to the `DarkTokens` accent values reach only
 * `DarkPrimaryContainer`.
 */
val DarkOnPrimary: Color = PrimitiveTokens.indigo900

val DarkPrimaryContainer: Color = DarkTokens.accentSubtleSemantic

val DarkOnPrimaryContainer: Color = PrimitiveTokens.indigo100

val DarkSecondary: Color = PrimitiveTokens.neutral300

val DarkOnSecondary: Color = DarkTokens.surfaceGroundSemantic

/**
 * `surfaceOverlaySemantic` is shared by `DarkSecondaryContainer`, `DarkSurfaceVariant` and
 * `DarkSurfaceContainerHigh`.
 */
val DarkSecondaryContainer: Color = DarkTokens.surfaceOverlaySemantic

val DarkOnSecondaryContainer: Color = DarkTokens.textPrimarySemantic

val DarkTertiary: Color = PrimitiveTokens.green200

val DarkOnTertiary: Color = PrimitiveTokens.green900

val DarkTertiaryContainer: Color = DarkTokens.successSubtleSemantic

val DarkOnTertiaryContainer: Color = PrimitiveTokens.green100

// ── Dark Surfaces ─────────────────────────────────────────────────────────────
val DarkBackground: Color = DarkTokens.surfaceGroundSemantic

val DarkOnBackground: Color = DarkTokens.textPrimarySemantic

val DarkSurface: Color = DarkTokens.surfaceBaseSemantic

val DarkOnSurface: Color = DarkTokens.textPrimarySemantic

val DarkSurfaceVariant: Color = DarkTokens.surfaceOverlaySemantic

val DarkOnSurfaceVariant: Color = PrimitiveTokens.neutral300

/**
 * Unlike the light set, the five dark container tiers each use a distinct token: ground, base,
 * raised, overlay and spotlight.
 */
val DarkSurfaceContainerLowest: Color = DarkTokens.surfaceGroundSemantic

val DarkSurfaceContainerLow: Color = DarkTokens.surfaceBaseSemantic

val DarkSurfaceContainer: Color = DarkTokens.surfaceRaisedSemantic

val DarkSurfaceContainerHigh: Color = DarkTokens.surfaceOverlaySemantic

val DarkSurfaceContainerHighest: Color = DarkTokens.surfaceSpotlightSemantic

// ── Dark Borders / Misc ───────────────────────────────────────────────────────
val DarkOutline: Color = PrimitiveTokens.neutral400

val DarkOutlineVariant: Color = DarkTokens.borderDefaultSemantic

val DarkError: Color = PrimitiveTokens.red200

val DarkOnError: Color = PrimitiveTokens.red900

val DarkErrorContainer: Color = DarkTokens.dangerSubtleSemantic

/**
 * Same primitive as `DarkError`, so error content on the dark error container matches the dark
 * error color.
 */
val DarkOnErrorContainer: Color = PrimitiveTokens.red200

val DarkInverseSurface: Color = DarkTokens.textPrimarySemantic

val DarkInverseOnSurface: Color = DarkTokens.surfaceGroundSemantic

// ── Denco-specific ────────────────────────────────────────────────────────────
val DencoWarning: Color = LightTokens.warningActiveSemantic

/**
 * The light warning pair comes from `LightTokens`. The `...Dark` pair below must be picked
 * explicitly for dark mode, since nothing here switches between them.
 */
val DencoWarningContainer: Color = LightTokens.warningSubtleSemantic

/**
 * The dark warning ink is a primitive, while its container comes from `DarkTokens`.
 */
val DencoWarningDark: Color = PrimitiveTokens.amber200

val DencoWarningContainerDark: Color = DarkTokens.warningSubtleSemantic

/**
 * These names read `WarehouseTokens` directly and have no light/dark split.
 */
val DencoNavy: Color = WarehouseTokens.brandNavy

val Cz: Color = WarehouseTokens.czInk

val CzSoft: Color = WarehouseTokens.czSoft

val CzDark: Color = WarehouseTokens.czInkDark

// ── Pick semantic states ──────────────────────────────────────────────────────
val PickDoneInk: Color = WarehouseTokens.pickDoneInk

val PickDoneContainer: Color = WarehouseTokens.pickDoneContainer

val PickPartialInk: Color = WarehouseTokens.pickPartialInk

val PickPartialContainer: Color = WarehouseTokens.pickPartialContainer

val PickProblemInk: Color = WarehouseTokens.pickProblemInk

val PickProblemContainer: Color = WarehouseTokens.pickProblemContainer

val PickForeignInk: Color = WarehouseTokens.pickForeignInk

val PickForeignContainer: Color = WarehouseTokens.pickForeignContainer

val PickOffShelfInk: Color = WarehouseTokens.pickOffShelfInk

val PickOffShelfContainer: Color = WarehouseTokens.pickOffShelfContainer

// ── Pick semantic states — dark variants ─────────────────────────────────────
val PickDoneInkDark: Color = PrimitiveTokens.green200

/**
 * In the dark pick set, `PickDoneInkDark` and `PickProblemInkDark` take `PrimitiveTokens` values.
 * Every other dark pick color comes from `WarehouseTokens`.
 */
val PickDoneContainerDark: Color = WarehouseTokens.pickDoneContainerDark

val PickPartialInkDark: Color = WarehouseTokens.pickPartialInkDark

val PickPartialContainerDark: Color = WarehouseTokens.pickPartialContainerDark

val PickProblemInkDark: Color = PrimitiveTokens.red100

val PickProblemContainerDark: Color = WarehouseTokens.pickProblemContainerDark

val PickForeignInkDark: Color = WarehouseTokens.pickForeignInkDark

val PickForeignContainerDark: Color = WarehouseTokens.pickForeignContainerDark

val PickOffShelfInkDark: Color = WarehouseTokens.pickOffShelfInkDark

val PickOffShelfContainerDark: Color = WarehouseTokens.pickOffShelfContainerDark

// ── WMS custom semantics ──────────────────────────────────────────────────────
val WmsRejectBg: Color = Color(0xFFFFE2A8)

/**
 * This block is hard-coded literals, except `WmsIntentPutaway`, so these colors do not follow
 * token regeneration and have no dark variant.
 */
val WmsRejectInk: Color = Color(0xFF1D1D1F)

val WmsConfirmBg: Color = Color(0xFFDCF3E3)

val WmsConfirmInk: Color = Color(0xFF0B4F24)

/**
 * The only WMS color tied to a token: it changes when `PrimitiveTokens.indigo700` does.
 */
val WmsIntentPutaway: Color = PrimitiveTokens.indigo700

val WmsIntentBoxes: Color = Color(0xFF4A2A8A)

val WmsIntentPallet: Color = Color(0xFF0E5A63)

val WmsIntentContainer: Color = Color(0xFF383840)

val WmsFlashBg: Color = Color(0xFF16A34A)

val WmsAdjustBg: Color = Color(0xFFFEF08A)

val WmsAdjustInk: Color = Color(0xFF713F12)

// ── CM kind tones ─────────────────────────────────────────────────────────────
// Box: brown tone (#7A4A14 on #F6EBDD). Pallet: violet tone (#4A3AA7 on #ECEAFB).
val CmKindBox: Color = Color(0xFF7A4A14)

/**
 * The CM kind tones have no dark counterparts, so both themes use the same values.
 */
val CmKindBoxContainer: Color = Color(0xFFF6EBDD)

val CmKindPallet: Color = Color(0xFF4A3AA7)

val CmKindPalletContainer: Color = Color(0xFFECEAFB)

// ── Receiving plate palette ──────────────────────────────────────────────────

val RcvPlateIdle: Color = Color(0xFF0E1116)

/**
 * The receiving plate palette is literal-only and independent of the light and dark sets above.
 */
val RcvPlateMuted: Color = Color(0xFF102218)

val RcvPlateMutedWord: Color = Color(0xFF8FE3B2)

val RcvPlateOk: Color = Color(0xFF16803F)

val RcvPlateRepeat: Color = Color(0xFF3D4F66)

val RcvPlateElsewhere: Color = Color(0xFFB54708)

val RcvPlateForeign: Color = Color(0xFF6B3FC4)

val RcvPlateError: Color = Color(0xFFB42318)

val RcvPlateHand: Color = Color(0xFF0062D6)

val RcvScanLine: Color = Color(0xFF4DA3FF)

val RcvSurface2: Color = Color(0xFFF2F3F6)

val RcvInkSecondary: Color = Color(0xFF5F5F66)

val RcvPlateTileNew: Color = Color(0xFF4ADE80)

val RcvPlateTileQueued: Color = Color(0xFFFFC76B)

// Gradient top colors for the idle and ok plates.
val RcvPlateIdleGradientTop: Color = Color(0xFF1A1F29)

/**
 * Pairs by name with `RcvPlateOk`, as `RcvPlateIdleGradientTop` does with `RcvPlateIdle`.
 */
val RcvPlateOkGradientTop: Color = Color(0xFF1C9150)

val RcvPlateSubInk: Color = Color(0xFFC4C6CA)

// ── Marketplace brand colors ─────────────────────────────────────────────────
val MarketplaceWb: Color = Color(0xFFCB11AB)

/**
 * The marketplace colors are fixed literals with no dark variant, matching the receiving palette's
 * approach.
 */
val MarketplaceOzon: Color = Color(0xFF005BFF)

val MarketplaceYm: Color = Color(0xFFFC3F1D)

val MarketplaceOther: Color = Color(0xFF6E6E73)
