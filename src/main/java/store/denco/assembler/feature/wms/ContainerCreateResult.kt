/*
 * Shows the result screen after a container is created: the container code, the print outcome,
 * optional animated label cards, a scrollable summary and a bottom action panel. CreateResult
 * reads UiState and the Created record, works out the type, owner and barcode strings once, and
 * then branches on the print outcome (Sent, Failed or null) and on the short-screen flag. Every
 * action goes back to the view model (dismissCreate, reprintCreated, createAnother) or to
 * onPrinter. Entrance motion comes from staggered tcpLift indices and FlyingLabel animations. When
 * motion is false, every element starts at its final state.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Number of trailing code characters that HuCode keeps emphasized and that cmShortCode keeps after
 * the ellipsis.
 */
private const val CODE_TAIL = 4
/**
 * A flying label starts at 80% scale, tilted -6 degrees, and settles at full scale with no tilt.
 */
private const val LABEL_SCALE = 0.8f
private const val LABEL_TILT = -6f
/**
 * Screen width in dp below which HuCode strips the "HU:" prefix and uses a smaller size.
 */
private const val NARROW_DP = 340
/**
 * cmShortCode shortens only codes longer than SHORT_MIN characters, keeping SHORT_HEAD leading
 * characters. Example: "HU:123456789" has 12 characters and becomes "HU:1…6789".
 */
private const val SHORT_HEAD = 4
private const val SHORT_MIN = 9
/**
 * One shared formatter turns created.at into 24-hour hours and minutes using the Russian locale.
 */
private val HHMM = SimpleDateFormat("HH:mm", Locale("ru"))
private val LABEL_FLY = PrimitiveTokens.spacing12
/**
 * Bar widths and gaps are measured in spacingPx units. FlyingLabel cycles through both arrays by
 * index modulo their size to draw the decorative barcode.
 */
private val BARS = floatArrayOf(2f, 1f, 3f, 1f, 2f, 1f)
private val BAR_GAPS = floatArrayOf(2f, 3f, 1f, 2f, 3f, 2f)

/**
 * Итог создания контейнера: код, вердикт печати, подтверждение со сводкой и действия.
 */
