/*
 * Shared Compose parts for the client stocktake screen: failure text, barcode text style, client
 * name shortening, a progress meter, the verdict plate, centred section messages, a shimmering
 * skeleton and button wrappers. VerdictPlate maps a StVerdict kind to one of four OutcomeTone
 * values and an icon. verdictText supplies the title and subtitle, and a six-colour list gives the
 * plate its colours by index. The error signal and shake are keyed on the verdict's seq. The undo
 * countdown is keyed on the undo's seq and ends by calling onUndoGone with that seq. Sizes and
 * colours come from the rzDev, rzPalette, Rz and St tokens.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.shimmerAlpha
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// ============================================================================
// ClientStocktakeScreen — общие части: текст провала, стиль кода, счётчик,
// плашка вердикта, сообщения секции, скелетон, кнопки.
// ============================================================================

/** С этого числа слов имя клиента сокращается. */
private const val SHORT_FROM = 4

/** Код длиннее этого числа символов рисуется уменьшенным кеглем. */
private const val LONG_CODE = 10

/**
 * One tick of the undo countdown; with UNDO_S = 10 the button counts down for about ten seconds.
 */
private const val SECOND_MS = 1_000L

/** Секунды жизни кнопки «отмена». */
private const val UNDO_S = 10

/** Длительность тряски плашки, мс. */
private const val SHAKE_MS = 400

/** Период мерцания скелетона, мс. */
private const val SHIMMER_MS = 1_400

/**
 * Текст провала: непустой detail, иначе строка по виду провала.
 */
@Composable
fun StFailure.text(): String = detail?.takeIf { it.isNotBlank() } ?: when (kind) {
    // A null or blank detail (for example "  ") falls through to the string for the kind. The when
    // is used as a value, so it must cover every Kind.
    StFailure.Kind.Offline -> stringResource(R.string.rz_err_offline)
    StFailure.Kind.Session -> stringResource(R.string.rz_err_session)
    StFailure.Kind.Unavailable -> stringResource(R.string.rz_err_unavailable)
    StFailure.Kind.Refused -> stringResource(R.string.rz_err_refused)
    StFailure.Kind.Other -> stringResource(R.string.rz_err_other)
}

// ============================================================================
// COMMON BITS
// ============================================================================

/** Штрихкод — моноширинным шрифтом; кегль зависит от длины кода и устройства. */
@Composable
internal fun codeStyle(code: String, big: Boolean = true): TextStyle {
    val dev = rzDev()
    return TextStyle(
        fontSize = when {
            // Codes of up to LONG_CODE characters take the device-dependent size; an 11-character
            // code is always 24sp, whatever big or the device is. For short codes bigFont is
            // checked first and caps them at 24sp.
            code.length <= LONG_CODE -> when {
                // При крупном системном шрифте короткий код тоже 24sp.
                dev.bigFont -> 24.sp
                // wide is checked before big, so on a wide device a short code is 40sp even when
                // big is false.
                dev.wide -> 40.sp
                big -> 32.sp
                else -> 17.sp
            }
            else -> 24.sp
        },
        fontWeight = FontWeight.W700,
        fontFamily = geistMono,
        fontFeatureSettings = "tnum, ss09",
        letterSpacing = (-0.04f).em,
    )
}

/**
 * Имя клиента: от четырёх слов — два первых целиком, остальные инициалами.
 * Более короткие имена не сокращаются.
 */
internal fun shortClient(name: String?): String? {
    // A null name gives an empty list and returns null. A blank name trims to "", which splits to
    // one empty part and is returned unchanged.
    val parts = name?.trim()?.split(Regex("""\s+""")).orEmpty()
    // The original untrimmed name is returned, not the trimmed parts.
    if (parts.size < SHORT_FROM) return name
    // Initials are joined without spaces: "Alpha Beta Gamma Delta" becomes "Alpha Beta G.D.".
    return parts.take(2).joinToString(" ") + " " +
        parts.drop(2).joinToString("") { "${it.take(1)}." }
}

