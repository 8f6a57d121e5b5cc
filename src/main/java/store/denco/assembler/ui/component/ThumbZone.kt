package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import store.denco.assembler.ui.theme.Dimens

/**
 * Container for the primary actions.
 *
 * Position is the caller's job; `ThumbZone` only adds the IME clearance and scopes the
 * spacing of its content.
 */
@Composable
fun ThumbZone(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Elevation shows as a tonal tint on the surface. IME padding is appended after the caller's
    // modifier.
    Surface(
        // Lift the bar above the soft keyboard while a text field holds focus.
        modifier = modifier.imePadding(),
        tonalElevation = Dimens.ElevSheet,
    ) {
        // SpaceXs goes only between children, never before the first or after the last; the
        // SpaceMd padding supplies the edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // Content runs in ColumnScope, so children can use weight and horizontal alignment.
            content()
        }
    }
}
