/*
 * Builds the app's shared Compose surfaces, controls and screen scaffolding from the palette
 * returned by rzPalette() and the Rz and RzText size and text tokens. Most composables read
 * rzPalette() themselves and pick colors from a tone enum or flag with when or if, so the caller
 * chooses a tone rather than raw colors. Two static composition locals, usually set together
 * through RzProvide, change behaviour further down the tree: one lets RzPhoto draw a supplied
 * Painter instead of loading by URL, the other turns RzSheet from a Material modal bottom sheet
 * into an in-window overlay. RzBody is a ColumnScope extension that takes the leftover weight, so
 * it fits between RzBar and RzPanel in one Column, and all three take horizontal padding from
 * rzDev().pad.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import store.denco.assembler.R
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.rzSwatch
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Общий набор UI-примитивов. Композиты строятся поверх токенов
 * `rzPalette()`/`RzText`/`Rz`. Экранам импорт одной точкой:
 * `store.denco.assembler.ui.component.rz.*`.
 */

// Доли прозрачности/охвата, общие для примитивов ниже.
private const val AURORA_LIFT = 0.08f
private const val AURORA_REACH = 0.95f
private const val CAPTION_INK = 0.85f
/**
 * Alpha for the whole button when enabled is false; the loading state blocks clicks but does not
 * dim, so a loading button keeps full opacity.
 */
private const val DISABLED = 0.4f
/**
 * Share of the blend toward white in lighter(): 0.16 moves the color 16% of the way to white,
 * giving the brighter top of the filled button gradients.
 */
private const val LIGHTEN = 0.16f
private const val NEUTRAL_END = 0.8f
private const val NOTICE_INFO_ALPHA = 0.5f
private const val PANEL_END = 0.94f
/**
 * Default cap for RzPanel as a fraction of screen height; on an 800 dp tall screen the panel stops
 * growing at 320 dp.
 */
private const val PANEL_MAX = 0.4f
/**
 * Scrim alpha for the inline sheet, applied on top of the theme's scrim color, so a fully opaque
 * scrim color ends up 62% opaque.
 */
private const val SCRIM = 0.62f
private const val SHEEN_REACH = 0.8f

/**
 * Поставщик локальных фото для [RzPhoto]: если он вернул [Painter], рисуется он;
 * иначе (null или поставщика нет) фото грузится через `DencoAsyncImage`.
 */
val LocalRzPhoto = staticCompositionLocalOf<((String) -> Painter?)?> { null }

/**
 * `true` — [RzSheet] рисуется inline-оверлеем внутри текущего окна вместо
 * `ModalBottomSheet`. По умолчанию `false`.
 */
val LocalRzInlineSheets = staticCompositionLocalOf { false }

/** Измерить устройство: fontScale > 1.15 — крупный шрифт, ширина ≥ 400 dp — планшет. */
@Composable
fun rzDev(): RzDev {
    // Configuration width is in dp and font scale comes from density, so both checks follow system
    // settings and window size at the time of composition.
    val cfg = LocalConfiguration.current
    val dens = LocalDensity.current
    // The font check is strict, so a scale of exactly 1.15 is not large; the width check is
    // inclusive, so a window exactly 400 dp wide counts as a tablet.
    return RzDev(dens.fontScale > 1.15f, cfg.screenWidthDp >= 400)
}

/** Карточка: тень, вертикальный градиент фона, радиальный блик из угла, верхняя кромка-блик и рамка. */
@Composable
fun RzCard(
    modifier: Modifier = Modifier,
    p: RzPalette = rzPalette(),
    radius: Dp = Rz.cardRadius,
    borderColor: Color = p.line,
    content: @Composable () -> Unit,
) {
    // The same shape drives shadow, clip and border so all three follow one outline whatever
    // radius the caller passes.
    val shape = RoundedCornerShape(radius)
    // Order matters: shadow comes before clip so the shadow is drawn outside the clipped area,
    // clip comes before background so the gradient takes the rounded corners, and border comes
    // last so it is drawn over the fill.
    Box(
        modifier
            .shadow(Rz.layerShadow, shape, ambientColor = p.shadow, spotColor = p.shadow)
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(p.raised, p.base),
                ),
            )
            .drawBehind {
                // Drawn after the background but under the content; the sheen is centred on the
                // top-left corner with a radius of 0.8 of the longer side, so a 300 by 200 px card
                // gets a 240 px glow.
                drawRect(
                    Brush.radialGradient(
                        listOf(p.sheen, Color.Transparent),
                        center = Offset.Zero,
                        radius = SHEEN_REACH * size.maxDimension,
                    ),
                )
                // Кромка-блик отступает от краёв на радиус скругления.
                drawLine(
                    p.hl,
                    Offset(radius.toPx(), 0f),
                    Offset(size.width - radius.toPx(), 0f),
                    strokeWidth = 1f,
                )
            }
            .border(Rz.hairline, borderColor, shape),
    ) { content() }
}