/**
 * Полоса прогресса: зелёная ТОЛЬКО когда total > 0 и done >= total. Нулевой
 * остаток — не готовность.
 */
@Composable
internal fun StMeter(done: Int, total: Int, modifier: Modifier = Modifier, height: Dp = St.meterH) {
    val palette = rzPalette()
    // A total of zero or less avoids dividing by zero. The ratio is clamped, so done 3 of total 4
    // gives 0.75, done 6 of 4 gives 1, and a negative done gives 0.
    val fraction = if (total <= 0) 0f else (done.toFloat() / total).coerceIn(0f, 1f)
    // done 0 of total 0 stays in the accent colour even though nothing is left to count.
    val color = if (total > 0 && done >= total) palette.okSolid else palette.acc
    // The outer box is the rounded overlay track. The inner box fills the fraction of its width
    // from the start edge and is clipped by the outer rounding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(height / 2))
            .background(palette.overlay),
    ) {
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .height(height)
                .background(color),
        )
    }
}

// ============================================================================
// ПЛАШКА ВЕРДИКТА — вердикты сведены к четырём тональностям OutcomeTone.
// ============================================================================

@Composable
fun VerdictPlate(v: StVerdict, modifier: Modifier = Modifier, undo: StUndo? = null, onUndo: () -> Unit = {}, onUndoGone: (Long) -> Unit = {}) {
    // Voided, Queued and EmptyCell share the neutral Info look. Partial is a warning that still
    // uses the Info icon. Ready and Opening show the scanner icon.
    val (tone, icon) = when (v.kind) {
        StVerdictKind.Counted,
        StVerdictKind.NoCz,
        StVerdictKind.Cz,
        StVerdictKind.CzLinked,
        StVerdictKind.AllFound,
        StVerdictKind.BoxHere,
        -> OutcomeTone.Ok to Icons.Filled.Check
        StVerdictKind.Voided -> OutcomeTone.Neutral to Icons.Outlined.Info
        StVerdictKind.Duplicate,
        StVerdictKind.ForeignGtin,
        StVerdictKind.ForeignOwner,
        -> OutcomeTone.Error to Icons.Filled.Close
        StVerdictKind.Unknown,
        StVerdictKind.Extra,
        StVerdictKind.Refused,
        -> OutcomeTone.Warn to Icons.Outlined.WarningAmber
        StVerdictKind.Queued,
        StVerdictKind.EmptyCell,
        -> OutcomeTone.Neutral to Icons.Outlined.Info
        StVerdictKind.Partial -> OutcomeTone.Warn to Icons.Outlined.Info
        StVerdictKind.Ready,
        StVerdictKind.Opening,
        -> OutcomeTone.Neutral to Icons.Outlined.QrCodeScanner
    }
    val (title, sub) = verdictText(v)
    val p = rzPalette()
    // Error colours do not come from the palette; they switch on the palette's dark flag.
    val darkErrInk = if (p.dark) WarehouseTokens.pickProblemInkDark else PrimitiveTokens.red800
    val darkErrSolid = if (p.dark) PrimitiveTokens.red500 else PrimitiveTokens.red600
    // Цвета: фон, рамка, фон значка, значок, заголовок, подпись.
    val plaque = when (tone) {
        OutcomeTone.Ok -> listOf(
            p.okBg, p.okSolid, p.okSolid, p.okInk, p.text, p.ok,
        )
        // In the error plate the border and icon circle share one solid red, and the title and
        // subtitle share one ink. Only the glyph is white.
        OutcomeTone.Error -> listOf(
            if (p.dark) WarehouseTokens.pickProblemContainerDark else PrimitiveTokens.red100,
            darkErrSolid,
            darkErrSolid,
            Color.White,
            darkErrInk,
            darkErrInk,
        )
        OutcomeTone.Warn -> listOf(
            p.warnBg, p.warnSolid, p.warnSolid, St.warnIconInk, p.text, p.warn,
        )
        OutcomeTone.Neutral -> listOf(
            p.overlay, p.line2, p.accBg, p.acc, p.text, p.t2,
        )
    }
    // Ошибочный вердикт даёт сигнал и трясёт плашку. Запускается ТОЛЬКО
    // новым вердиктом (по seq): рекомпозиция экрана этого не касается.
    val shake = remember { Animatable(0f) }
    // The feedback function is remembered once and is called only from the effect below.
    val feedback = rememberScanOutcomeFeedback()
    // A new seq cancels a shake that is still running and starts over. tone is read when the
    // effect starts, so a tone change under the same seq does not fire it again.
    LaunchedEffect(v.seq) {
        // A verdict with seq 0 never signals or shakes.
        if (tone != OutcomeTone.Error || v.seq == 0L) return@LaunchedEffect
        feedback(ScanOutcome.ERROR)
        // The keyframes are horizontal offsets in dp: −5 at 80 ms, 5 at 160, −3 at 240, 2 at 320,
        // ending at the target 0 at 400 ms.
        shake.animateTo(
            targetValue = 0f,
            // Затухающие колебания с возвратом в 0.
            animationSpec = keyframes {
                durationMillis = SHAKE_MS
                (-5f) at 80
                5f at 160
                (-3f) at 240
                2f at 320
            },
        )
    }
    // The offset comes before height, clip, background and border, so the whole plate moves. The
    // lambda form reads shake.value during placement rather than composition.
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = rzDev().pad)
            .offset { IntOffset(shake.value.dp.roundToPx(), 0) }
            .height(plateHeight())
            .clip(RoundedCornerShape(St.plateRadius))
            .background(plaque[0])
            .border(Rz.hairline, plaque[1], RoundedCornerShape(St.plateRadius))
            .padding(start = St.plateStart, end = St.plateEnd),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(St.plateGap),
    ) {
        // Circle behind the verdict icon, filled with plaque[2] and tinted with plaque[3].
        Box(
            Modifier
                .size(St.plateIcon)
                .clip(CircleShape)
                .background(plaque[2]),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(St.plateGlyph), tint = plaque[3])
        }
        // weight(1f) gives the text all remaining width, so the undo button keeps its own size.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(St.plateTextGap),
        ) {
            // С кнопкой «отмена» заголовку даём до трёх строк, подписи — одну.
            Text(
                title,
                color = plaque[4],
                style = PlateTitle,
                maxLines = if (undo != null) 3 else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // When sub is null the plate shows only the title.
            if (sub != null) {
                Text(
                    sub,
                    color = plaque[5],
                    style = PlateSub,
                    maxLines = if (undo != null) 1 else 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The undo button border reuses the plate border colour plaque[1].
        if (undo != null) UndoButton(undo, plaque[1], onUndo, onUndoGone)
    }
}

/**
 * Fixed 17sp and 15sp sizes override the base RzText sizes; the title is also set to bold W700.
 */
private val PlateTitle = RzText.nmCard.copy(fontWeight = FontWeight.W700, fontSize = 17.sp)
private val PlateSub = RzText.cab.copy(fontSize = 15.sp)

/**
 * Кнопка «отмена» в плашке с обратным отсчётом; по его окончании
 * сообщает onGone(seq).
 */
@Composable
private fun UndoButton(undo: StUndo, line: Color, onUndo: () -> Unit, onGone: (Long) -> Unit) {
    val p = rzPalette()
    // Отсчёт начинается заново с каждым новым seq.
    val left = remember(undo.seq) { mutableIntStateOf(UNDO_S) }
    // The loop runs ten one-second ticks, from 10 down to 0, then reports. If seq changes or the
    // button leaves composition, the effect is cancelled and onGone is not called for that seq.
    LaunchedEffect(undo.seq) {
        while (left.intValue > 0) {
            delay(SECOND_MS)
            left.intValue--
        }
        // onGone gets the seq it counted for. Pressing the button does not stop the countdown
        // here.
        onGone(undo.seq)
    }
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // The button is a clickable column with Role.Button and a minimum height of
    // Dimens.TargetSecondary.
    Column(
        Modifier
            .heightIn(min = Dimens.TargetSecondary)
            .clip(shape)
            .border(Rz.hairline, line, shape)
            .clickable(role = Role.Button, onClick = onUndo)
            .padding(horizontal = Rz.spaceXs),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.cst_undo), color = p.text, style = RzText.tab)
        // The remaining seconds go from 10 down to 0; 0 stays visible until the caller removes the
        // undo.
        Text(stringResource(R.string.cst_undo_left, left.intValue), color = p.t2, style = RzText.cab)
    }
}

