/*
 * Draws two pieces of the search UI: a bordered hint box with a scan icon and text, and a
 * clickable card for one orphan. The card shows its barcode thumbnail, mpn and only the first
 * history entry. Colours come from rzPalette() and sizes from Rz. ScanHint can take caller content
 * below its hint. OrphanCard is private and passes its orphan back through onOpen when tapped.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun ScanHint(
    text: String,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)? = null,
) {
    val palette = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // Clip comes before border with the same shape, so content and border share the rounded
    // corners. Padding comes after both, so the spacing sits inside the border.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .border(Rz.hairline, palette.line2, shape)
            .padding(Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so it has a null contentDescription and the text beside it
            // carries the meaning.
            Icon(
                Icons.Outlined.CropFree, contentDescription = null,
                modifier = Modifier.size(Rz.iconSm), tint = palette.acc,
            )
            Text(text, color = palette.t2, style = RzText.hint)
        }
        // When content is null, the column holds only the icon row.
        content?.invoke()
    }
}

@Composable
private fun OrphanCard(orphan: RozyskOrphan, onOpen: (RozyskOrphan) -> Unit) {
    val palette = rzPalette()
    // Only the first history entry is used. An empty history gives null and the fallback text
    // below.
    val trace = orphan.history.firstOrNull()
    // Keyed on orphan and onOpen, the same click lambda is reused across recompositions until
    // either key changes.
    val onClick = remember(orphan, onOpen) { { onOpen(orphan) } }
    RzCard(
        Modifier.fillMaxWidth().clickable(onClick = onClick, role = Role.Button),
        palette = palette, radius = Rz.cardRadius,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarcodeThumb(orphan.barcode, modifier = Modifier.size(Rz.bcThumb))
            // Weight 1f gives this column the width left after the thumbnail, so the ellipsis on
            // long text can take effect.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                Text(orphan.mpn, style = RzText.cardTitle, color = palette.t1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (trace != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        StatusBadge(trace.action.name.lowercase())
                        // The section is appended only when it is non-null, so location "A1" with
                        // section "3" reads "A1 · 3", and with a null section reads just "A1".
                        Text(
                            trace.location + (trace.section?.let { " · $it" } ?: ""),
                            color = palette.t2, style = RzText.small,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                    }
                } else {
                    Text("только по сборкам · нет накладной", color = palette.t3, style = RzText.small)
                }
            }
        }
    }
}
