/*
 * Wraps TopAppBar with the app's title, subtitle and navigation rules, and adds a plain text
 * button for its action slot. The title area shows either the given slot or the title text, with
 * an optional subtitle beneath it. The navigation area shows a back arrow when onBack is set and
 * the navigationIcon slot otherwise.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Верхняя панель экрана: «назад» (если [onBack] задан), заголовок или слот [titleContent],
 * необязательный [subtitle] под ним и иконки [actions] справа.
 */
@Composable
fun DencoTopBar(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    /** Ширина back-слота; по умолчанию — минимальный таргет. */
    backWidth: Dp = Dimens.targetMin,
    titleContent: (@Composable () -> Unit)? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        modifier = modifier,
        title = {
            Column {
                // When titleContent is given, title is not drawn at all, although callers still
                // have to pass it.
                if (titleContent != null) {
                    titleContent()
                } else {
                    // One line with an ellipsis keeps a long title from wrapping.
                    Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The subtitle is also cut to one line, in a smaller and quieter style than the
                // title.
                subtitle?.let {
                    Text(
                        it,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        navigationIcon = {
            if (onBack != null) {
                // backWidth sets only the width of this button, and navigationIcon is ignored
                // whenever onBack is not null.
                IconButton(onClick = onBack, modifier = Modifier.width(backWidth)) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.action_back),
                    )
                }
            } else {
                // With neither onBack nor navigationIcon set, the navigation slot stays empty.
                navigationIcon?.invoke()
            }
        },
        actions = actions,
    )
}

/** Текстовое действие в [DencoTopBar]. */
@Composable
fun BarAction(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A single line keeps a long label from wrapping inside the bar's action row.
    TextButton(onClick = onClick, modifier = modifier) { Text(label, maxLines = 1) }
}
