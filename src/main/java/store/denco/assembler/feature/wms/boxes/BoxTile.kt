/*
 * Maps a supply product's warehouse fields to the values a stock row needs and draws that row as a
 * tile. The refined extension makes a BoxRefined only when allocated is positive, and the other
 * extensions rename planned, name and skuCode. BoxTile takes ready-made strings, a status and two
 * flags. The status only picks the colour of the quantity. The enabled and dimmed flags act on the
 * whole surface.
 */
package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Состояние строки остатка: в ряду, ждёт уточнения склада или подтверждена. */
enum class BoxTileStatus { LANED, PENDING, CONFIRMED }

/** Уточнение склада по товару поставки: сколько подтверждено и стоит ли товар в ряду. */
data class BoxRefined(val qty: Int, val laned: Boolean = false)

/** Уточнение есть, когда склад уже подтвердил часть плана ([BoxProduct.allocated]). */
internal val BoxProduct.refined: BoxRefined? get() = if (allocated > 0) BoxRefined(allocated) else null
internal val BoxProduct.planQty: Int get() = planned
internal val BoxProduct.productName: String get() = name
/**
 * A null skuCode becomes an empty string, so callers always get a String and never have to check
 * for null.
 */
internal val BoxProduct.warehouseSku: String get() = skuCode.orEmpty()

/** Плитка строки остатка: название, артикул, количество и пометка. */
@Composable
fun BoxTile(
    modifier: Modifier,
    title: String,
    subtitle: String,
    qty: String,
    note: String,
    enabled: Boolean,
    dimmed: Boolean,
    status: BoxTileStatus,
) {
    // Only CONFIRMED draws the quantity in the main ink. LANED and PENDING both use the secondary
    // ink, so this tile looks the same for those two statuses.
    val ink = when (status) {
        BoxTileStatus.CONFIRMED -> WarehouseTokens.stockInk
        BoxTileStatus.LANED, BoxTileStatus.PENDING -> WarehouseTokens.stockInkSecondary
    }
    // When dimmed is set, the alpha applies to the whole tile, including its surface and all its
    // text, and draws it at 0.6 opacity.
    Surface(
        modifier = modifier.alpha(if (dimmed) 0.6f else 1f),
        shape = RoundedCornerShape(Dimens.radiusLg),
        color = WarehouseTokens.stockGround,
        enabled = enabled,
        onClick = {},
    ) {
        Row(Modifier.padding(Dimens.spaceSm), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.bodyLarge, color = WarehouseTokens.stockInk)
                // A blank subtitle is left out entirely rather than drawn as an empty line. The
                // note, by contrast, is always drawn, even when it is empty.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = WarehouseTokens.stockInkSecondary)
                }
                Text(note, style = MaterialTheme.typography.bodySmall, color = WarehouseTokens.stockInkSecondary)
            }
            // The quantity sits outside the weighted column, so it keeps its own width at the
            // right edge, and long titles wrap instead of pushing it out.
            Text(qty, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = ink)
        }
    }
}
