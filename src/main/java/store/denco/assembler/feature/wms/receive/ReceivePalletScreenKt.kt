package store.denco.assembler.feature.wms.receive

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Stores a new int value in the pallet body's state.
private fun setBodyIntState(state: MutableIntState, value: Int) { state.intValue = value }

// Reads the current color of the pallet status line.
private fun palletStatusColor(state: State<Color>): Color = state.value
