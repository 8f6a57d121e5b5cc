/*
 * Draws a centred placeholder for an empty list: a fixed icon, the title and, when detail is not
 * null, a second, quieter line. It keeps no state and offers no action.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Пустой список внутри экрана: иконка, заголовок и необязательное пояснение. */
@Composable
fun DencoEmptyState(
    title: String,
    modifier: Modifier = Modifier,
    detail: String? = null,
) {
    // The caller's modifier comes first and full width and padding are added after it, so any
    // padding the caller passes sits outside this one.
    Column(
        modifier = modifier.fillMaxWidth().padding(Dimens.spaceXl),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative and has no content description; its size comes from a spacing
        // token, not an icon token.
        Icon(
            imageVector = Icons.Outlined.Inventory2,
            contentDescription = null,
            modifier = Modifier.size(PrimitiveTokens.spacing16),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // A null detail leaves only the icon and title, with no extra gap below.
        detail?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