/**
 * Кнопка: заливка, цвет текста и рамки выбираются по [kind].
 * [icon] — опциональная иконка слева от текста.
 */
@Composable
fun RzButton(
    label: String,
    onClick: () -> Unit,
    kind: RzBtn,
    modifier: Modifier = Modifier,
    small: Boolean = false,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    /** Мелкая подпись под [label]; null → обычная центрированная кнопка. */
    caption: String? = null,
    /** Индикатор загрузки вместо [icon]; нажатие на время загрузки отключено. */
    loading: Boolean = false,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(if (small) Rz.btnSmRadius else Rz.btnRadius)
    // Each kind yields a fill brush, an ink color for text, icon and spinner, and a border color;
    // filled kinds use a transparent border, so only Warm, Neutral and Ghost show an outline.
    val (face, ink, edge) = when (kind) {
        RzBtn.Ok -> Triple(
            Brush.verticalGradient(listOf(lighter(p.okSolid), p.okSolid)),
            p.okInk, Color.Transparent
        )
        RzBtn.Accent -> Triple(
            Brush.verticalGradient(listOf(lighter(p.accSolid), p.accSolid)),
            Color.White, Color.Transparent
        )
        RzBtn.Amber -> Triple(
            Brush.verticalGradient(listOf(primitiveAmberTop, p.warnSolid)),
            amberInk, Color.Transparent
        )
        // Both gradient stops are the same color, so the Warm fill is flat.
        RzBtn.Warm -> Triple(
            Brush.verticalGradient(listOf(p.warnBg, p.warnBg)),
            p.warn, p.warnSolid
        )
        RzBtn.Neutral -> Triple(
            Brush.verticalGradient(listOf(p.overlay, p.overlay.copy(alpha = NEUTRAL_END))),
            p.text, p.line2
        )
        // Ghost has no fill at all; only the line2 border and the t2 text mark it.
        RzBtn.Ghost -> Triple(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent)),
            p.t2, p.line2
        )
    }
    // The same interaction source goes to pressScale and to clickable, so both react to the same
    // press events.
    val press = rememberPressSource()
    // clickable is placed before the inner padding, so the padded area is also tappable; alpha
    // comes first and therefore dims the fill, border and content together.
    Row(
        modifier
            .pressScale(press)
            .heightIn(min = if (small) Rz.btnSmH else Rz.btnH)
            .alpha(if (enabled) 1f else DISABLED)
            .clip(shape)
            .background(face)
            .border(Rz.hairline, edge, shape)
            .clickable(
                interactionSource = press,
                indication = LocalIndication.current,
                enabled = enabled && !loading, role = Role.Button, onClick = onClick
            )
            .padding(horizontal = Rz.btnPadH, vertical = Rz.btnPadV),
        horizontalArrangement = Arrangement.spacedBy(Rz.btnGap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Индикатор занимает слот иконки того же размера и цвета `ink`.
        if (loading) {
            // Loading replaces the icon rather than adding to it, so the row keeps the same item
            // count and the label does not shift sideways when loading toggles.
            CircularProgressIndicator(
                Modifier.size(Rz.iconSm),
                color = ink,
                strokeWidth = Rz.loadingStroke,
            )
        } else if (icon != null) {
            androidx.compose.material3.Icon(icon, null, Modifier.size(Rz.iconSm), tint = ink)
        }
        // The small flag changes radius, minimum height and text style together, so small buttons
        // stay internally consistent.
        val style = if (small) RzText.btnSm else RzText.btn
        // With a caption, label and caption stack in a centred column that sits in the same row
        // slot where the single label would be.
        if (caption == null) {
            Text(label, color = ink, textAlign = TextAlign.Center, style = style)
        } else {
            androidx.compose.foundation.layout.Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(label, color = ink, textAlign = TextAlign.Center, style = style)
                // The caption reuses the ink at reduced alpha, so it follows the kind's color
                // instead of having its own.
                Text(
                    caption,
                    color = ink.copy(alpha = CAPTION_INK),
                    textAlign = TextAlign.Center,
                    style = RzText.cab,
                )
            }
        }
    }
}

