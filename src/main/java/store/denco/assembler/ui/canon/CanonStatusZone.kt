/*
 * Renders one status line for a screen from a CanonStatusView: its tone supplies the background,
 * icon and text colour, and its title, optional detail, busy flag and optional action decide which
 * children appear. It keeps no state, so changes show only when the caller passes a new view, and
 * with collapseIdle set a hint status draws nothing.
 */
package store.denco.assembler.ui.canon

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Статусная зона экрана: подложка и иконка тона [CanonStatusView.tone], заголовок,
 * пояснение, индикатор занятости и необязательная кнопка действия.
 *
 * [collapseIdle] — на узком экране подсказка уходит в полосу цели, и зона с подсказкой
 * не рисуется.
 */
@Composable
fun CanonStatusZone(
    status: CanonStatusView,
    collapseIdle: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returning before the Row means nothing is laid out, so the caller's modifier and the minimum
    // height are dropped as well; a non-hint status is drawn whether or not collapseIdle is set.
    if (collapseIdle && status.hint) return
    val tone = status.tone
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = WarehouseTokens.stockActionSize)
            .background(tone.container)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title carries the meaning, so the icon needs no description.
        Icon(tone.icon, contentDescription = null, tint = tone.ink, modifier = Modifier.size(Dimens.iconNav))
        // The weight takes the width left after the icon, spinner and button are measured, so long
        // text wraps here instead of pushing them off the row.
        Column(Modifier.weight(1f)) {
            Text(
                text = status.title,
                color = tone.ink,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W600),
            )
            status.detail?.let {
                Text(text = it, color = tone.ink, style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (status.busy) {
            CircularProgressIndicator(color = tone.ink, modifier = Modifier.size(Dimens.iconNav))
        }
        // Destructuring takes the label first and the click handler second, and the button does
        // not depend on busy, so the spinner and the button can show together.
        status.action?.let { (label, onClick) ->
            TextButton(onClick = onClick, modifier = Modifier.heightIn(min = Dimens.targetMin)) {
                Text(label, color = tone.ink, fontWeight = FontWeight.W600)
            }
        }
    }
}
