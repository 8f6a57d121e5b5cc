/*
 * Picks the danger text colour from the dark or light token set, following the current palette's
 * dark flag.
 */
package store.denco.assembler.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import store.denco.assembler.ui.theme.tokens.DarkTokens
import store.denco.assembler.ui.theme.tokens.LightTokens

@Composable
internal fun rzDanger(): Color =
    if (rzPalette().dark) DarkTokens.dangerTextSemantic else LightTokens.dangerTextSemantic
