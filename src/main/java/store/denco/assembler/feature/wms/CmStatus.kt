/*
 * Stateless Compose blocks for status display: a hint banner, an offline strip, "done" and
 * "undone" result blocks, and a journal row. Callers pass ready text and optional callbacks, and a
 * null undo callback removes the undo control entirely. CmDoneBlock and CmRecord both use
 * CmUndoWide, so the wide undo button always carries the cm_split_undo label. CmDoneBlock and
 * CmUndoneBlock share CmDoneHead for their circle-icon heading. Colors come from the passed
 * CmTone, WarehouseTokens and the shared cmInk/cmInk2 values.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.canon.CanonUndoButton
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Статус-блоки пересорта: баннер-подсказка, офлайн-полоса, блоки «выполнено» /
 * «отменено» и строка журнала с отменой.
 */

// ——— BannerHint ———

/**
 * Баннер-подсказка. Иконка выбирается по офлайну и тону; над заголовком —
 * необязательная строка режима, под ним — деталь и кнопка действия.
 *
 * Заголовок Idle без режима — W500, иначе W600.
 */
@Composable
fun CmBanner(
    tone: CmTone,
    title: AnnotatedString,
    detail: String? = null,
    mode: CmMode? = null,
    offline: Boolean = false,
    action: Pair<String, () -> Unit>? = null,
) {
    // The background with the cmR12 shape is applied before padding, so the tone fill also covers
    // the padded area around the icon and text.
    Row(
        Modifier
            .fillMaxWidth()
            .background(tone.bg, cmR12)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        val ic = Modifier.size(Dimens.iconInline)
        // Branches are checked in order, so offline wins over tone: offline=true with tone Err
        // shows the cloud icon, not the problem icon. Any tone other than Err or Ok falls through
        // to the scan drawable.
        when {
            offline -> Icon(Icons.Outlined.CloudOff, null, ic, tint = tone.ink)
            tone == CmTone.Err -> Icon(Icons.Outlined.ReportProblem, null, ic, tint = tone.ink)
            tone == CmTone.Ok -> Icon(Icons.Outlined.CheckCircle, null, ic, tint = tone.ink)
            else -> Icon(painterResource(R.drawable.ic_cm_scan), null, ic, tint = tone.ink)
        }
        // weight(1f) gives the text column all the width left after the icon, so long titles wrap
        // instead of pushing the icon out.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
        ) {
            // The mode line appears only when a mode is passed, and it takes both its icon and its
            // text from that mode.
            if (mode != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing15),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(mode.icon, null, Modifier.size(Dimens.iconSmall), tint = tone.ink)
                    Text(
                        mode.text,
                        color = tone.ink,
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W700),
                    )
                }
            }
            // W500 is used only when both conditions hold. For example, Idle with a mode gives
            // W600, and Err without a mode also gives W600.
            Text(
                title,
                color = tone.ink,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (tone == CmTone.Idle && mode == null) FontWeight.W500 else FontWeight.W600,
                ),
            )
            if (detail != null) {
                Text(detail, color = tone.ink, style = MaterialTheme.typography.bodySmall)
            }
            // In the action pair, first is the button label and second is the click handler. The
            // surface container with cmInk content keeps the button readable on any tone
            // background, and heightIn keeps at least the secondary touch-target height.
            if (action != null) {
                Button(
                    onClick = action.second,
                    modifier = Modifier
                        .heightIn(min = Dimens.targetSecondary)
                        .padding(top = Dimens.spaceXxs),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        contentColor = cmInk,
                    ),
                ) {
                    Text(
                        action.first,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
                    )
                }
            }
        }
    }
}

/**
 * Wraps a string with no spans, for parameters such as CmBanner's title that take an
 * AnnotatedString.
 */
fun plain(s: String): AnnotatedString = AnnotatedString(s)

