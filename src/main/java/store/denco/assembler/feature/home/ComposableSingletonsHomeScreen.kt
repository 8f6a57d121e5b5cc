package store.denco.assembler.feature.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Логотип DENCO WMS: светлый или тёмный вариант в зависимости от темы. */
internal val homeScreenLambda: @Composable () -> Unit = {
    val theme: Int = if (PickInk.isDark) R.drawable.denco_wms_lockup_dark else R.drawable.denco_wms_lockup
    val lockup: Painter = painterResource(theme)
    Image(
        painter = lockup,
        contentDescription = "DENCO WMS",
        contentScale = ContentScale.Fit,
        alignment = Alignment.CenterStart,
        modifier = Modifier.height(PrimitiveTokens.spacing6).padding(end = Dimens.spaceXs),
    )
}
