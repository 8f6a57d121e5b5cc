/*
 * A self-contained search input that keeps its own draft and hands the caller only finished,
 * trimmed, non-empty lines through onSubmit, clearing the field each time. Text is submitted
 * either by the keyboard's Search action or as soon as an edit contains a newline. One interaction
 * source is shared by the text field, the focus reader and the ripple, so the border width and
 * ripple follow the field's own focus. The decoration box lays out a fixed icon tile, then the
 * hint and the editable text in the remaining width.
 */
package store.denco.assembler.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.em
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Hub search: медиа-тайл + bordered pill; scale-токены из [Dimens].
 */
@Composable
internal fun HubSearchField(
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the draft across configuration changes; it starts empty, and doSubmit
    // is the only place that resets it.
    var query by rememberSaveable { mutableStateOf("") }
    // The same instance is passed to BasicTextField and to indication, so the focus state read
    // below and the ripple both come from this field's interactions.
    val interactionSource = remember { MutableInteractionSource() }
    // Focus switches the border between Dimens.hubSearchBorderFocused and Dimens.hubSearchBorder;
    // the border colour stays the same.
    val focused by interactionSource.collectIsFocusedAsState()
    val bodyLarge = MaterialTheme.typography.bodyLarge
    val baseTextStyle = bodyLarge.copy(
        color = WarehouseTokens.stockInk,
        fontWeight = FontWeight.W500,
        letterSpacing = WarehouseTokens.stockTrackingBodyEm.em,
    )
    // Typed text is drawn at W600 while the hint keeps the W500 base style, so entered text and
    // the placeholder differ in weight.
    val fieldTextStyle =
        if (query.isEmpty()) {
            baseTextStyle
        } else {
            baseTextStyle.copy(fontWeight = FontWeight.W600)
        }
    // Shared by the Search action and the newline path. Clearing the query before calling onSubmit
    // leaves the field empty even while the caller handles the line. For example, "  A12 " is sent
    // as "A12".
    fun doSubmit(raw: String) {
        val line = raw.trim()
        // Blank input returns without touching query, so whitespace-only text stays in the field
        // and onSubmit is not called.
        if (line.isEmpty()) return
        query = ""
        onSubmit(line)
    }
    BasicTextField(
        value = query,
        onValueChange = { v ->
            if (v.contains('\n')) {
                // A newline anywhere in the new value triggers submit, with every newline removed
                // first, so "AB\nC" submits "ABC". If the result is blank, query is left at its
                // previous value and the newline is dropped.
                doSubmit(v.replace("\n", ""))
            } else {
                // Edits without a newline are only stored; the caller sees nothing until a submit.
                query = v
            }
        },
        modifier =
            modifier
                .heightIn(min = Dimens.targetMain)
                .clip(RoundedCornerShape(Dimens.radiusMd))
                .background(Color.White)
                .border(
                    width = if (focused) Dimens.hubSearchBorderFocused else Dimens.hubSearchBorder,
                    color = WarehouseTokens.stockAccent,
                    shape = RoundedCornerShape(Dimens.radiusMd),
                )
                .indication(interactionSource, ripple(color = WarehouseTokens.stockAccentSubtle)),
        textStyle = fieldTextStyle,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions =
            KeyboardActions(
                onSearch = { doSubmit(query) },
            ),
        singleLine = false,
        minLines = 1,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(WarehouseTokens.stockAccent),
        decorationBox = { innerTextField ->
            Row(
                modifier =
                    Modifier
                        .heightIn(min = Dimens.targetMain)
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            ) {
                // A fixed square tile with no click handler. Its icon has a null
                // contentDescription, so accessibility services treat it as decoration.
                Box(
                    modifier =
                        Modifier
                            .size(PrimitiveTokens.spacing10)
                            .background(
                                WarehouseTokens.stockAccentSubtle,
                                RoundedCornerShape(Dimens.radiusPhoto),
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.QrCodeScanner,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.spaceLg),
                        tint = WarehouseTokens.stockAccentText,
                    )
                }
                // weight(1f) gives this box all the row width left after the tile. The hint and
                // the inner text share TopStart, so the hint sits where the caret starts.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The hint appears only while query is empty. It is composed before
                    // innerTextField, so the editable text is drawn on top of it.
                    if (query.isEmpty()) {
                        Text(
                            text = stringResource(R.string.hub_search_hint),
                            style = baseTextStyle.copy(color = WarehouseTokens.stockInkSecondary),
                        )
                    }
                    innerTextField()
                }
            }
        },
    )
}
