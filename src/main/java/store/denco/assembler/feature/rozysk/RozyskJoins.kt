package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Names the place, place-done and orphan cards use for what the rozysk model already holds.

/** The pick line that the spot's line sheet is open for. */
typealias SpotPickState = RzSpotState

/** A line of the spot with the SKU it belongs to, as the line sheet shows it. */
class RzActionLine(val lineId: String, val itemName: String, val displayArticle: String)

/** The line whose sheet is open, or null when no sheet is open or the line has left the spot. */
val RzSpotState.actionLine: RzActionLine?
    get() {
        val id = sheetLine ?: return null
        val sku = spot.skus.firstOrNull { s -> s.lines.any { it.lineId == id } } ?: return null
        return RzActionLine(id, skuTitle(sku), sku.skuCode.orEmpty())
    }

/** SKU title: the product name, or the SKU code when the name is blank. */
fun skuTitle(sku: RozyskSpotSku): String = sku.productName.orEmpty().ifBlank { sku.skuCode.orEmpty() }

/** [text] after an optional [prefix] (empty for none). */
fun categoryLabel(prefix: String, text: String): String = prefix + text

/** Main ink of the place-done lists. */
fun ink(p: RzPalette): Color = p.text

/** Dimmed ink of the place-done lists. */
fun inkDim(p: RzPalette): Color = p.t2

/** Ink of the taken counts. */
fun inkPrice(p: RzPalette): Color = p.acc

/** Named tones of the place-done lists. */
enum class RzTone { BORDER }

/** Colour of [tone] in palette [p]. */
fun tone(p: RzPalette, tone: RzTone): Color = when (tone) {
    RzTone.BORDER -> p.line
}

/** Crossing state of a place card. */
class RzCrossing(val crossed: Boolean)

/** A place counts as crossed once spotEmpty put its key into [RzSpotsState.crossed]. */
fun isCrossedArticle(spot: RozyskSpot, spots: RzSpotsState): RzCrossing = RzCrossing(spot.key in spots.crossed)

/** A marketplace among the lines of a place, with how many of its lines wait there. */
class RzSpotMp(val code: String, val activityScore: Double?)

/** Marketplaces of the place's lines, most lines first. */
val RozyskSpot.marketplaces: List<RzSpotMp>
    get() = skus.flatMap { it.lines }.mapNotNull { it.marketplace }.groupingBy { it }.eachCount()
        .entries.sortedByDescending { it.value }.map { RzSpotMp(it.key, it.value.toDouble()) }

/** First part of the cell code, up to the first dash: "A" of "A-12-03". */
val RozyskSpot.cellFirst: String get() = locationCode.substringBefore('-')

/** The cell code after its first part, or null when the code has no dash. */
val RozyskSpot.cellRest: String? get() = locationCode.substringAfter('-', "").ifEmpty { null }

/** Letter of the place's zone type, or null for an ordinary storage place. */
val RozyskSpot.zoneLetter: String? get() = zoneType?.take(1)

/** Photo of the first SKU that has one. */
val RozyskSpot.topPhoto: String? get() = skus.firstNotNullOfOrNull { it.imageUrl }

/** Title of the place's first SKU, or the cell code when the place holds none. */
val RozyskSpot.displayName: String get() = skus.firstOrNull()?.let(::skuTitle) ?: locationCode

/** Code of the place's first SKU. */
val RozyskSpot.vendorCode: String? get() = skus.firstOrNull()?.skuCode

/** Size and colour of the place's first SKU, or null when it has neither. */
fun comboLine(spot: RozyskSpot): String? =
    spot.skus.firstOrNull()?.let { listOfNotNull(it.size, it.color).joinToString(" · ") }?.ifEmpty { null }

/** Orders that came in today are still on their way: their card gets no status colour. */
fun hasStaleDayColor(spot: RozyskSpot): Boolean = spot.oldestAgeDays < 1

/** Badge text of a marketplace. */
fun zoneBadgeLabel(mp: RzSpotMp): String = mp.code.uppercase()

@Composable
fun zoneBadgeBg(@Suppress("UNUSED_PARAMETER") mp: RzSpotMp): Color = rzPalette().overlay

@Composable
fun zoneBadgeFg(@Suppress("UNUSED_PARAMETER") mp: RzSpotMp): Color = rzPalette().t2

/** First barcode of the orphan's product. */
val RozyskOrphan.barcode: String? get() = barcodes.firstOrNull()

/** Marketplace order number of the orphan. */
val RozyskOrphan.mpn: String get() = mpOrderNumber.orEmpty()

/** What last happened to the goods, named by the server's movement label. */
class RzTraceAction(val name: String)

val RozyskOrphanTrace.action: RzTraceAction get() = RzTraceAction(movementLabel.orEmpty())

/** Where the goods were last seen. */
val RozyskOrphanTrace.location: String get() = locationCode

/** When the goods were last moved, or null when unknown. */
val RozyskOrphanTrace.section: String? get() = rzWhen(lastMovedAt)

/** Status word of an orphan's last movement. */
@Composable
fun StatusBadge(status: String) {
    if (status.isNotBlank()) RzPill(status, RzPillTone.Wait)
}

/** Square with a barcode mark and the code's last digits. */
@Composable
fun BarcodeThumb(code: String?, modifier: Modifier = Modifier) {
    val p = rzPalette()
    Column(
        modifier.clip(RoundedCornerShape(Rz.bcRadius)).background(p.well),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.QrCode2, null, Modifier.size(Rz.iconSm), tint = p.t2)
        code?.let { Text(it.takeLast(4), color = p.t2, style = RzText.chip, maxLines = 1) }
    }
}

/** Group heading of the orphans list: [title] with its [count] pill, then [sub]. */
@Composable
fun RzGroupHeader(title: String, count: Int, sub: String, tone: RzPillTone) {
    val p = rzPalette()
    Column(Modifier.fillMaxWidth().padding(top = Rz.spaceXs), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = p.text, style = RzText.sgLabel)
            RzPill(count.toString(), tone)
        }
        Text(sub, color = p.t2, style = RzText.hint)
    }
}

/** Card of a line that was picked but not packed; a tap opens it. */
@Composable
fun RzPickedListCard(item: RozyskPickedItem, onOpen: (RozyskPickedItem) -> Unit) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth().clickable(role = Role.Button) { onOpen(item) }, p, Rz.cardRadius) {
        Column(Modifier.padding(Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
            OrderNumber(item.mpOrderNumber)
            Text(
                item.productName?.ifBlank { null } ?: item.skuCode.orEmpty(),
                color = p.text, style = RzText.nmCard, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
                MarketplaceLogo(marketplace = item.marketplace, size = Rz.logoSm)
                Text(staffShort(item.pickedByName, item.pickedBy), color = p.t2, style = RzText.cab)
            }
        }
    }
}
