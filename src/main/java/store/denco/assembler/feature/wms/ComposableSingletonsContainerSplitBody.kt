/*
 * Holds fixed RowScope composable lambdas with the localized labels for the minus, plus and
 * split-consume controls. Each slot receives one stored lambda instance.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R

internal val cmMinusLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cm_minus))
}

internal val cmPlusLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cm_plus))
}

/**
 * copy keeps the rest of the bodyMedium theme style and only raises the font weight to W600.
 */
internal val cmSplitConsumeLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cm_split_consume),
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
    )
}