/**
 * Высота плашки: при увеличенном шрифте — повышенная.
 */
@Composable
fun plateHeight(): Dp = if (LocalDensity.current.fontScale > 1f) St.plateHBig else St.plateH

/**
 * Builds the title and optional subtitle for each verdict kind from string resources, filling in
 * counted, expected, name, tail, where, at and detail.
 */
@Composable
private fun verdictText(verdict: StVerdict): Pair<String, String?> = when (verdict.kind) {
    StVerdictKind.Counted -> {
        // With an expected count the title reads as counted of expected, for example 3 and 5. With
        // expected at zero or less, only counted goes into the extra-count string.
        val title = if (verdict.expected > 0) {
            stringResource(R.string.cst_v_counted, verdict.counted, verdict.expected)
        } else {
            stringResource(R.string.cst_v_counted_extra, verdict.counted)
        }
        // Подпись — название товара.
        title to verdict.name
    }
    StVerdictKind.NoCz -> stringResource(R.string.cst_v_nocz, verdict.counted, verdict.expected) to
        stringResource(R.string.cst_v_nocz_sub)
    // A null tail becomes an empty string. Cz and CzLinked share the partial-count subtitle with
    // counted and expected.
    StVerdictKind.Cz -> stringResource(R.string.cst_v_cz, verdict.tail.orEmpty()) to
        stringResource(R.string.pick_ui_outcome_partial, verdict.counted, verdict.expected)
    StVerdictKind.CzLinked -> stringResource(R.string.cst_v_cz_linked, verdict.tail.orEmpty()) to
        stringResource(R.string.pick_ui_outcome_partial, verdict.counted, verdict.expected)
    StVerdictKind.AllFound -> stringResource(R.string.cst_v_all, verdict.counted, verdict.expected) to
        stringResource(R.string.cst_v_all_sub)
    // A null name or where becomes an empty string in the title and subtitle.
    StVerdictKind.BoxHere -> stringResource(R.string.cst_v_box, verdict.name.orEmpty()) to
        stringResource(R.string.cst_v_box_sub, verdict.where.orEmpty(), verdict.expected)
    StVerdictKind.Voided -> stringResource(R.string.cst_v_voided) to
        stringResource(R.string.cst_v_voided_sub)
    StVerdictKind.Duplicate -> stringResource(R.string.cst_v_dup) to (
        verdict.at?.let {
            stringResource(R.string.cst_v_dup_sub, verdict.where.orEmpty(), it)
        } ?: stringResource(R.string.cst_v_dup_sub_nowhen, verdict.where.orEmpty())
        )
    StVerdictKind.ForeignGtin -> stringResource(R.string.cst_v_foreign_gtin) to
        stringResource(R.string.cst_v_set_aside)
    StVerdictKind.ForeignOwner -> stringResource(R.string.cst_v_foreign_owner) to
        stringResource(R.string.cst_v_foreign_owner_sub)
    StVerdictKind.Unknown -> stringResource(R.string.cst_v_unknown) to
        stringResource(R.string.cst_v_unknown_sub)
    // A non-null where selects the "listed" pair; otherwise the plain extra pair.
    StVerdictKind.Extra -> verdict.where?.let {
        stringResource(R.string.cst_v_extra_listed, it) to stringResource(R.string.cst_v_extra_listed_sub)
    } ?: (stringResource(R.string.cst_v_extra) to stringResource(R.string.cst_v_extra_sub))
    // A null detail falls back to the default subtitle. Unlike StFailure.text, a blank detail is
    // shown as it is.
    StVerdictKind.Refused -> stringResource(R.string.cst_v_refused) to (
        verdict.detail ?: stringResource(R.string.cst_v_refused_sub)
        )
    StVerdictKind.Queued -> stringResource(R.string.cst_v_queued) to stringResource(R.string.cst_v_queued_sub)
    StVerdictKind.EmptyCell -> stringResource(R.string.cst_v_empty) to stringResource(R.string.cst_v_empty_sub)
    StVerdictKind.Partial -> stringResource(R.string.cst_v_part, verdict.counted, verdict.expected) to
        stringResource(R.string.cst_v_part_sub)
    // Ready reuses the general scan prompt as its title.
    StVerdictKind.Ready -> stringResource(R.string.scan_prompt_sku) to stringResource(R.string.cst_v_ready_sub)
    // Ячейка ещё открывается.
    StVerdictKind.Opening -> stringResource(R.string.cst_cell_opening) to stringResource(R.string.cst_cell_opening_sub)
}

