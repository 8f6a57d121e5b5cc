/*
 * Builds the summary screen shown after a found-here result. The screen has a full-width verdict
 * plate picked by result kind, then a scrolling list, then a pinned continue button. ResultScreen
 * passes the FhResult to VerdictPlate, which draws either two equal MixHalf columns or a single
 * PlateHalf. The list holds either one WaitCard for a queued plan or one SkuResultCard per row,
 * and each card draws its moves through SourceLine. Each card's expanded flag is the only local
 * state; everything else is recomputed from the result on every recomposition, and user input
 * leaves only through FhActions.back and next.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import store.denco.assembler.R
import store.denco.assembler.data.wms.FoundMove
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.amberInk
import store.denco.assembler.ui.component.rz.primitiveAmberTop
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// Непрозрачность подписи-пояснения на плашке.
private const val SUB_INK = 0.93f
// Сколько источников видно до разворота хвоста.
private const val SOURCES_SHOWN = 4

/** Экран итога: вердикт-плашка, карточки по найденным SKU и кнопка продолжения. */
@Composable
fun ResultScreen(ui: FhUi, a: FhActions) {
    // A null result makes the screen emit nothing at all, not even the top bar, so callers must
    // set result before showing this screen.
    val r = ui.result ?: return
    val pal = rzPalette()
    // Итог во весь экран; скролл только внутри контента — кнопка всегда видна.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The back arrow calls a.back directly; it is the only exit from this screen besides the
        // bottom button.
        RzBar(stringResource(R.string.inv_sum_title), stringResource(R.string.fh_title), onBack = a.back)

        // Вердикт-плашка — на всю ширину; в mix две половины на равную ширину.
        VerdictPlate(r)

        // weight(1f) gives this column all height left between the plate and the panel. Because
        // padding comes after verticalScroll, the padding scrolls with the content instead of
        // framing the viewport.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // «Что сейчас на месте» по каждому найденному SKU; для отложенного плана — карточка ожидания.
            if (r.queued) WaitCard(r) else r.rows.forEach { SkuResultCard(it) }

            // Подсказка проверить оставшиеся источники.
            if (!r.queued && r.sources > 0) {
                // The count r.sources is used twice: once to pick the plural form and once as its
                // format argument. For example, 3 selects the "few/other" form and prints 3, and
                // that phrase is then inserted into fh_sources_check.
                Text(
                    stringResource(
                        R.string.fh_sources_check,
                        pluralStringResource(R.plurals.fh_places, r.sources, r.sources),
                    ),
                    color = pal.t2,
                    style = RzText.hint,
                )
            }

            // Document numbers are joined with a comma and a space, so ["A1", "B2"] is shown as
            // "A1, B2"; an empty list hides the line entirely.
            if (r.docs.isNotEmpty()) {
                Text(
                    stringResource(R.string.inv_res_doc, r.docs.joinToString(", ")),
                    color = pal.t3,
                    style = RzText.cab,
                )
            }
        }

        // The panel sits outside the weighted scroll column, so the button keeps its place at the
        // bottom however long the list grows.
        RzPanel {
            RzButton(
                stringResource(
                    when {
                        // Branch order matters here: the inventory channel wins even when
                        // fromOutside is also true. Only the label changes, because every branch
                        // triggers the same a.next.
                        ui.seed.channel == "inventory" -> R.string.fh_back_inv
                        ui.fromOutside -> R.string.fh_return
                        else -> R.string.inv_scan_next
                    },
                ),
                a.next,
                RzBtn.Ok,
                Modifier.fillMaxWidth(),
                icon = Icons.Outlined.Check,
            )
        }
    }
}

/**
 * Вердикт-плашка; в `mix` две половины на равную ширину (Row+weight).
 */
