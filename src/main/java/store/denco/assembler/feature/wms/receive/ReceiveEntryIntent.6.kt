/*
 * Draws the tappable strip on the receive entry screen that offers to continue work on a handling
 * unit (HU), built from the code, quantity and time held in a ContinueRef.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.rcvPlateSubInk

// Continue strip of the receive entry screen: a divider, then a tappable row with a pallet icon,
// the continue title for the HU with its quantity line, and an arrow.
@Composable
private fun ContinueStrip(ref: ContinueRef, onClick: () -> Unit) {
    // The title is built once and reused by both the first Text and the semantics block. A code
    // such as "HU:123" loses its prefix before shortHu is applied; a code without the prefix
    // passes through unchanged.
    val s = stringResource(R.string.rcv_entry_continue, ref.code.removePrefix("HU:").let(::shortHu))
    Column(Modifier.fillMaxWidth()) {
        // A translucent white divider separates the strip from the content above it.
        HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
        // The background comes before clickable and the padding comes after it, so the whole
        // padded row is the touch area. The heightIn minimum keeps the row at least
        // rcvEntryContinue tall even when the text is short.
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = Dimens.rcvEntryContinue)
                .background(Color.White.copy(alpha = 0.06f))
                .clickable(onClick = onClick)
                .semantics { continueStripSemantics(s, ref, this) }
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Box(
                Modifier.size(Dimens.rcvEntryContinueSq)
                    .background(cmKindBoxContainer, RoundedCornerShape(Dimens.rcvEntryContinueRadius)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, so it has no description; the row's semantics carry the
                // meaning.
                Icon(Icons.Outlined.Inventory2, contentDescription = null,
                    modifier = Modifier.size(Dimens.rcvEntryIcon), tint = cmKindBox)
            }
            // weight(1f) gives the text column all the leftover width, which keeps the chevron
            // pinned to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = s,
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.W700, lineHeight = 22.sp,
                )
                // The subtitle formats the quantity and time into one resource string.
                Text(
                    text = stringResource(R.string.rcv_entry_continue_sub, ref.qty, ref.time),
                    color = rcvPlateSubInk, fontSize = 14.sp, lineHeight = 20.sp,
                )
            }
            // The chevron is decorative too and repeats nothing for accessibility.
            Icon(Icons.Outlined.ChevronRight, contentDescription = null,
                modifier = Modifier.size(Dimens.rcvEntryArrow), tint = Color.White)
        }
    }
}