// Верхний тон градиента: цвет, смешанный с белым.
private fun lighter(c: Color): Color = lerp(c, Color.White, LIGHTEN)

/**
 * Скруглённая фото-ячейка позиции в рамке [photoFrame]: локальный [Painter] из
 * [LocalRzPhoto], иначе загрузка через `DencoAsyncImage`.
 */
@Composable
fun RzPhoto(url: String?, size: Dp, radius: Dp, modifier: Modifier = Modifier) {
    // The frame, clip, well background and border wrap both paths, so a local painter and a remote
    // image look the same from outside.
    val p = rzPalette()
    val shape = RoundedCornerShape(radius)
    Box(
        modifier.photoFrame(size)
            .clip(shape)
            .background(p.well)
            .border(Rz.hairline, p.line, shape),
    ) {
        // A null URL skips the provider entirely; the provider is called again on every
        // recomposition, so it should answer quickly and without side effects.
        val local = url?.let { LocalRzPhoto.current?.invoke(it) }
        if (local != null) {
            // Fit keeps the whole picture visible; any uncovered part of the frame shows the well
            // background.
            Image(local, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else {
            // The frame size and corner radius are passed on, so the loaded image gets the same
            // size and rounding as the frame.
            DencoAsyncImage(url = url, modifier = Modifier.fillMaxSize(), shape = radius, sizeOverride = size)
        }
    }
}

/** Чип. [mono] — стиль [RzText.chipMono]; [swatchOf] — цветовая точка из [rzSwatch]. */
@Composable
fun RzChip(
    text: String,
    tone: RzChipTone? = RzChipTone.Plain,
    mono: Boolean = false,
    swatchOf: String? = null,
) {
    val p = rzPalette()
    // Only the Size tone gets accent colors; Plain, null and any other tone fall back to overlay
    // with t2 ink. In dark palettes the text color replaces acc for contrast on accBg.
    val (bg, ink) = if (tone == RzChipTone.Size)
        p.accBg to (if (p.dark) p.text else p.acc) else p.overlay to p.t2
    Row(
        Modifier
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(bg)
            .padding(horizontal = Rz.chipPadH, vertical = Rz.chipPadV),
        horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The color dot is drawn only when rzSwatch returns a color for the given key; a null key
        // or no match leaves just the text.
        rzSwatch(swatchOf)?.let { c ->
            Box(
                Modifier
                    .size(Rz.swatch)
                    .clip(RoundedCornerShape(Rz.radiusFull))
                    .background(c)
                    .border(Rz.hairline, p.line2, RoundedCornerShape(Rz.radiusFull))
            )
        }
        Text(text, color = ink, style = if (mono) RzText.chipMono else RzText.chip)
    }
}

/** Пилюля статуса. */
@Composable
fun RzPill(text: String, tone: RzPillTone) {
    val p = rzPalette()
    // The when is an exhaustive expression, so a new tone value will not compile until it gets a
    // color pair here.
    val (bg, ink) = when (tone) {
        RzPillTone.Seek -> p.warnBg to p.warn
        RzPillTone.Wait -> p.overlay to p.t2
        RzPillTone.Ok -> p.okBg to p.ok
        // Declared uses the same colors as the Size chip, including the dark-palette swap to the
        // text color.
        RzPillTone.Declared -> p.accBg to (if (p.dark) p.text else p.acc)
    }
    Text(
        text,
        Modifier
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(bg)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        color = ink,
        style = RzText.pill,
    )
}

/** Плашка-уведомление с иконкой и заголовком; [warn] — предупредительный тон. */
@Composable
fun RzNotice(
    title: String,
    icon: ImageVector,
    warn: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.noticeRadius)
    // The same ink tints the icon and the border, so the border always matches the tone.
    val ink = if (warn) p.warnSolid else p.acc
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (warn) p.warnBg else p.accBg.copy(alpha = NOTICE_INFO_ALPHA))
            .border(Rz.hairline, ink, shape)
            .padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            androidx.compose.material3.Icon(icon, null, Modifier.size(Rz.iconMd), tint = ink)
            Text(title, color = p.text, style = RzText.nmCard)
        }
        content()
    }
}

