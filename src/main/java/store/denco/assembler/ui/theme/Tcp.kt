/*
 * Gives the task screens one place to read their colors, corner shapes and sizes. Most colors are
 * taken from the warehouse and primitive token sets. The rest, and every size, are fixed literals
 * here. All members are read-only values with no shared mutable state, so they can be used in any
 * order.
 */
package store.denco.assembler.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Token shorthand for the task screens: short names bound to WarehouseTokens and
 * PrimitiveTokens values (ui/theme/tokens/), plus a few screen-local colors and sizes.
 */
object Tcp {
    /**
     * Each value is read from its token once, when this object is first accessed, and is not
     * re-read after that.
     */
    val canvas: Color = WarehouseTokens.stockGround
    val surface: Color = Color.White
    val spot: Color = WarehouseTokens.stockSpotlight
    val hair: Color = WarehouseTokens.stockBorder
    val ink: Color = WarehouseTokens.stockInk
    val ink2: Color = WarehouseTokens.stockInkSecondary
    val ink3: Color = WarehouseTokens.stockInkTertiaryLarge
    val primary: Color = WarehouseTokens.stockAccent
    val link: Color = WarehouseTokens.stockAccentText
    val primaryC: Color = WarehouseTokens.stockAccentSubtle
    val done: Color = WarehouseTokens.stockSuccessInk
    val doneC: Color = WarehouseTokens.stockSuccessContainer
    val partial: Color = WarehouseTokens.stockAttentionInk
    val partialC: Color = WarehouseTokens.stockAttentionContainer
    val problem: Color = WarehouseTokens.stockErrorInk
    val problemC: Color = WarehouseTokens.stockErrorContainer
    val foreign: Color = WarehouseTokens.stockIdleInk
    val foreignC: Color = WarehouseTokens.stockIdleContainer
    val dotOn: Color = PrimitiveTokens.green600
    /**
     * A color built from a hex literal is packed in Compose's ARGB order, so the first byte after
     * 0x sets its opacity.
     */
    val dotOff: Color = Color(0xFFC4372B)
    val warnRing: Color = Color(0xFFB87400)
    val shimmer: Color = Color(0xFFF0F0F4)
    val shadow1: Color = Color(0x14101828)
    val shadowSeg: Color = Color(0x330071E3)
    val shadowCta: Color = Color(0x8C0071E3)
    val shadowPanel: Color = Color(0x24000000)
    val scrim: Color = Color(0x6606070A)

    /**
     * Corner radii are taken from the spacing scale, so they change along with the spacing tokens.
     */
    val rS = RoundedCornerShape(PrimitiveTokens.spacing2)
    val rIcon = RoundedCornerShape(PrimitiveTokens.spacing3)
    val rM = RoundedCornerShape(PrimitiveTokens.spacing4)
    /**
     * Only the two top corners are rounded, and the bottom corners stay square.
     */
    val rSheet = RoundedCornerShape(topStart = PrimitiveTokens.spacing6, topEnd = PrimitiveTokens.spacing6)
    val rGrab = RoundedCornerShape(PrimitiveTokens.spacing05)
    /**
     * The Int overload takes a percent of the shape's smaller side, so 50 on every corner turns
     * the short ends into full semicircles at any height.
     */
    val pill = RoundedCornerShape(50)

    val stroke = 2.5.dp
    val shadowSoft = 3.dp
    val icon = 22.dp
    val labelW = 76.dp
    val hero = 96.dp
    val feedMin = 128.dp
    val skelLong = 160.dp
    val skelShort = 110.dp
    val labelCardW = 128.dp
    val ctaPad = 18.dp
    val flingClose = 1200.dp
}
