/*
 * Renders the returns state for an item that could not be recognised: a warning notice with
 * explanatory text, then a panel of three buttons. Every button calls the same a.back action, so
 * they differ only in label, style and minimum height. As a ColumnScope extension it must be
 * called inside a Column, which stacks the notice above the panel.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Товар не распознан: предупреждение и кнопки возврата назад. */
@Composable
internal fun ColumnScope.UnidentifiedBody(ui: ReturnsUi, a: ReturnsActions) {
    // The palette is read once here so the notice's secondary text uses the theme's text colour.
    val p = rzPalette()
    RzBody {
        RzNotice(stringResource(R.string.ret_unknown_body), icon = Icons.Outlined.WarningAmber, true) {
            Text(
                stringResource(R.string.ret_unknown_todo),
                style = RzText.why, color = p.text
            )
        }
    }
    RzPanel {
        // The warm primary button spans the full width and takes RzReturns.gradeGood as its
        // minimum height, not the gradeCell used by the two buttons below.
        RzButton(
            stringResource(R.string.ret_unknown_ok), a.back,
            kind = RzBtn.Warm,
            modifier = Modifier.fillMaxWidth().heightIn(min = RzReturns.gradeGood)
        )
        // Both ghost buttons use weight(1f), so the row splits its width equally between them. Top
        // alignment keeps their upper edges level if one label wraps and grows taller.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top
        ) {
            RzButton(
                stringResource(R.string.ret_unknown_again), a.back,
                kind = RzBtn.Ghost,
                modifier = Modifier.weight(1f).heightIn(min = RzReturns.gradeCell)
            )
            RzButton(
                stringResource(R.string.ret_back), a.back,
                kind = RzBtn.Ghost,
                modifier = Modifier.weight(1f).heightIn(min = RzReturns.gradeCell)
            )
        }
    }
}