/** Строка-подсказка с иконкой. */
@Composable
fun RzHint(text: String, icon: ImageVector, modifier: Modifier = Modifier) {
    val p = rzPalette()
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        androidx.compose.material3.Icon(icon, null, Modifier.size(Rz.iconSm), tint = p.acc)
        Text(text, color = p.t2, style = RzText.hint)
    }
}

/** Фон экрана: заливка `ground` с радиальным сиянием `aurora` сверху по центру. */
@Composable
fun RzBackdrop(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val p = rzPalette()
    Box(
        modifier
            .fillMaxSize()
            .background(p.ground)
            .drawBehind {
                // The glow centre sits above the top edge; for a 400 by 800 px screen it is at
                // (200, -64) with a 380 px radius, so only its lower part shows.
                drawRect(
                    Brush.radialGradient(
                        listOf(p.aurora, Color.Transparent),
                        center = Offset(size.width / 2f, -size.height * AURORA_LIFT),
                        radius = AURORA_REACH * size.width,
                    )
                )
            },
    ) { content() }
}

/**
 * Задаёт [LocalRzInlineSheets] ([inline]) и [LocalRzPhoto] ([photo]) для [content].
 */
@Composable
fun RzProvide(
    inline: Boolean = false,
    photo: ((String) -> Painter?)? = null,
    content: @Composable () -> Unit,
) {
    // Both locals are always provided, so calling RzProvide with defaults inside another RzProvide
    // resets inline sheets to false and the photo provider to null for this content.
    androidx.compose.runtime.CompositionLocalProvider(
        LocalRzInlineSheets provides inline,
        LocalRzPhoto provides photo,
    ) { content() }
}

/**
 * Custom getter, so the token is read on every access; it is the light top stop of the Amber
 * button gradient.
 */
val primitiveAmberTop: Color get() = PrimitiveTokens.amber300

/**
 * Ink color for the Amber button; like the value above it comes straight from the primitive tokens
 * and not from the palette.
 */
val amberInk: Color get() = PrimitiveTokens.amber900

/**
 * Верхняя панель экрана: отступ под статус-бар, кнопка «назад», заголовок и правая подпись.
 * [mono] — заголовок моноширинным шрифтом; [trailing] — слот у правого края.
 */