@Composable
fun CreateResult(
    state: WmsContainersViewModel.UiState,
    created: WmsContainersViewModel.Created,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onPrinter: () -> Unit,
) {
    // On short screens the flying labels and the summary are dropped, and a spacer takes their
    // place.
    val short = tcpShort()
    val unit = created.unit
    val print = created.print
    val kindLabel = typeLabel(LocalContext.current, unit.huType)
    val ownerLabel = created.ownerLabel ?: stringResource(R.string.tcp_owner_shared_full)
    // A blank barcode (empty or whitespace only) falls back to unit.code. The result feeds the
    // hero, the failure banner and the label cards.
    val barcode = unit.barcode.ifBlank { unit.code }

    Column(
        Modifier
            .fillMaxSize()
            .background(Tcp.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The app bar close action calls the same dismissCreate as the Done button in the panel.
        TcpAppBar(stringResource(R.string.cst_done), null, viewModel::dismissCreate)

        // Hero: HU-код + тип·владелец.
        Column(
            Modifier
                .fillMaxWidth()
                .tcpLift(0, motion)
                .shadow(Tcp.shadowSoft, ambientColor = Tcp.shadow1, spotColor = Tcp.shadow1)
                .background(Tcp.surface)
                .heightIn(min = Tcp.hero)
                .padding(horizontal = PrimitiveTokens.spacing5, vertical = PrimitiveTokens.spacing15),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hero uses lift index 0 and the banner index 1, so the banner starts 90 ms later.
            HuCode(barcode)
            Text("$kindLabel · $ownerLabel",
                style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
        }

        // Вердикт печати.
        Box(Modifier.padding(start = PrimitiveTokens.spacing2, top = PrimitiveTokens.spacing2, end = PrimitiveTokens.spacing2).tcpLift(1, motion)) {
            // With no print outcome, no banner is drawn, but the padded Box is still laid out.
            when (print) {
                is PrintOutcome.Sent -> TcpBanner(
                    tone = BannerTone.Ok,
                    title = pluralStringResource(R.plurals.tcp_sent_title, print.labels, print.labels),
                    detail = stringResource(
                        if (print.later) R.string.tcp_sent_later else R.string.tcp_sent_to, print.printer),
                )
                is PrintOutcome.Failed -> TcpBanner(BannerTone.Err,
                    stringResource(R.string.tcp_failed_title),
                    stringResource(R.string.tcp_failed_detail, print.message, barcode))
                null -> {}
            }
        }

        // Летящие этикетки — только при обычной высоте экрана.
        if (!short && print is PrintOutcome.Sent) {
            // At most two cards are shown, whatever the label count. For example, 5 labels still
            // give 2 cards.
            LabelsFly(n = minOf(print.labels, 2), barcode = barcode, motion = motion, haptic = haptic)
        }

        if (short) {
            // The weighted spacer takes the free height so TcpPanel stays at the bottom.
            Spacer(Modifier.weight(1f))
        } else {
            // Скролл: подтверждение со временем создания и сводка.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = PrimitiveTokens.spacing2, end = PrimitiveTokens.spacing2, bottom = PrimitiveTokens.spacing4),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = PrimitiveTokens.spacing3, top = PrimitiveTokens.spacing2, end = PrimitiveTokens.spacing3, bottom = PrimitiveTokens.spacing15),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(stringResource(R.string.tcp_cta_created), Modifier.weight(1f),
                        style = tcpText(14, 20, FontWeight.W600, Tcp.ink2, -0.006))
                    // Date reads created.at as epoch milliseconds.
                    val hhmm = HHMM.format(Date(created.at))
                    Text(hhmm, style = tcpText(14, 20, FontWeight.W500, Tcp.ink2, -0.006))
                }
                TcpGroup {
                    // A null warehouse code is formatted as an empty string.
                    ResultRow(kindLabel, stringResource(R.string.tcp_row_where, state.warehouseCode ?: "", ownerLabel), tag = {})
                    TcpHairline()
                    when (print) {
                        is PrintOutcome.Sent -> ResultRow(
                            title = pluralStringResource(R.plurals.tcp_print_row, print.labels, print.labels),
                            sub = "${print.printer} · ${sizeTitle(print.size, true)}",
                            tag = { TcpTag(stringResource(if (print.device) R.string.tcp_tag_printed else R.string.tcp_tag_queued)) },
                        )
                        is PrintOutcome.Failed -> ResultRow(
                            stringResource(R.string.tcp_print_row_failed),
                            "${print.printer} · ${sizeTitle(print.size, true)}", tag = {})
                        null -> ResultRow(stringResource(R.string.tcp_print_row_none), null, tag = {})
                    }
                }
            }
        }

        TcpPanel {
            // This flag decides both the main button and the left button of the secondary pair.
            val failed = print is PrintOutcome.Failed
            // Главное действие — печать при провале, иначе «ещё один контейнер».
            if (failed) {
                // During a reprint the retry button shows the printing text and the Busy look. Its
                // action is still reprintCreated.
                TcpCta(
                    stringResource(if (state.reprinting) R.string.wms_container_printing
                                   else R.string.remark_action_retry_print),
                    Icons.Outlined.Refresh,
                    if (state.reprinting) CtaLook.Busy else CtaLook.Primary,
                    viewModel::reprintCreated,
                    motion, haptic, Modifier.testTag("tcp_cta"),
                )
            } else {
                // Creating another container is disabled while a reprint is running.
                TcpCta(stringResource(R.string.tcp_again), Icons.Outlined.Add,
                    if (state.reprinting) CtaLook.Disabled else CtaLook.Primary,
                    viewModel::createAnother, motion, haptic, Modifier.testTag("tcp_cta"))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing2), verticalAlignment = Alignment.Top) {
                // Печатная пара: «другой принтер» при провале; «напечатать сейчас», если не печаталось;
                // иначе — добор.
                val pair: Pair<Int, () -> Unit> = when {
                    // After a failure the left button opens printer choice through onPrinter
                    // instead of printing again.
                    failed -> R.string.tcp_other_printer to onPrinter
                    print == null -> R.string.tcp_print_now to viewModel::reprintCreated
                    else -> R.string.tcp_print_more to viewModel::reprintCreated
                }
                // Only the printing button is disabled during a reprint. Done always stays
                // enabled.
                TcpSec(stringResource(pair.first), pair.second, motion, haptic,
                    Modifier.weight(1f), enabled = !state.reprinting)
                TcpSec(stringResource(R.string.cst_done), viewModel::dismissCreate, motion, haptic, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Shows the code on one line. Everything except the last CODE_TAIL characters is drawn lighter in
 * ink3 at W500. A tight layout takes priority over a narrow one when choosing the size. Example on
 * a narrow screen: "HU:00012345" becomes "00012345", with "0001" dimmed and "2345" at full weight.
 * A code shorter than four characters is drawn entirely at full weight.
 */
@Composable
private fun HuCode(barcode: String) {
    // На узких экранах префикс `HU:` снимается.
    val narrow = LocalConfiguration.current.screenWidthDp < NARROW_DP
    val code = if (narrow) barcode.removePrefix("HU:") else barcode
    val style = when {
        tcpTight() -> tcpText(24, 36, FontWeight.W700, Tcp.ink, -0.02)
        narrow -> tcpText(28, 36, FontWeight.W700, Tcp.ink, -0.02)
        else -> tcpText(32, 40, FontWeight.W700, Tcp.ink, -0.02)
    }
    val text = buildAnnotatedString {
        val head = code.dropLast(CODE_TAIL)
        withStyle(SpanStyle(color = Tcp.ink3, fontWeight = FontWeight.W500)) {
            append(head)
        }
        append(code.takeLast(CODE_TAIL))
    }
    Text(text, softWrap = false, maxLines = 1, style = style)
}

/**
 * A list row with a title, an optional subtitle and a trailing tag slot. The text column takes the
 * remaining width, and the row has a minimum height.
 */
@Composable
private fun ResultRow(title: String, sub: String?, tag: @Composable () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing12)
            .padding(horizontal = PrimitiveTokens.spacing3),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing25)) {
            Text(title, style = tcpText(16, 22, FontWeight.W500, Tcp.ink))
            if (sub != null) {
                Text(sub, Modifier.padding(top = PrimitiveTokens.spacing05),
                    style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
            }
        }
        tag()
    }
}