/** Офлайн-полоса: иконка облака и текст на attention-подложке. */
@Composable
fun CmOfflineStrip() {
    // No shape is passed to background, so the strip fills edge to edge with square corners. The
    // height is at least spacing8 even when the text is a single short line.
    Row(
        Modifier
            .fillMaxWidth()
            .background(WarehouseTokens.stockAttentionContainer)
            .heightIn(min = PrimitiveTokens.spacing8)
            .padding(horizontal = PrimitiveTokens.spacing5, vertical = Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing15),
    ) {
        Icon(
            Icons.Outlined.CloudOff,
            null,
            Modifier.size(Dimens.iconSmall),
            tint = WarehouseTokens.stockAttentionInk,
        )
        Text(
            stringResource(R.string.cm_offline_strip),
            color = WarehouseTokens.stockAttentionInk,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
        )
    }
}

// ——— UndoBtn ———

@Composable
fun CmUndoWide(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // fillMaxWidth is appended to the caller's modifier, so padding passed by CmDoneBlock or
    // CmRecord is kept while the button still spans the full width.
    CanonUndoButton(onClick, modifier.fillMaxWidth(), stringResource(R.string.cm_split_undo))
}

// ——— Блоки канона ———

/**
 * Блок «выполнено»: заголовок, маршрут «откуда → куда» одной строкой,
 * отмена во всю ширину и необязательные строки «что» и «где».
 */