@Composable
fun RzBar(
    title: String,
    right: String?,
    onBack: () -> Unit,
    mono: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    val p = rzPalette()
    // Glass is painted before the status bar inset, so it also fills behind the status bar; the
    // minimum height comes after the inset, so barH counts only the area below it.
    Row(
        Modifier
            .fillMaxWidth()
            .background(p.glass)
            .statusBarsPadding()
            .heightIn(min = Rz.barH)
            .padding(end = rzDev().pad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button sits at the start with no leading padding; only the end gets the device
        // padding.
        Box(
            Modifier
                .size(Rz.backSize)
                .clip(RoundedCornerShape(Rz.btnSmRadius))
                .clickable(role = Role.Button, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            androidx.compose.material3.Icon(
                Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.action_back),
                Modifier.size(Rz.iconMd), tint = p.text,
            )
        }
        // The title takes all width left over, pushing the right label and trailing slot to the
        // end edge.
        Text(
            title, Modifier.weight(1f), color = p.text,
            style = if (mono) RzText.barTitle.copy(
                fontFamily = geistMono,
                fontFeatureSettings = "tnum, ss09"
            ) else RzText.barTitle,
        )
        if (right != null) {
            Text(
                right,
                Modifier.padding(start = Rz.spaceXs),
                color = p.t3,
                textAlign = TextAlign.End,
                style = RzText.barRight,
            )
        }
        trailing?.invoke()
    }
    // The divider is a sibling after the Row, not part of it, so it only appears below the bar
    // when the caller places RzBar in a Column; fillMaxWidth fixes the width first, so size only
    // sets the height to one hairline.
    Box(
        Modifier
            .fillMaxWidth()
            .size(Rz.hairline)
            .background(p.line)
    )
}

/** Зона контента экрана: занимает остаток колонки и прокручивается по вертикали. */
@Composable
fun ColumnScope.RzBody(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // weight(1f) needs a Column parent, which the ColumnScope receiver ensures; scroll comes
    // before padding, so the padding scrolls together with the content.
    Column(
        modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = rzDev().pad, top = Rz.spaceSm, end = rzDev().pad, bottom = Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2f),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

/** Нижняя панель высотой не больше [maxFraction] высоты экрана; длинный контент прокручивается. */
@Composable
fun RzPanel(maxFraction: Float = PANEL_MAX, content: @Composable ColumnScope.() -> Unit) {
    val p = rzPalette()
    // Cap in dp from the configuration: with the default 0.4 on an 800 dp screen the panel stops
    // at 320 dp.
    val maxH = (LocalConfiguration.current.screenHeightDp * maxFraction).dp
    // The maximum height bounds the whole panel including its padding and divider; content beyond
    // it scrolls in the inner column.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = maxH)
            .background(Brush.verticalGradient(listOf(p.glass, p.base.copy(alpha = PANEL_END))))
            .padding(
                horizontal = rzDev().pad,
                vertical = Rz.spaceXs + Rz.spaceXxs / 2f,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Top divider spans the full panel width, unlike the content, which is capped at
        // panelMaxW.
        Box(
            Modifier
                .fillMaxWidth()
                .size(Rz.hairline)
                .background(p.line)
        )
        // Ширина ограничена panelMaxW, на широких экранах колонка центрируется.
        Column(
            Modifier
                .widthIn(max = Rz.panelMaxW)
                .fillMaxWidth()
                .padding(top = Rz.spaceXs)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) { content() }
    }
}

/** Баннер внизу контейнера в тёплом тоне; при заданном [action] — кнопка действия. */
@Composable
fun BoxScope.RzBanner(
    text: String,
    action: String?,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Outlined.WifiOff,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // BoxScope lets the banner pin itself to the bottom centre; the outer padding comes before
    // clip, so the margin stays outside the warm rounded shape.
    Row(
        modifier
            .align(Alignment.BottomCenter)
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm)
            .widthIn(max = Rz.panelMaxW)
            .fillMaxWidth()
            .clip(shape)
            .background(p.warnBg)
            .border(Rz.hairline, p.warnSolid, shape)
            .padding(
                start = Rz.spaceSm,
                end = Rz.spaceXs,
                top = Rz.spaceXs,
                bottom = Rz.spaceXs
            ),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        androidx.compose.material3.Icon(icon, null, Modifier.size(Rz.iconSm), tint = p.warn)
        // The weighted text pushes the action button to the end edge and wraps instead of
        // squeezing the button.
        Text(text, Modifier.weight(1f), color = p.text, style = RzText.why)
        if (action != null) {
            // The action always uses the small Amber button, so its color stays in line with the
            // warm banner.
            RzButton(action, onAction, RzBtn.Amber, small = true)
        }
    }
}

/**
 * Нижняя шторка. Обычно — `ModalBottomSheet`; при [LocalRzInlineSheets] —
 * inline-оверлей со скримом, закрывающийся тапом мимо.
 * [maxW]/[maxH] ограничивают содержимое; [imeAware] — отступ под клавиатуру.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RzSheet(
    onDismiss: () -> Unit,
    maxW: Dp = Rz.panelMaxW,
    maxH: Dp = Dp.Unspecified,
    imeAware: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(topStart = Rz.sheetRadius, topEnd = Rz.sheetRadius)
    // Содержимое общее для обоих путей.
    val sheetContent: @Composable ColumnScope.() -> Unit = {
        Column(
            Modifier
                .widthIn(max = maxW)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .then(if (maxH != Dp.Unspecified) Modifier.heightIn(max = maxH) else Modifier)
                .padding(horizontal = Rz.spaceMd)
                .padding(bottom = Rz.spaceMd)
                .navigationBarsPadding()
                .then(if (imeAware) Modifier.imePadding() else Modifier),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) { content() }
    }
    // In both paths RzSheet keeps no visibility state of its own, so the caller stops composing it
    // after onDismiss.
    if (LocalRzInlineSheets.current) {
        // Скрим на весь экран, тап по нему закрывает шторку.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = SCRIM))
                .clickable(onClick = onDismiss),
        ) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .clip(shape)
                    .background(p.raised)
                    .pointerInput(Unit) { detectTapGestures { } }
                    .padding(top = Rz.spaceXs),
                horizontalAlignment = Alignment.Start,
            ) {
                // Grab handle, centred above the shared content; it gets the same top rounding as
                // the sheet through the parent clip.
                Box(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = Rz.spaceXs)
                        .widthIn(min = Rz.grabW)
                        .heightIn(min = Rz.grabH)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(p.line2),
                )
                sheetContent()
            }
        }
    } else {
        // skipPartiallyExpanded makes the sheet open fully expanded with no half-open stop.
        val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = state,
            shape = shape,
            containerColor = p.raised,
        ) { sheetContent() }
    }
}
