/*
 * Collects the sizes for the pick search screens, mostly reused from the shared theme dimensions
 * and spacing tokens.
 */
package store.denco.assembler.feature.picking.search

import androidx.compose.ui.unit.sp

import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Layout dimensions of the pick search surfaces.
 */
object PickSearchDimens {
    val sign = Dimens.signSide
    val signGlyph = PrimitiveTokens.spacing12
    val signSquare = Dimens.signSquare
    val cellGlyph = PrimitiveTokens.spacing6
    val signBarThickness = PrimitiveTokens.spacing2
    val targetAnswer = Dimens.targetOrgan
    val targetSecondaryOrgan = Dimens.targetMain
    val floorGap = Dimens.spaceMd
    /**
     * The only size set here rather than taken from the theme; in sp, so it scales with the font
     * size.
     */
    val summaryNumber = 48.sp
}
