/*
 * Holds a composable lambda that renders the footer at the end of the places list. The footer is a
 * full-width, centred line of text from a string resource, padded by Rz.spaceSm and coloured with
 * the palette's t3 tone. Because its receiver is LazyItemScope, it fits only as a lazy list item.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * As an object field, the lambda is created once, and the same instance is shared by every caller.
 */
internal object RozyskPlacesScreenSingletons {
    // Footer item at the end of the places list.
    val listFooter: @Composable LazyItemScope.() -> Unit = {
        val str = stringResource(R.string.rz_list_foot)
        val modifier = Modifier.fillMaxWidth()
        Text(
            text = str,
            modifier = modifier.padding(Rz.spaceSm),
            color = rzPalette().t3,
            textAlign = TextAlign.Center,
            style = RzText.cab,
        )
    }
}
