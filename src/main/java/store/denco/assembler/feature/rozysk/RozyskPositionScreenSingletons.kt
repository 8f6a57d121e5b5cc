/*
 * Holds two composable lambdas that each render the same "tried" pill, using the rz_pill_tried
 * string in the Wait tone.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone

internal object RozyskPositionScreenSingletons {
    /**
     * Its receiver is FlowRowScope, so it can only be invoked inside a FlowRow content block.
     */
    val triedPill: @Composable FlowRowScope.() -> Unit = {
        RzPill(
            stringResource(R.string.rz_pill_tried),
            RzPillTone.Wait,
        )
    }

    /**
     * This is a separate field with identical content, and it is likewise created once per object.
     */
    val triedPillSecond: @Composable FlowRowScope.() -> Unit = {
        RzPill(
            stringResource(R.string.rz_pill_tried),
            RzPillTone.Wait,
        )
    }
}
