/*
 * Renders one inventory position as a card row with a status stripe, a photo, a text column and
 * caller-supplied slots. The caller picks the stripe colour through RowTone and the border colour
 * through selected. Passing or omitting onClick decides whether the row reacts to taps. The under
 * slot sits inside the text column below the chip, while trailing sits at the far right, outside
 * the padded inner row.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Строка позиции: тон-полоса, фото, имя, бейдж ЧЗ — и опциональные слоты под
 * ними ([under]) и справа ([trailing]).
 */
@Composable
internal fun PositionRow(
    sku: SpotSku,
    tone: RowTone,
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    under: (@Composable () -> Unit)? = null,
    trailing: @Composable () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // RowTone.None gives a transparent stripe, so the stripe keeps its width and content stays
    // aligned with tinted rows.
    val stripe = when (tone) {
        RowTone.Ok -> p.okSolid
        RowTone.Short -> p.dng
        RowTone.Surplus -> p.warnSolid
        RowTone.Applied -> p.acc
        RowTone.None -> Color.Transparent
    }
    // IntrinsicSize.Min bounds the row's height so the stripe's fillMaxHeight matches the tallest
    // child, and heightIn keeps it at least Inv.rowMin. Clipping before background makes the fill
    // follow the rounded corners. With a null onClick no clickable modifier is added, so the row
    // gets no button role or tap handling.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Inv.rowMin)
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(p.raised)
            .border(Rz.hairline, if (selected) p.acc else p.line, shape)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier),
    ) {
        // Цветная полоса статуса расхождения (по высоте строки).
        Box(
            Modifier
                .width(Inv.stripe)
                .fillMaxHeight()
                .background(stripe),
        )
        // Weighted children are measured after unweighted ones, so this row only gets the width
        // left after the stripe and the trailing slot.
        Row(
            modifier = Modifier.weight(1f).padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RzPhoto(sku.imageUrl, Inv.photo, Rz.btnSmRadius)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2),
            ) {
                // Falls back to the code when the name is null, and shows an empty title when both
                // are null.
                Text(
                    sku.name ?: sku.skuCode.orEmpty(),
                    color = p.text,
                    style = RzText.nm1,
                )
                // Shown only for a non-null code, in the monospace family.
                sku.skuCode?.let { Text(it, color = p.t3, style = RzText.cab.copy(fontFamily = RzText.monoLine.fontFamily)) }
                if (sku.marking) RzChip(stringResource(R.string.inv_cz))
                under?.invoke()
            }
        }
        // Unlike under, trailing is required and always composed.
        trailing()
    }
}