@Composable
fun VerdictPlate(r: FhResult) {
    val pal = rzPalette()
    // The green gradient ends one shade darker in the dark theme (green800 instead of green700).
    val topGrad = Brush.linearGradient(listOf(PrimitiveTokens.green600, if (pal.dark) PrimitiveTokens.green800 else PrimitiveTokens.green700))
    val amberGrad = Brush.linearGradient(listOf(primitiveAmberTop, pal.warnSolid))
    val rowMod = Modifier.fillMaxWidth().heightIn(min = Inv.plateH)

    when (r.kind) {
        // Both halves take weight(1f), so each gets half the width whether the count has one digit
        // or four.
        FhKind.Mix -> Row(rowMod, verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // Слева — разложенное, справа — найденное.
            MixHalf(Modifier.weight(1f), topGrad, Color.White, r.moved, stringResource(R.string.cm_done_label), null)
            MixHalf(Modifier.weight(1f), amberGrad, amberInk, r.found, stringResource(R.string.fh_plate_found_label), stringResource(R.string.fh_plate_found_sub))
        }
        // Ok states how many units were moved and where, using into() to build the destination
        // phrase.
        FhKind.Ok -> PlateHalf(rowMod, topGrad, Color.White, Icons.Outlined.Check, stringResource(R.string.hunt_int_moved, r.moved), into(r))
        FhKind.New -> PlateHalf(rowMod, amberGrad, amberInk, Icons.Outlined.WarningAmber, stringResource(R.string.fh_plate_found, r.found), stringResource(R.string.fh_found_none))
        FhKind.Same -> PlateHalf(rowMod, topGrad, Color.White, Icons.Outlined.Check, stringResource(R.string.fh_plate_same), stringResource(R.string.fh_plate_same_sub))
        // Wait has no real gradient. Repeating pal.overlay gives a flat fill while still meeting
        // PlateHalf's Brush parameter.
        FhKind.Wait -> PlateHalf(rowMod, Brush.linearGradient(listOf(pal.overlay, pal.overlay)), pal.text, Icons.Outlined.Sync, stringResource(R.string.wms_pending_waiting), stringResource(R.string.fh_wait_body))
    }
}

@Composable
private fun into(r: FhResult): String {
    // placeKindOf sorts r.place into pallet, box or cell. The result is that kind's phrase, a
    // space, then the raw place code.
    val whereRes = when (placeKindOf(r.place)) {
        FhKindOfPlace.Pallet -> R.string.fh_into_pallet
        FhKindOfPlace.Box -> R.string.fh_into_box
        FhKindOfPlace.Cell -> R.string.fh_into_cell
    }
    return "${stringResource(whereRes)} ${r.place}"
}

/** Половина вердикта для `mix`: крупное число + подпись, опц. подпись-пояснение. */
@Composable
private fun MixHalf(modifier: Modifier, grad: Brush, ink: Color, count: Int, label: String, sub: String?) {
    // The background is applied before padding, so the gradient also fills the padded margin.
    Column(
        modifier.background(brush = grad).padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
    ) {
        Text(count.toString(), color = ink, style = RzText.qtyBig)
        Text(label, color = ink, style = RzText.fcLabel)
        // Passing null for sub drops the third line; the left "moved" half always passes null.
        if (sub != null) Text(sub, color = ink.copy(alpha = SUB_INK), style = RzText.cab)
    }
}

/** Полная плашка одного цвета (ok/new/same/wait): иконка + крупная строка факта + подпись-пояснение. */
@Composable
private fun PlateHalf(modifier: Modifier, grad: Brush, ink: Color, icon: ImageVector, title: String, sub: String?) {
    Row(
        modifier.background(brush = grad).padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null, so screen readers skip the icon and the meaning rests
        // on the title text.
        Icon(icon, null, Modifier.size(Rz.iconMd), ink)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
            Text(title, color = ink, style = RzText.illTitle)
            if (sub != null) Text(sub, color = ink.copy(alpha = SUB_INK), style = RzText.why)
        }
    }
}

