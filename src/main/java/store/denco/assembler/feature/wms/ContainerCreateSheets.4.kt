/*
 * Draws the two parts of a printer choice entry: an icon tile whose background and tint follow an
 * on flag, and a text block with a title row above a status line. PrinterIcon picks a phone or
 * printer glyph from its device flag. PrinterText reads only the online, isDevice and roll fields
 * of the PrinterOption, and hands the selected flag and the title row's scope to
 * printerTextFlowRowContent.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// Device or printer icon on a box tinted by whether it is on.
@Composable
private fun PrinterIcon(device: Boolean, on: Boolean) = Box(
    Modifier
        .size(PrimitiveTokens.spacing10)
        .background(if (on) Tcp.primaryC else Tcp.spot, Tcp.rIcon),
    Alignment.Center
) { Icon(if (device) Icons.Outlined.PhoneAndroid else Icons.Outlined.Print, null, Modifier.size(Tcp.icon), if (on) Tcp.link else Tcp.ink2) }

// A printer's title row followed by its status line.
@Composable
private fun PrinterText(option: PrinterOption, selected: Boolean, modifier: Modifier = Modifier) = Column(
    modifier = modifier.padding(horizontal = 0.dp, vertical = PrimitiveTokens.spacing25),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // The title items sit in a FlowRow, so they wrap onto further lines when the width runs out;
    // the row's scope is passed as `this` so the helper can add items into it.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing2),
        itemVerticalAlignment = Alignment.CenterVertically
    ) { printerTextFlowRowContent(selected, option, this) }
    Row(
        modifier = Modifier.padding(top = PrimitiveTokens.spacing05),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TcpDot(option.online)
        Spacer(Modifier.width(PrimitiveTokens.spacing15))
        Text(
            text = buildAnnotatedString {
                // Only this first label gets the bold weight and the status color. The color
                // follows online even for a device option, so an offline device shows the by-IP
                // label in the problem color.
                withStyle(
                    SpanStyle(color = if (option.online) Tcp.done else Tcp.problem, fontWeight = FontWeight.W600)
                ) {
                    append(
                        stringResource(
                            when {
                                // isDevice is tested before online, so a device option always gets
                                // the by-IP label whatever its online state.
                                option.isDevice -> R.string.tcp_printer_by_ip
                                option.online -> R.string.tcp_printer_online
                                else -> R.string.tcp_printer_offline
                            }
                        )
                    )
                }
                // This second part is appended in the plain style right after the first label. A
                // device gets the no-roll text, other options with a roll get it formatted through
                // sizeTitle, and the rest get nothing, leaving only the online or offline label.
                append(
                    when {
                        option.isDevice -> stringResource(R.string.tcp_printer_no_roll)
                        option.roll != null -> stringResource(R.string.tcp_printer_roll, sizeTitle(option.roll))
                        else -> ""
                    }
                )
            },
            style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006)
        )
    }
}
