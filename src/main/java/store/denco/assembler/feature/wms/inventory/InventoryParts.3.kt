package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Draws a label, a counted-of line and a bar filled in proportion to done / total.
@Composable
fun Progress(label: String, done: Int, total: Int) {
    val palette = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = label,
                color = palette.t2,
                style = RzText.fcLabel,
                modifier = Modifier.weight(1f),
            )
            // The text shows done uncapped, so it can read past total while the bar stays full.
            Text(
                text = stringResource(R.string.inv_counted_of, done, total),
                color = palette.text,
                style = RzText.fcCount,
            )
        }
        // The clip on the track also rounds the fill drawn inside it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(Rz.progressH)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(palette.overlay),
        ) {
            // Skipping the fill when total is zero avoids dividing by zero, and skipping it when
            // done is zero or negative draws no empty bar. Done is capped at total, so the
            // fraction stays within 0 to 1: 3 of 4 fills 0.75 of the width, and 6 of 4 fills it
            // all.
            if (total > 0 && done > 0) Box(
                Modifier
                    .fillMaxWidth(
                        (done.coerceAtMost(total).toFloat()).div(total.toFloat())
                    )
                    .fillMaxHeight()
                    .background(palette.accSolid),
            )
        }
    }
}