/** «Что сейчас на месте» по одному найденному SKU: до [SOURCES_SHOWN] строк + свёрнутый хвост. */
@Composable
fun SkuResultCard(row: FhRow) {
    val pal = rzPalette()
    // A plain remember keeps the flag only while this card stays in composition, so it resets
    // after a configuration change. Nothing here sets it back to false once the tail is expanded.
    var more by remember { mutableStateOf(false) }
    // When collapsed with 6 moves, the first 4 are shown; when expanded, all moves are shown.
    val visible = if (more) row.moves else row.moves.take(SOURCES_SHOWN)
    // With 6 moves collapsed, this gives 6 − 4 = 2 hidden. With 3 moves it gives −1, clamped to 0,
    // so no tail row appears. Expanded always gives 0.
    val hiddenSources = if (more) 0 else (row.moves.size - SOURCES_SHOWN).coerceAtLeast(0)

    RzCard(Modifier.fillMaxWidth(), pal) {
        Column(
            Modifier.padding(Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // Имя, под ним код; без имени код идёт в заголовок.
            val title = row.name ?: row.code.orEmpty()
            // If both name and code are null, the title is an empty string.
            Text(title, color = pal.text, style = RzText.nm1)
            // The code becomes a subtitle only when a name exists; otherwise it is already the
            // title and is not repeated.
            row.code?.takeIf { row.name != null }?.let { Text(it, color = pal.t3, style = RzText.cab) }

            visible.forEach { m -> SourceLine(m) }

            // Свёрнутый хвост источников: один тапабельный рядок.
            if (hiddenSources > 0) {
                // clip comes before background and clickable, so both the overlay fill and the
                // press ripple keep the rounded shape. A tap sets more, which recomposes the card
                // with every move shown and this row gone.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = Rz.btnSmH)
                        .clip(RoundedCornerShape(Rz.bcRadius))
                        .background(pal.overlay)
                        .clickable(onClickLabel = null, role = Role.Button) { more = true }
                        .padding(horizontal = Rz.spaceSm),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The hidden count, for example 2, is formatted into fh_more_places.
                    Text(stringResource(R.string.fh_more_places, hiddenSources), color = pal.t2, style = RzText.whyBold)
                }
            }

            // Найденное количество — пилюлей warn_bg/warn.
            if (row.found > 0) {
                // The pill and its note appear only for a positive found quantity; zero or
                // negative values show nothing.
                Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.wms_identity_qty_delta, row.found),
                        Modifier
                            .clip(RoundedCornerShape(Rz.radiusFull))
                            .background(pal.warnBg)
                            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
                        color = pal.warn,
                        style = RzText.pill,
                    )
                    // weight(1f) lets the hint take the width left after the pill and wrap there,
                    // instead of pushing the pill off-screen.
                    Text(stringResource(R.string.fh_found_none), color = pal.t2, style = RzText.hint, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** Строка источника: количество, место · HU; чип резерва — только при резерве. */
@Composable
private fun SourceLine(m: FoundMove) {
    val pal = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        // listOfNotNull drops missing codes. Both present gives "L1 · H7", only a location gives
        // "L1", and neither gives an empty string.
        val where = listOfNotNull(m.locationCode, m.huCode).joinToString(" · ")
        Text(stringResource(R.string.fh_src, m.qty, where), color = pal.text, style = RzText.monoLine)
        // The reserve chip needs a strictly positive reserved value; zero shows no chip.
        if (m.reserved > 0) RzChip(stringResource(R.string.fh_reserved))
    }
}

/** Карточка отложенного плана: сколько штук и куда. */
@Composable
private fun WaitCard(r: FhResult) {
    val pal = rzPalette()
    RzCard(Modifier.fillMaxWidth(), pal) {
        Column(Modifier.padding(Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
            Text(stringResource(R.string.fh_wait_saved), color = pal.t3, style = RzText.cab)
            // queuedQty both selects the plural for pieces and prints the number. A dot separator
            // then joins it to the destination phrase built from r.place.
            Text(
                "${pluralStringResource(R.plurals.units_pieces, r.queuedQty, r.queuedQty)} · ${stringResource(R.string.fh_wait_in, r.place)}",
                color = pal.text,
                style = RzText.nm1,
            )
        }
    }
}
