/*
 * Builds the place-card rows for picking: quietItems adds a header strip and then one grouped list
 * item with closed boxes, idle zone containers and loose stock lines, in that order.
 * ContainerCardRow renders a single container row, choosing its preview texts by container kind
 * before delegating to ContainerRow. Quantities come from UiState through haveIn and takeLeft.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.placecard.dotted
import store.denco.assembler.ui.component.placecard.keyAnnotated
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3

internal fun LazyListScope.quietItems(
    context: Context,
    state: UiState,
    stock: List<StockLine>,
    idle: List<Pair<String, List<StockLine>>>,
    doneBoxes: List<PlaceNodeDto>,
) {
    val r = context.resources
    // The count suffix appears only when there is loose stock and no idle zone group; with 3 stock
    // lines and empty idle the strip reads "… · 3", but a single idle zone drops the count.
    val stripText = context.getString(R.string.pcard_strip_stock) +
        (if (stock.isNotEmpty() && idle.isEmpty()) " · ${stock.size}" else "")
    item(key = "q_strip") { CardStrip(stripText) }

    item(key = "q_g") {
        Column(Modifier.cardItem().fillMaxWidth()) {
            // Разделитель перед каждой строкой, кроме первой.
            var first = true
            // The closure shares the mutable first flag across all three loops below, so dividers
            // separate every row of the Column rather than restarting per group. The flag is a
            // plain local, so it starts true again on each recomposition of this Column.
            val hair: @Composable () -> Unit = {
                if (!first) HorizontalDivider(thickness = PlaceCard.hairline, color = PlaceV3.hair2)
                first = false
            }

            // Закрытые короба.
            for (done in doneBoxes) {
                hair()
                // Only the first flattened product supplies name and size; a box with no products
                // gets blank text and a null size.
                val p = done.flattenProducts().firstOrNull()?.second
                QuietRow(
                    title = keyAnnotated(done.code.orEmpty(), 2),
                    type = context.getString(R.string.pcard_kind_box),
                    text = AnnotatedString(p?.productName ?: ""),
                    qty = state.haveIn(done),
                    size = p?.variantToken,
                )
            }

            // Остаток по зонам (P… = палета, иначе короб).
            for ((code, zone) in idle) {
                hair()
                // The prefix check ignores case, so both "P12" and "p12" take the pallet label and
                // key length 4.
                val isPallet = code.startsWith("P", ignoreCase = true)
                QuietRow(
                    title = keyAnnotated(code, if (isPallet) 4 else 2),
                    type = context.getString(
                        if (isPallet) R.string.pcard_kind_pallet else R.string.pcard_kind_box,
                    ),
                    text = if (zone.size == 1) AnnotatedString(zone[0].name)
                        else AnnotatedString(r.getQuantityString(R.plurals.pcard_positions, zone.size, zone.size)),
                    qty = zone.sumOf { it.qty },
                    size = zone.singleOrNull()?.token,
                )
            }

            // Россыпь вне контейнера.
            for (l in stock) {
                hair()
                QuietRow(
                    title = null, type = null, text = AnnotatedString(l.name),
                    qty = l.qty, size = l.token,
                )
            }
        }
    }
}

/** Строка контейнера: ячейка, короб или палета. */
@Composable
internal fun ContainerCardRow(
    context: Context,
    state: UiState,
    box: PlaceNodeDto,
    n: Int,
    all: List<PlaceNodeDto>,
    first: Boolean,
    last: Boolean,
    onClick: () -> Unit,
) {
    val r = context.resources
    val prods = box.flattenProducts().map { it.second }
    val have = state.haveIn(box)
    // Палета — тип PALLET или есть вложенные handling_unit.
    val isPallet = box.huType == "PALLET" ||
        box.children.any { it.kind == "handling_unit" }
    // A non-handling_unit node whose children include handling units is a pallet here but still
    // labelled as a cell below, since !isHu is tested first.
    val isHu = box.kind == "handling_unit"
    val holds = context.getString(R.string.pcard_have, have)

    // A pallet counts all its children, not only handling units. One product gives "size-name ·
    // holds" with a short form built from the token and holds. Otherwise the text is "N positions
    // · first product · holds" and the short form omits the product.
    val (sPrimary, sSub) = when {
        isPallet -> {
            val boxes = r.getQuantityString(R.plurals.cm_boxes, box.children.size, box.children.size)
            AnnotatedString(context.getString(R.string.pcard_pallet_sub, boxes, have)) to
                AnnotatedString(context.getString(R.string.pcard_pallet_sub_short, boxes, have))
        }
        prods.size == 1 -> {
            val product = prods[0]
            val p = buildAnnotatedString { append(sizeName(product.variantToken, product.productName)); append(" · $holds") }
            p to sizeName(product.variantToken, holds)
        }
        else -> {
            val positions = r.getQuantityString(R.plurals.pcard_positions, prods.size, prods.size)
            val p = AnnotatedString("$positions · ${prods.firstOrNull()?.productName ?: ""} · $holds")
            p to AnnotatedString("$positions · $holds")
        }
    }

    // Длина ключа короба считается по кодам всех контейнеров.
    val keys = all.mapNotNull { it.code }
    ContainerRow(
        routeNo = n,
        code = if (!isHu) dotted(box.code.orEmpty()) else box.code.orEmpty(),
        keyLen = if (!isHu) Int.MAX_VALUE else if (isPallet) 4 else boxKeyLen(keys),
        ellipsis = isHu,
        type = context.getString(
            when {
                !isHu -> R.string.pcard_kind_cell
                isPallet -> R.string.pcard_kind_pallet
                else -> R.string.pcard_kind_box
            },
        ),
        pallet = isPallet,
        take = state.takeLeft(box),
        preview = sPrimary,
        short = sSub,
        now = false,
        onClick = onClick,
        first = first,
        last = last,
    )
}