// ============================================================================
// СОСТОЯНИЯ СЕКЦИИ — кружок-иконка и сообщение по центру.
// ============================================================================

@Composable
fun StMessage(
    icon: ImageVector,
    title: String,
    body: String?,
    tint: Color,
    ring: Color,
    modifier: Modifier = Modifier,
) {
    val p = rzPalette()
    Column(
        modifier.fillMaxSize().padding(Rz.spaceMd),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A circle clipped with radiusFull, outlined with a double hairline in the ring colour,
        // holding the tinted icon.
        Box(
            Modifier
                .size(Rz.emptyRing)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .border(Rz.hairline * 2, ring, RoundedCornerShape(Rz.radiusFull)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(Rz.iconXl), tint = tint) }
        Text(
            title,
            color = p.text,
            style = RzText.illTitle,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = Rz.spaceMd),
        )
        // A null body leaves only the icon and title.
        if (body != null) {
            Text(
                body,
                color = p.t2,
                style = RzText.illBody,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Rz.spaceXxs),
            )
        }
    }
}

/**
 * A getter, so each read returns Icons.Outlined.Inventory2 afresh; BusyIcon works the same way.
 */
internal val EmptyIcon: ImageVector
    get() = Icons.Outlined.Inventory2

internal val BusyIcon: ImageVector
    get() = Icons.Outlined.Person

