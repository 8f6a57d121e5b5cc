/*
 * Renders a card for the most recently counted item and formats ISO timestamps for display. The
 * card shows the SKU photo, a label, the name with its code underneath, and the counted quantity
 * on the right, all coloured from the current palette. localTime turns an ISO string into a short
 * day-month and time string, returning null on any failure.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.text.SimpleDateFormat
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/* ───── "Последний подсчёт" + формат времени ───── */
@Composable
private fun LastCard(r: InvRow, n: Int?) {
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        Row(Modifier.padding(Rz.spaceSm), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.CenterVertically) {
            RzPhoto(url = r.sku.imageUrl, size = Inv.photo, corner = Rz.btnSmRadius)
            // Weight 1f lets the text column take the leftover width, so the quantity stays at the
            // right edge.
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.inv_last), style = RzText.cab, color = palette.t3)
                // The name falls back to the SKU code and then to an empty string, so the title
                // never renders as null.
                Text(r.sku.name ?: r.sku.skuCode ?: "", style = RzText.nm1, color = palette.text)
                r.sku.skuCode?.let { Text(it, style = RzText.cab, color = palette.t3) }
            }
            // A null count is shown as 0.
            Text("${n ?: 0}", style = RzText.qtyBig, color = palette.text)
        }
    }
}

/** Локальное время dd.MM HH:mm из ISO-строки; null, если разобрать не удалось. */
public fun localTime(iso: String?): String? = iso?.let {
    runCatching {
        // A new formatter is built on each call, so no instance is shared between callers.
        val out = SimpleDateFormat("dd.MM HH:mm", Locale.ROOT)
        // take(19) keeps only the date and seconds part of an ISO value such as
        // yyyy-MM-ddTHH:mm:ss, dropping any fraction or zone suffix. A parse error, or a null from
        // get or parse, throws inside runCatching and yields null.
        out.format(isoIn.get()!!.parse(it.take(19))!!)
    }.getOrNull()
}
