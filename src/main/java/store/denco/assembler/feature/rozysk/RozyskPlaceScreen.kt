package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette

@Composable
private fun confirmHereButton(actions: RzActions) {
    RzButton(
        label = stringResource(R.string.rz_no_label_same),
        onClick = actions.confirmHere,
        kind = RzBtn.Ghost,
        modifier = Modifier.fillMaxWidth(),
        true,
    )
}

@Composable
private fun wrongItemText(state: RzSpotState, palette: RzPalette) {
    // Callers must only use this when state.error is RzScanError.WrongItem; any other error makes
    // the cast throw.
    Text(
        text = stringResource(
            R.string.rz_err_item_body,
            (state.error as RzScanError.WrongItem).scanned,
        ),
        color = palette.t2,
        style = RzText.hint,
    )
}

@Composable
private fun placePanelContent(
    state: RzSpotState, count: Int, palette: RzPalette,
    actions: RzActions, rzPanel: ColumnScope,
) {
    state.failure?.let { f ->
        Text(f.text(), color = palette.warn, style = RzText.hint)
    }
    // Cart line: the piece count in bold, then the current place in bold monospace.
    val locHuman = state.here?.let { shown(it) }
    // count is passed twice: once to pick the plural form and once as the format argument.
    val cart = pluralStringResource(R.plurals.units_pieces, count, count)
    val bold = SpanStyle(color = palette.text, fontWeight = FontWeight.W700)
    Text(
        buildAnnotatedString {
            appendBold(stringResource(R.string.rz_cart, cart), cart, bold)
            if (locHuman != null) {
                append(" · ")
                appendBold(
                    stringResource(R.string.rz_cart_place, locHuman), locHuman,
                    bold.copy(fontFamily = geistMono),
                )
            }
        },
        color = palette.t2,
        style = RzText.cab,
    )
    // Recording needs a count and a current place; neither button works while submitting.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike recording, marking the spot empty needs no count or current place.
        RzButton(
            label = stringResource(R.string.pcard_empty),
            onClick = actions.spotEmpty,
            kind = RzBtn.Neutral,
            modifier = Modifier.weight(0.36f),
            true,
            enabled = !state.submitting,
        )
        // With a zero count the label falls back to the plain confirm text, and the button stays
        // disabled.
        RzButton(
            label = if (count > 0) stringResource(R.string.rz_record_n, count)
            else stringResource(R.string.inspector_dialog_confirm),
            onClick = actions.recordSpot,
            kind = RzBtn.Ok,
            enabled = count > 0 && state.here != null && !state.submitting,
            modifier = Modifier.weight(0.64f),
        )
    }
}

/**
 * Styles only the first place where part occurs in the formatted text. For example, text "Cart: 3
 * pieces" with part "3 pieces" gives "Cart: " plain, then "3 pieces" in the style.
 */
private fun AnnotatedString.Builder.appendBold(
    text: String, part: String, style: SpanStyle,
) {
    val at = text.indexOf(part)
    // If a translation drops or changes the placeholder, part is not found, and the whole text is
    // appended unstyled instead of failing.
    if (at < 0) return append(text)
    append(text.substring(0, at))
    withStyle(style) {
        append(part)
    }
    append(text.substring(at + part.length))
}

// ── Place hero: info card ───────────────────────────────────────────────────────

@Composable
private fun PlaceHero(state: RzSpotState) {
    val palette = rzPalette()
    val spot = state.spot
    RzCard(
        modifier = Modifier.fillMaxWidth(),
        palette = palette,
        radius = Rz.cardRadius,
    ) {
        placeHeroBody(spot = spot, palette = palette, state = state)
    }
}
