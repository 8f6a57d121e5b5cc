package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens

/**
 * The main area of the planner and orders screens.
 *
 * Without a [list], or below [WidthClass.Expanded], everything goes into a single
 * scrolling column: [work] is rendered and receives a slot that places [list] inside it.
 * At [WidthClass.Expanded] [work] and [list] are rendered side by side, each in its own
 * scrolling column; the list slot handed to [work] is then empty.
 *
 * [workRail] makes the work pane a fixed-width rail ([WorkRailWidth]) instead of
 * sharing the width evenly with the list pane.
 *
 * [spacing] is the vertical gap between items inside each column; [contentPadding] is
 * applied outside the panes.
 */
@Composable
fun WorkPanes(
    list: (@Composable ColumnScope.() -> Unit)?,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(Dimens.spaceMd),
    spacing: Dp = Dimens.spaceSm,
    workRail: Boolean = false,
    work: @Composable ColumnScope.(list: @Composable () -> Unit) -> Unit,
) {
    // Crossing into or out of Expanded swaps the layout, and the scroll position is not carried
    // across.
    if (list == null || currentWidthClass() != WidthClass.Expanded) {
        Column(
            modifier
                .verticalScroll(rememberScrollState())
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            work {
                // `this` is the single column's ColumnScope, so list items share its spacing, and
                // the place where work calls the slot decides where they appear.
                list?.invoke(this)
            }
        }
        return
    }

    Row(
        modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        verticalAlignment = Alignment.Top,
    ) {
        // With the rail, the work pane has a fixed width and the list takes the rest. Otherwise
        // both panes have weight 1 and split the width evenly. Each pane scrolls on its own.
        Column(
            (if (workRail) Modifier.width(WorkRailWidth) else Modifier.weight(1f))
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            // The slot is empty here because the list is already shown in its own pane; filling it
            // would show the list twice.
            work {}
        }
        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            list()
        }
    }
}

/** Width of the work pane when [WorkPanes] is called with `workRail = true`. */
val WorkRailWidth = Dimens.railWorkWidth
