/*
 * Two stateless Compose pieces draw the marking (Cz) visuals: a compact badge and a full-width row
 * that shows scan progress. Both clip to the same small radius, fill with czSoft and tint the
 * Verified icon with cz. The row takes its counts from the caller and derives a single done flag
 * from them. That flag switches the status text and the colour of both the status and the counter,
 * so they change together whenever the caller recomposes with new counts.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cz
import store.denco.assembler.ui.theme.czSoft
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Бейдж маркировки (Cz): иконка и подпись на фоне цвета маркировки.
 */
@Composable
fun CzBadge() {
    // The clip comes before the background so the fill follows the rounded corners. The padding
    // comes after it so the inner spacing stays inside the coloured area.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(czSoft)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label next to it already carries the
        // meaning.
        Icon(
            Icons.Outlined.Verified,
            contentDescription = null,
            modifier = Modifier.size(PrimitiveTokens.spacing4),
            tint = cz,
        )
        Text(
            text = stringResource(R.string.cz_badge),
            color = cz,
            fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Блок маркировки: статус сканирования и счётчик «отсканировано N из M».
 * Когда все коды отсканированы, статус и счётчик окрашиваются в tertiary.
 */
@Composable
fun CzMarkGate(
    scannedCount: Int,
    requiredCount: Int,
) {
    // Done means at least as many codes are scanned as are required, so 3 of 3 and 4 of 3 both
    // count as done. A required count of 0 gives done at once, even with nothing scanned.
    val done = scannedCount >= requiredCount
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(czSoft)
            .padding(Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Verified,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconStatus),
            tint = cz,
        )
        // The weight lets the text column take all the free width, which pushes the counter to the
        // row's right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Text(
                text = stringResource(R.string.cz_mark_label),
                color = cz,
                fontWeight = FontWeight.W600,
                style = MaterialTheme.typography.titleSmall,
            )
            // Only the status line depends on done; the label above it never changes.
            Text(
                text = if (done) stringResource(R.string.cz_status_done)
                else stringResource(R.string.cz_status_scan),
                color = if (done) MaterialTheme.colorScheme.tertiary else cz,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The counter takes its arguments as scanned first, then required, and neither is clamped,
        // so 5 of 3 shows as it is.
        Text(
            text = stringResource(R.string.cz_mark_counter, scannedCount, requiredCount),
            color = if (done) MaterialTheme.colorScheme.tertiary else cz,
            fontWeight = FontWeight.W600,
            style = tnum(MaterialTheme.typography.titleMedium),
        )
    }
}