/** How far below its resting place a result row starts before it rises in. */
private val tcpLift = PrimitiveTokens.spacing4

/**
 * Fades a block in and raises it into place. The Animatable starts at 0 with motion and at 1
 * without. A 520 ms tween starts after index × 90 ms, and translationY shrinks from the full
 * tcpLift distance to 0. remember has no key, so if motion changes later the animation does not
 * restart.
 */
@Composable
private fun Modifier.tcpLift(index: Int, motion: Boolean): Modifier {
    val lift = remember { Animatable(if (motion) 0f else 1f) }
    LaunchedEffect(Unit) {
        if (motion) lift.animateTo(1f, tween(520, delayMillis = index * 90, easing = tcpOut))
    }
    // Converts the dp lift distance to pixels for the current screen density.
    val px = with(LocalDensity.current) { tcpLift.toPx() }
    return graphicsLayer { alpha = lift.value; translationY = px * (1f - lift.value) }
}

// ── ПОДПИСИ НА ВЕСУ ──────────────────────────────────────────────────────────

@Composable
private fun LabelsFly(n: Int, barcode: String, motion: Boolean, haptic: (TcpHaptic) -> Unit) {
    // A row of fixed hero height with the cards centered horizontally and evenly spaced.
    Row(
        Modifier
            .fillMaxWidth()
            .height(Tcp.hero)
            .padding(start = PrimitiveTokens.spacing2, top = PrimitiveTokens.spacing3, end = PrimitiveTokens.spacing2),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each card shows the same shortened code made by cmShortCode.
        repeat(n) { i -> FlyingLabel(index = i, text = cmShortCode(barcode), motion = motion, haptic = haptic) }
    }
}

/**
 * A label card driven by two animations. fly runs on a spring and controls translation, tilt and
 * scale. settle runs a 280 ms tween and controls alpha. Each card waits index × 160 ms. The first
 * card then sends a Long haptic and later cards send a Tick.
 */
@Composable
private fun FlyingLabel(index: Int, text: String, motion: Boolean, haptic: (TcpHaptic) -> Unit) {
    val fly = remember { Animatable(if (motion) 0f else 1f) }
    val settle = remember { Animatable(if (motion) 0f else 1f) }
    LaunchedEffect(Unit) {
        // Without motion there are no haptics, and both values are already 1.
        if (!motion) return@LaunchedEffect
        delay(index * 160L)
        haptic(if (index == 0) TcpHaptic.Long else TcpHaptic.Tick)
        // settle runs as a child coroutine, so the fade happens at the same time as the spring.
        launch { settle.animateTo(1f, tween(280, easing = tcpOut)) }
        fly.animateTo(1f, tcpSpring())
    }
    val flyPx = with(LocalDensity.current) { LABEL_FLY.toPx() }
    Column(
        Modifier
            .size(Tcp.labelCardW, PrimitiveTokens.spacing20)
            .graphicsLayer {
                alpha = settle.value
                translationY = flyPx * (1f - fly.value)
                rotationZ = (1f - fly.value) * LABEL_TILT
                // Scale is fly × 0.2 + 0.8. For example, fly values of 0, 0.5 and 1 give scales of
                // 0.8, 0.9 and 1.
                val s = fly.value * (1f - LABEL_SCALE) + LABEL_SCALE
                scaleX = s; scaleY = s
            }
            .shadow(PrimitiveTokens.spacing2, shape = Tcp.rS)
            .background(Color.White, Tcp.rS)
            .padding(PrimitiveTokens.spacing2),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text, style = tcpText(12, 16, FontWeight.W700, Tcp.ink))
        // Штрих-код подписи (статика штриха — не от времени; анимация работает transform-ами).
        Canvas(Modifier.fillMaxWidth().height(PrimitiveTokens.spacing6)) {
            val u = PrimitiveTokens.spacingPx.toPx()
            var x = 0f; var i = 0
            // Bars are drawn until x reaches the canvas width. With u = 1 the bars start at x = 0,
            // 4 and 8, with widths 2, 1 and 3.
            while (x < size.width) {
                val w = BARS[i % BARS.size] * u
                drawRect(Tcp.ink, topLeft = Offset(x, 0f), size = Size(w, size.height))
                x += w + BAR_GAPS[i % BAR_GAPS.size] * u
                i++
            }
        }
    }
}

/**
 * Codes of SHORT_MIN characters or fewer are returned unchanged.
 */
private fun cmShortCode(barcode: String): String =
    if (barcode.length > SHORT_MIN) "${barcode.take(SHORT_HEAD)}…${barcode.takeLast(CODE_TAIL)}" else barcode
