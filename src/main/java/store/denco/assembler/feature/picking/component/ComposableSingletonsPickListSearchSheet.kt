/*
 * Holds four composable lambdas for a pick-list search field, each kept in a top-level val so
 * every caller shares one instance. Their text is read from string resources when they compose.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Hint text comes from stringResource, so it follows the current locale.
 */
internal val pickListSearchHint: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.pick_search_hint),
    )
}
/**
 * The null content description makes accessibility services skip this search icon.
 */
internal val pickListSearchLeadingIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
    )
}
/**
 * Unlike the search icon, the clear icon carries a label that accessibility services read out.
 */
internal val pickListSearchClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(id = R.string.stk_clear),
    )
}
/**
 * The RowScope receiver means it can only be invoked inside a row-scoped slot.
 */
internal val pickListSearchWholeWarehouseLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.pick_search_whole_warehouse),
    )
}
