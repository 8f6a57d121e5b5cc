package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Heading block for a sheet: a title, optionally followed by a smaller subtitle line.
 */
@Composable
fun TcpSheetHead(title: String, sub: String?) {
    Column(
        Modifier.fillMaxWidth()
            .padding(
                start = PrimitiveTokens.spacing5,
                top = PrimitiveTokens.spacing1,
                end = PrimitiveTokens.spacing5,
                bottom = PrimitiveTokens.spacing3,
            )
    ) {
        Text(title, style = tcpText(22, 28, FontWeight.W600, Tcp.ink, -0.014))
        // A null sub drops the subtitle and its top gap entirely; an empty string still adds the
        // padded row.
        sub?.let {
            Text(
                it, style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006),
                modifier = Modifier.padding(top = PrimitiveTokens.spacing1),
            )
        }
    }
}
