/*
 * Exposes the picking screens' status colours (partial, off-shelf, foreign, problem, done) as
 * top-level getters. Every status has the same four members: ink, container, and a Dark form of
 * each.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** The pick-domain colours by the names the picking screens and [PickInk] use; each reads its [WarehouseTokens] member. */
val pickPartialInk: Color get() = WarehouseTokens.pickPartialInk
/**
 * These are getters, not stored values, so each read goes through to WarehouseTokens at that
 * moment. A status therefore has to be changed there, not here.
 */
val pickPartialContainer: Color get() = WarehouseTokens.pickPartialContainer
val pickPartialInkDark: Color get() = WarehouseTokens.pickPartialInkDark
val pickPartialContainerDark: Color get() = WarehouseTokens.pickPartialContainerDark
/**
 * The off-shelf, foreign, problem and done groups repeat the partial group's shape. A status added
 * without all four members leaves the screens with no Dark or no container tone for it.
 */
val pickOffShelfInk: Color get() = WarehouseTokens.pickOffShelfInk
val pickOffShelfContainer: Color get() = WarehouseTokens.pickOffShelfContainer
val pickOffShelfInkDark: Color get() = WarehouseTokens.pickOffShelfInkDark
val pickOffShelfContainerDark: Color get() = WarehouseTokens.pickOffShelfContainerDark
val pickForeignInk: Color get() = WarehouseTokens.pickForeignInk
val pickForeignContainer: Color get() = WarehouseTokens.pickForeignContainer
val pickForeignInkDark: Color get() = WarehouseTokens.pickForeignInkDark
val pickForeignContainerDark: Color get() = WarehouseTokens.pickForeignContainerDark
val pickProblemInk: Color get() = WarehouseTokens.pickProblemInk
val pickProblemContainer: Color get() = WarehouseTokens.pickProblemContainer
val pickProblemInkDark: Color get() = WarehouseTokens.pickProblemInkDark
val pickProblemContainerDark: Color get() = WarehouseTokens.pickProblemContainerDark
val pickDoneInk: Color get() = WarehouseTokens.pickDoneInk
val pickDoneContainer: Color get() = WarehouseTokens.pickDoneContainer
val pickDoneInkDark: Color get() = WarehouseTokens.pickDoneInkDark
val pickDoneContainerDark: Color get() = WarehouseTokens.pickDoneContainerDark