// ============================================================================
// СКЕЛЕТОН — мерцающая заглушка на время загрузки.
// ============================================================================

@Composable
fun SkeletonBox(height: Dp, modifier: Modifier = Modifier, widthFraction: Float = 1f) {
    val p = rzPalette()
    // The alpha from shimmerAlpha(SHIMMER_MS) applies to the overlay fill drawn after it, so the
    // block pulses. widthFraction 0.6 takes 60% of the width.
    Box(
        modifier
            .fillMaxWidth(widthFraction)
            .height(height)
            .clip(RoundedCornerShape(Rz.btnSmRadius))
            .alpha(shimmerAlpha(SHIMMER_MS))
            .background(p.overlay),
    )
}

// ============================================================================
// КНОПКИ — общий размер главной и второстепенной кнопки.
// ============================================================================

@Composable
fun MainButton(
    label: String,
    kind: RzBtn,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // The caller's modifier comes first, then a fixed full width and TargetMain height are
    // appended.
    RzButton(
        label = label,
        onClick = onClick,
        kind = kind,
        modifier = modifier.fillMaxWidth().height(Dimens.TargetMain),
        enabled = enabled,
        icon = icon,
    )
}

@Composable
fun SecondaryButton(
    label: String,
    kind: RzBtn,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Only a minimum height is enforced; width comes from the content or the caller's modifier.
    RzButton(
        label = label,
        onClick = onClick,
        kind = kind,
        modifier = modifier.heightIn(min = Dimens.TargetSecondary),
        enabled = enabled,
    )
}

/**
 * Строка кнопок во всю ширину с равным промежутком.
 */
@Composable
fun StRow(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // content runs in RowScope, so children can use weight to share the width between the
        // fixed gaps.
        content()
    }
}
