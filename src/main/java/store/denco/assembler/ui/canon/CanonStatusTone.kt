/*
 * Gives each scan-feedback category a fixed set of WarehouseTokens container and ink colors and a
 * Material outlined icon, so callers get all three from one enum constant.
 */
package store.denco.assembler.ui.canon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * The feedback categories scan responses collapse to, each carrying its container color,
 * ink color and icon.
 */
enum class CanonStatusTone(
    val container: Color,
    val ink: Color,
    val icon: ImageVector,
) {
    /**
     * Idle uses a scanner icon rather than a result mark.
     */
    Idle(
        WarehouseTokens.stockIdleContainer,
        WarehouseTokens.stockIdleInk,
        Icons.Outlined.QrCodeScanner,
    ),
    /**
     * Success is the only tone with a check icon.
     */
    Success(
        WarehouseTokens.stockSuccessContainer,
        WarehouseTokens.stockSuccessInk,
        Icons.Outlined.CheckCircle,
    ),
    /**
     * Attention uses the ErrorOutline icon, while Error below uses ReportProblem, so the icon
     * names do not match the constant names.
     */
    Attention(
        WarehouseTokens.stockAttentionContainer,
        WarehouseTokens.stockAttentionInk,
        Icons.Outlined.ErrorOutline,
    ),
    Error(
        WarehouseTokens.stockErrorContainer,
        WarehouseTokens.stockErrorInk,
        Icons.Outlined.ReportProblem,
    ),
}
