/*
 * Maps each container tone to a background colour and a matching text colour from WarehouseTokens,
 * so choosing one tone sets both colours together.
 */
package store.denco.assembler.feature.wms

import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// ─── Тон контейнера: цвет фона и текста ──────────────────────────────────────

enum class CmTone(val bg: Color, val ink: Color) {
    Idle(WarehouseTokens.stockIdleContainer,    WarehouseTokens.stockIdleInk),
    Ok(WarehouseTokens.stockSuccessContainer,   WarehouseTokens.stockSuccessInk),
    Err(WarehouseTokens.stockErrorContainer,    WarehouseTokens.stockErrorInk),
}