@Composable
fun CmDoneBlock(
    from: AnnotatedString,
    to: AnnotatedString,
    what: String?,
    near: String?,
    /** null — кнопки отмены нет. */
    onUndo: (() -> Unit)?,
) {
    // The bottom padding (spacing35) differs from the top (spaceSm). CmUndoneBlock repeats the
    // same padding values, so the two blocks line up when swapped.
    Column(
        Modifier
            .fillMaxWidth()
            .background(WarehouseTokens.stockSuccessContainer, cmR12)
            .padding(
                start = Dimens.spaceMd,
                top = Dimens.spaceSm,
                end = Dimens.spaceMd,
                bottom = PrimitiveTokens.spacing35,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
    ) {
        CmDoneHead(
            stringResource(R.string.cm_done_label),
            Icons.Outlined.Done,
            WarehouseTokens.stockSuccessInk,
        )
        // FlowRow lets "from", the arrow and "to" wrap onto a new line when the route is too wide.
        // The destination uses a larger, bolder style than the origin, so it dominates.
        FlowRow(
            Modifier.padding(top = Dimens.spaceXxs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                from,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W500),
                color = cmInk2,
            )
            // The arrow is centered vertically because the texts beside it have different heights
            // (titleLarge vs headlineMedium). The AutoMirrored icon flips direction in
            // right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward,
                null,
                Modifier
                    .size(Dimens.rcvIcon)
                    .align(Alignment.CenterVertically),
                tint = cmInk2,
            )
            Text(
                to,
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.W700),
                color = cmInk,
            )
        }
        // The undo button sits between the route and the optional "what"/"near" lines. With a null
        // onUndo nothing is drawn, and the following lines move up.
        if (onUndo != null) CmUndoWide(onUndo, Modifier.padding(top = PrimitiveTokens.spacing25))
        // «что» — строка с высоким контрастом (не приглушённое meta).
        if (what != null) {
            Text(
                what,
                Modifier.padding(top = Dimens.spaceXs),
                color = cmInk,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
            )
        }
        // "near" is drawn muted (cmInk2, bodySmall), unlike "what", which uses full-contrast ink.
        if (near != null) {
            Text(
                near,
                Modifier.padding(top = Dimens.spaceXs),
                color = cmInk2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws a heading: a filled circle in the given color with the icon inside, then the label in that
 * same color. The done block passes success ink and the undone block passes cmInk2, so one layout
 * serves both states.
 */
@Composable
fun CmDoneHead(text: String, icon: ImageVector, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
        Box(
            Modifier
                .size(PrimitiveTokens.spacing6)
                .background(color, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is tinted with the surface color, so it reads as a light glyph cut out of
            // the colored circle.
            Icon(icon, null, Modifier.size(Dimens.iconSmall), tint = MaterialTheme.colorScheme.surface)
        }
        Text(
            text,
            color = color,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
        )
    }
}

/**
 * Блок «отменено»: заголовок, строка «где» и подсказка «что делать»
 * на attention-подложке.
 */
@Composable
fun CmUndoneBlock(where: String, todo: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, cmR12)
            .padding(
                start = Dimens.spaceMd,
                top = Dimens.spaceSm,
                end = Dimens.spaceMd,
                bottom = PrimitiveTokens.spacing35,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
    ) {
        CmDoneHead(
            stringResource(R.string.cm_undone_label),
            Icons.AutoMirrored.Filled.Undo,
            cmInk2,
        )
        Text(
            where,
            color = cmInk,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
        )
        // Modifier order matters here: the first padding is outside the background and gives a gap
        // above the tinted box. The padding after background insets the text inside the cmR10 box.
        Text(
            todo,
            Modifier
                .padding(top = PrimitiveTokens.spacing15)
                .fillMaxWidth()
                .background(WarehouseTokens.stockAttentionContainer, cmR10)
                .padding(horizontal = Dimens.spaceSm, vertical = PrimitiveTokens.spacing25),
            color = WarehouseTokens.stockAttentionInk,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
        )
    }
}

/**
 * Строка журнала: заголовок и деталь. Обычная строка — с тональной
 * кнопкой отмены справа; свежая — на зелёной подложке с отменой во всю ширину.
 */
@Composable
fun CmRecord(
    title: AnnotatedString,
    detail: AnnotatedString,
    /** Свежая строка — на зелёной подложке. */
    fresh: Boolean,
    /** null — отмены нет. */
    onUndo: (() -> Unit)?,
) {
    // The label is read here because the semantics lambda below is not composable and cannot call
    // stringResource itself.
    val undoLabel = stringResource(R.string.cm_split_undo)
    // Fresh rows get the success background through then; otherwise the empty Modifier adds
    // nothing and the row stays on its parent's background.
    Column(
        Modifier
            .fillMaxWidth()
            .then(if (fresh) Modifier.background(WarehouseTokens.stockSuccessContainer) else Modifier),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = PrimitiveTokens.spacing16)
                .padding(start = Dimens.spaceSm, top = Dimens.spaceXs, end = Dimens.spaceXs, bottom = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the undo button leaves, so a long title
            // wraps instead of squeezing the button.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    color = cmInk,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
                )
                Text(
                    detail,
                    color = cmInk2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // There are two undo placements, and they never both appear. A non-fresh row with a
            // callback gets this icon button on the right; a fresh row gets the wide button below
            // instead. A null onUndo shows neither.
            if (!fresh && onUndo != null) {
                // The inner Icon has a null description, so this semantics label is the only thing
                // screen readers announce for the button.
                FilledTonalIconButton(
                    onClick = onUndo,
                    // Подпись для доступности — та же, что у широкой кнопки отмены.
                    modifier = Modifier
                        .size(Dimens.targetSecondary)
                        .semantics { contentDescription = undoLabel },
                    colors = IconButtonDefaults.filledTonalIconButtonColors(
                        containerColor = WarehouseTokens.stockAccentSubtle,
                        contentColor = WarehouseTokens.stockAccentText,
                    ),
                ) { Icon(Icons.AutoMirrored.Filled.Undo, null) }
            }
        }
        // The wide button is padded on the sides and bottom only, so it hangs directly under the
        // text row inside the same green background.
        if (fresh && onUndo != null) {
            CmUndoWide(onUndo, Modifier.padding(start = Dimens.spaceSm, end = Dimens.spaceSm, bottom = Dimens.spaceSm))
        }
    }
}
