/*
 * Builds the box-route part of the placing screen: it derives the route, chooses the current box
 * and its next product row, and renders one list row per box with a numbered status circle.
 * boxRoute produces the ordered box list. effectiveActiveBox and activeProductRow read that list
 * together with the UiState rows to decide what is current. placeBoxRouteItems adds the rows to a
 * lazy list. Each row's done, shortfall and queued flags come from UiState helpers, and they
 * decide both the circle's look and the text at the end of the row.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** The handling-unit children of a handling-unit tree root, sorted by code. */
internal fun UiState.boxRoute(): List<PlaceNodeDto> =
  (tree?.takeIf { it.kind == "handling_unit" }?.children.orEmpty())
    .filter { it.kind == "handling_unit" }
    .sortedBy { it.code.orEmpty() }

/**
 * The "current" box: the box with [activeBoxId] while it is not fully closed, otherwise the first
 * box in [route] that is not fully closed.
 */
internal fun UiState.effectiveActiveBox(route: List<PlaceNodeDto>): PlaceNodeDto? {
  // A stale or unknown activeBoxId simply yields null here, so the route fallback below takes
  // over.
  val active = activeBoxId?.let { id -> route.firstOrNull { it.id == id } }
  // A selected box that has become fully closed is skipped, so the current box moves on by itself
  // once it is finished.
  if (active != null && !active.isFullyClosed(this)) return active
  // Null when the route is empty or every box is fully closed.
  return route.firstOrNull { !it.isFullyClosed(this) }
}

/**
 * A box's next product to place: the row of the first product not yet closed, falling back to the
 * first product's row. Null when the box has no products.
 */
internal fun PlaceNodeDto.activeProductRow(state: UiState): PlaceRow? {
  // A product counts as not yet closed when its row is missing or its closedQty is null.
  val product =
    products.firstOrNull {
      // Rows are looked up by the synthetic id built from this box, so the same SKU in two boxes
      // maps to two separate rows.
      state.rowOf(productItemId(it.skuId, it.ownerTenantId))?.closedQty == null
    } ?: products.firstOrNull() ?: return null
  // The row lookup can still return null, even though a product was found.
  return state.rowOf(productItemId(product.skuId, product.ownerTenantId))
}

/**
 * Key format "tree:<box id>:<sku>:<owner>". A null owner is interpolated by Kotlin as the literal
 * text "null", so items with no owner still get a stable key.
 */
private fun PlaceNodeDto.productItemId(skuId: String, ownerTenantId: String?): String =
  "tree:$id:$skuId:$ownerTenantId"

/**
 * Shows `…` and the last four characters of the box code; characters before the last [keyLen]
 * (clamped to at least 2) are dimmed.
 */
private fun routeBoxCodeAnnotated(code: String, keyLen: Int): AnnotatedString {
  // Only the last four characters are ever shown: "AB12345" becomes tail "2345".
  val tail = code.takeLast(4)
  // The upper bound is raised to at least 2, so coerceIn never gets min > max, even for
  // one-character codes. keyLen 5 on tail "2345" clamps to 4.
  val key = keyLen.coerceIn(2, tail.length.coerceAtLeast(2))
  // Example: with tail "2345" and key 2 the result is "…", then "23" dimmed, then "45" in the
  // normal colour. With key 4 nothing is dimmed.
  return buildAnnotatedString {
    append("…")
    // When the tail is no longer than the key, as with code "7" and key 2, the whole tail is drawn
    // undimmed.
    if (tail.length > key) {
      withStyle(SpanStyle(color = WarehouseTokens.stockInkTertiaryLarge)) { append(tail.dropLast(key)) }
    }
    // takeLast on a string shorter than key returns the whole string, so short codes are never
    // cut.
    append(tail.takeLast(key))
  }
}

/** One row per box in [route], plus an idle-boxes header when the summary reports any. */
internal fun LazyListScope.placeBoxRouteItems(
  state: UiState,
  route: List<PlaceNodeDto>,
  activeBoxId: String?,
  onSelect: (PlaceNodeDto) -> Unit,
) {
  // The key length is computed once over all route codes, so every row dims the same number of
  // characters.
  val keyLen = boxKeyLen(route.map { it.code.orEmpty() })
  // idx + 1 makes the circle numbers 1-based and follow the route order given by the caller.
  route.forEachIndexed { idx, box ->
    item(key = "route_${box.id}") {
      // The row is marked "now" only by the activeBoxId parameter; it does not consult
      // effectiveActiveBox.
      PlaceBoxRouteRow(
        index = idx + 1,
        box = box,
        now = box.id == activeBoxId,
        done = box.isFullyClosed(state),
        shortfall = box.isShortfall(state),
        shortfallQty = if (box.isShortfall(state)) box.shortfallQty(state) else 0,
        queued = box.isQueuedOffline(state),
        keyLen = keyLen,
        onClick = { onSelect(box) },
      )
    }
  }
  // A missing summary counts as zero idle boxes, so the header is then left out.
  val idle = state.summary?.idleBoxes ?: 0
  if (idle > 0) {
    // Fixed key, added after all box rows, so the idle header always comes last.
    item(key = "route_idle") {
      PlaceBlockHeader(stringResource(R.string.pick_place_route_idle, idle), isHeading = false)
    }
  }
}

/**
 * Draws one route row: status circle, shortened box code, optional "current" badge, optional
 * marketplace and orders subtitle, and a trailing status or quantity text.
 */
