/*
 * Holds one prebuilt composable lambda that shows the kiz_list_note string as a single lazy-list
 * item.
 */
package store.denco.assembler.feature.wms.kiz

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * A top-level val is created once, so each caller reuses this same lambda; the text gets
 * Dimens.spaceMd padding on every side.
 */
internal val kizListNoteItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        stringResource(R.string.kiz_list_note),
        Modifier.padding(Dimens.spaceMd),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