@Composable
private fun PlaceBoxRouteRow(
  index: Int,
  box: PlaceNodeDto,
  now: Boolean,
  done: Boolean,
  shortfall: Boolean,
  shortfallQty: Int,
  queued: Boolean,
  keyLen: Int,
  onClick: () -> Unit,
) {
  // Reads the system font scale from the current configuration, so a change of that setting
  // recomposes the row with or without the subtitle.
  val bigFont = LocalConfiguration.current.fontScale >= 1.3f
  // The logo follows the first order of the box's first product. It is null when the box has no
  // products or that product has no orders.
  val marketplace = box.products.firstOrNull()?.orders?.firstOrNull()?.marketplace
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .heightIn(min = Dimens.placeRouteRow)
        .background(if (now) WarehouseTokens.stockAccentSubtle else Color.Transparent)
        .clickable(onClick = onClick)
        .padding(
          start = Dimens.spaceSm,
          top = Dimens.spaceXxs,
          end = Dimens.spaceMd,
          bottom = Dimens.spaceXxs,
        ),
    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    RouteCircle(index, now = now, done = done, shortfall = shortfall)
    // Weight 1 lets the code column take the free width, which keeps the trailing text at the
    // row's end.
    Column(modifier = Modifier.weight(1f)) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Clip rather than an ellipsis, because routeBoxCodeAnnotated already begins with "…".
        Text(
          routeBoxCodeAnnotated(box.code.orEmpty(), keyLen),
          style =
            MaterialTheme.typography.titleLarge
              .copy(fontWeight = FontWeight.Bold)
              .tnum(),
          color = WarehouseTokens.stockInk,
          maxLines = 1,
          overflow = TextOverflow.Clip,
        )
        // The badge is drawn only for the row whose box id equals activeBoxId.
        if (now) {
          Text(
            stringResource(R.string.intent_current),
            style =
              MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.SemiBold,
              ),
            color = Color.White,
            maxLines = 1,
            modifier =
              Modifier
                .clip(RoundedCornerShape(50))
                .background(WarehouseTokens.stockAccent)
                .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxxs),
          )
        }
      }
      // At fontScale ≥ 1.3 the marketplace/orders subtitle is dropped to keep the row compact.
      if (!bigFont) {
        Row(
          horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          MarketplaceLogo(marketplace)
          Text(
            pluralStringResource(
              R.plurals.pick_place_summary_orders,
              box.orders,
              box.orders,
            ),
            style = MaterialTheme.typography.bodySmall,
            color = WarehouseTokens.stockInkSecondary,
            maxLines = 1,
          )
        }
      }
    }
    // Precedence: a done box waiting on the network shows the waiting label even if it also has a
    // shortfall. Shortfall comes next, then the all-taken label.
    if (done && queued) {
      Text(
        stringResource(R.string.rcvput_waits_net),
        style = MaterialTheme.typography.labelLarge.tnum(),
        color = WarehouseTokens.stockQueuedInk,
        maxLines = 1,
      )
    } else if (done && shortfall) {
      // shortfallQty is 0 here unless isShortfall was true, and this branch only runs when
      // shortfall is true.
      Text(
        stringResource(R.string.pick_place_box_shortfall, shortfallQty),
        style = MaterialTheme.typography.labelLarge.tnum(),
        color = WarehouseTokens.stockQueuedInk,
        maxLines = 1,
      )
    } else if (done) {
      Text(
        stringResource(R.string.pick_place_box_all_taken, box.qtyToTake),
        style = MaterialTheme.typography.labelLarge.tnum(),
        color = WarehouseTokens.stockSuccessInk,
        maxLines = 1,
      )
    } else {
      // Unfinished boxes show the quantity still to take, for example "×3" when qtyToTake is 3.
      Text(
        "×${box.qtyToTake}",
        style =
          MaterialTheme.typography.titleMedium
            .copy(fontWeight = FontWeight.Bold)
            .tnum(),
        color = WarehouseTokens.stockInk,
        maxLines = 1,
      )
    }
  }
}

/** Route marker: "!" when done with a shortfall, a check when done, the index otherwise. */
@Composable
private fun RouteCircle(
  index: Int,
  now: Boolean,
  done: Boolean,
  shortfall: Boolean = false,
) {
  // The fill colour follows the same order as the content below: done with shortfall, then done,
  // then current, then surface.
  Box(
    modifier =
      Modifier
        .size(Dimens.placeRouteCircle)
        .clip(CircleShape)
        .background(
          when {
            done && shortfall -> WarehouseTokens.stockAttentionContainer
            done -> rcvPlateOk
            now -> WarehouseTokens.stockAccent
            else -> MaterialTheme.colorScheme.surface
          },
        ).then(
          if (!done && !now) {
            // Only pending boxes that are not current get an outline ring; filled circles have
            // none.
            Modifier.border(Dimens.placeRouteRail, WarehouseTokens.stockBorder, CircleShape)
          } else {
            Modifier
          },
        ),
    contentAlignment = Alignment.Center,
  ) {
    // Being current only changes the number's colour, not which content is shown.
    when {
      // A shortfall with done false still shows the index, because "!" needs both flags.
      done && shortfall ->
        Text(
          "!",
          style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
          color = WarehouseTokens.stockQueuedInk,
        )
      // The check is tinted white on the rcvPlateOk fill and has no content description.
      done ->
        Icon(
          Icons.Filled.Check,
          contentDescription = null,
          modifier = Modifier.size(Dimens.iconSmall),
          tint = Color.White,
        )
      else ->
        Text(
          "$index",
          style =
            MaterialTheme.typography.labelLarge
              .copy(fontWeight = FontWeight.Bold)
              .tnum(),
          color = if (now) Color.White else WarehouseTokens.stockInkSecondary,
        )
    }
  }
}
