/*
 * Builds the shared Compose pieces of the container-creation screen: a text-style helper, two
 * layout flags read from the screen configuration, grouped surfaces, a segmented control, primary
 * and secondary buttons, a status banner and small animated indicators. Each interactive piece
 * takes a motion flag that swaps its animated specs for snap or static values. Each also takes a
 * haptic callback that is invoked before the caller's click handler. TcpCta reuses TcpSpinner and
 * TcpCheck for its Busy and Done looks, and TcpBanner draws one BannerButton per action in a row.
 * TcpSegmented measures its cells after layout and moves a highlight to the measured position and
 * width of the selected cell.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.inter
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing0
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing05
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing1
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing12
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing14
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing15
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing16
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing2
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing25
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing3
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing35
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing5
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacing7
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens.spacingPx

/**
 * 容器新建 組件
 * “新建容器”頁用的分段控制／主要操作／說明條／圖示
 */

private const val FULL_TURN = 360f
/**
 * Delay in milliseconds before the check path starts growing, so the scale pop launched alongside
 * it gets a head start.
 */
private const val CHECK_DELAY = 60

/** 依設計 type 棧組文字風格 */
fun tcpText(size: Int, line: Int, weight: FontWeight, color: Color = Color.Unspecified, tracking: Double = -0.011): TextStyle =
    TextStyle(
        fontFamily = inter,
        fontFeatureSettings = "tnum, cv05, ss01",
        fontSize = size.sp,
        lineHeight = line.sp,
        fontWeight = weight,
        color = color,
        letterSpacing = tracking.em,
    )

/** 窄窗且字級放大時 用緊湊排版 */
@Composable
fun tcpTight(): Boolean {
    val width = LocalConfiguration.current.screenWidthDp
    // Tight layout needs both conditions. For example, 320dp at fontScale 1.3 is tight, while
    // 320dp at 1.2 or 360dp at 1.5 is not.
    return width < 340 && LocalDensity.current.fontScale >= 1.3f
}

/** 矮窗（高度不足 600dp） */
@Composable
fun tcpShort() = LocalConfiguration.current.screenHeightDp < 600

// 區塊

/** 區塊（淺底＋極低陰影） */
@Composable
fun TcpGroup(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Column(
        modifier
            .fillMaxWidth()
            .shadow(Tcp.shadowSoft, Tcp.rM, ambientColor = Tcp.shadow1, spotColor = Tcp.shadow1)
            .background(Tcp.surface, Tcp.rM)
            .clip(Tcp.rM),
        content = content,
    )

// 分段：大槽

/** 一個分段：標籤＋附註 */
@Immutable
data class TcpSegItem(val label: String, val sub: String? = null)

/** 大槽分段：選中項以一塊滑動的主色標示 */
@Composable
fun TcpSegmented(
    items: List<TcpSegItem>,
    selected: Int,
    onSelect: (Int) -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    modifier: Modifier = Modifier,
    big: Boolean = false,
    enabled: Boolean = true,
    firstWidth: Dp? = null,
    warnIndex: Int? = null,
) {
    // 量到的 px 轉 Dp 用
    val density = LocalDensity.current
    // 每格的起點與寬度（px）
    val offsets = remember(items.size) { mutableStateListOf(*Array(items.size) { 0f to 0f }) }
    // 選中那格的量測值
    val selRect = offsets.getOrNull(selected)
    // 滑動槽 用 彈簧 或 立即到位
    val spec: FiniteAnimationSpec<Dp> = if (motion) tcpSpring() else snap()
    // 滑動槽跟著選中那格的位置與寬度
    val segX by animateDpAsState(selRect?.let { density.run { it.first.toDp() } } ?: 0.dp, spec, label = "segX")
    // An out-of-range index gives null from getOrNull, so both targets fall back to 0dp. An
    // unmeasured cell still holds 0f to 0f, because offsets is rebuilt with zeros whenever
    // items.size changes. In both cases segW stays 0dp and the highlight below is not drawn until
    // layout has reported real sizes.
    val segW by animateDpAsState(selRect?.let { density.run { it.second.toDp() } } ?: 0.dp, spec, label = "segW")

    // The highlight is drawn before the Row, so it sits behind the cells. Both start at the same
    // top-start corner inside the padding, so a cell's positionInParent x can be used directly as
    // the highlight offset. wrapContentWidth relaxes the width fixed by matchParentSize, which
    // lets width(segW) take effect, aligned to the start.
    Box(
        modifier.fillMaxWidth().background(Tcp.spot, Tcp.pill).padding(spacing1),
        contentAlignment = Alignment.TopStart,
    ) {
        // 選中項有效且已量到寬度才畫滑動槽
        if (selected in items.indices && segW > spacing0) Box(
            Modifier.matchParentSize()
                .wrapContentWidth(Alignment.Start)
                .offset { IntOffset(segX.roundToPx(), 0) }
                .width(segW)
                .shadow(spacing05, Tcp.pill, ambientColor = Tcp.shadowSeg, spotColor = Tcp.shadowSeg)
                .background(Tcp.primary, Tcp.pill),
        )
        // Cells are separated by spacing1 gaps, and each measured x already includes the gaps
        // before that cell.
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing1),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell writes only its own slot after layout. With three items, offsets[2] holds
            // the third cell's x and width in pixels.
            items.forEachIndexed { i, item ->
                val picked = i == selected
                // One interaction source per cell, passed to both tcpPress and clickable.
                val src = remember { MutableInteractionSource() }
                // The label color fades to white over 200ms when the cell is picked, or jumps at
                // once when motion is off.
                val fg by animateColorAsState(
                    if (picked) Color.White else Tcp.ink,
                    if (motion) tween(200) else snap(),
                    label = "segFg",
                )
                // Only the first cell can have a fixed width. Every other cell, and the first one
                // when firstWidth is null, splits the remaining width equally.
                // onGloballyPositioned comes before the padding, so the reported width includes
                // the inner padding and the highlight covers the whole cell. The selected
                // semantics plus Role.RadioButton expose the pick state to accessibility services.
                Column(
                    // 首格可指定固定寬度，其餘均分
                    (if (i == 0 && firstWidth != null) Modifier.width(firstWidth) else Modifier.weight(1f))
                        .heightIn(min = if (big) spacing14 else spacing12)
                        // 回報這格的位置與寬度
                        .onGloballyPositioned { offsets[i] = it.positionInParent().x to it.size.width.toFloat() }
                        .tcpPress(src, motion)
                        .clip(Tcp.pill)
                        .then(if (warnIndex == i) Modifier.border(spacing05, Tcp.warnRing, Tcp.pill) else Modifier)
                        .semantics { this.selected = picked }
                        .clickable(src, null, role = Role.RadioButton, enabled = enabled) { haptic(TcpHaptic.Segment); onSelect(i) }
                        .padding(horizontal = spacing25, vertical = spacing15),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The picked label is W600 and the others are W500; both use the animated
                    // color.
                    Text(item.label, style = tcpText(16, 20, if (picked) FontWeight.W600 else FontWeight.W500, fg), textAlign = TextAlign.Center)
                    item.sub?.let {
                        // The sub line drops to 90% alpha only on the picked cell. Unpicked cells
                        // show it at full alpha in the ink color.
                        Text(it, style = tcpText(14, 20, FontWeight.W500, fg.copy(alpha = if (picked) 0.9f else 1f), -0.006), textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}

// 主要操作列

/** 主要操作的外觀 */
@Immutable
enum class CtaLook { Primary, Warn, Disabled, Busy, Done }

/** 主要操作列（填滿整寬） */
@Composable
fun TcpCta(
    label: String,
    icon: ImageVector?,
    look: CtaLook,
    onClick: () -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    modifier: Modifier = Modifier,
    sub: String? = null,
) {
    // Tight mode shrinks the horizontal padding, the gap, the icon size and the label size below.
    val tight = tcpTight()
    // Disabled and Busy share the spot background. Switching between looks animates the background
    // over 260ms, or snaps when motion is off.
    val bg = when (look) {
        CtaLook.Primary -> Tcp.primary
        CtaLook.Warn -> Tcp.partialC
        CtaLook.Disabled, CtaLook.Busy -> Tcp.spot
        CtaLook.Done -> Tcp.done
    }
    val bgA by animateColorAsState(bg, if (motion) tween(260) else snap(), label = "ctaBg")
    // Foreground for the icon tint and the text. Disabled and Busy share the foreign color, which
    // is also the spinner color.
    val fg = when (look) {
        CtaLook.Primary, CtaLook.Done -> Color.White
        CtaLook.Warn -> Tcp.partial
        CtaLook.Disabled, CtaLook.Busy -> Tcp.foreign
    }
    // 只有主色與警示態可點
    val live = look == CtaLook.Primary || look == CtaLook.Warn
    val src = remember { MutableInteractionSource() }
    // Only Primary gets the shadow, and only Warn gets the ring border. Unless the look is Primary
    // or Warn, tcpPress receives false and clickable is disabled, so taps on Disabled, Busy and
    // Done do nothing.
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = spacing16)
            .tcpPress(src, motion && live)
            .then(if (look == CtaLook.Primary) Modifier.shadow(spacing25, Tcp.pill, ambientColor = Tcp.shadowCta, spotColor = Tcp.shadowCta) else Modifier)
            .background(bgA, Tcp.pill)
            .then(if (look == CtaLook.Warn) Modifier.border(spacing05, Tcp.warnRing, Tcp.pill) else Modifier)
            .clip(Tcp.pill)
            .clickable(src, null, role = Role.Button, enabled = live) { haptic(TcpHaptic.Click); onClick() }
            .padding(horizontal = if (tight) spacing3 else Tcp.ctaPad, vertical = spacing2),
        horizontalArrangement = Arrangement.spacedBy(if (tight) spacing15 else spacing25, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // TcpCheck enters composition only when the look becomes Done, so its LaunchedEffect
        // starts the grow animation at that moment. Other looks draw the caller's icon only when
        // it is non-null, tinted with fg.
        when (look) {
            CtaLook.Busy -> TcpSpinner(Tcp.foreign, motion, Modifier.size(if (tight) spacing5 else Tcp.icon))
            CtaLook.Done -> TcpCheck(Color.White, motion, Modifier.size(if (tight) spacing5 else Tcp.icon))
            else -> icon?.let { Icon(it, null, Modifier.size(if (tight) spacing5 else Tcp.icon), tint = fg) }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // For example, tight gives 16sp text on a 20sp line; otherwise it is 18sp on 24sp.
            Text(label, style = tcpText(if (tight) 16 else 18, if (tight) 20 else 24, FontWeight.W600, fg), textAlign = TextAlign.Center)
            // The optional sub line is drawn at 92% alpha of the foreground.
            sub?.let { Text(it, style = tcpText(14, 20, FontWeight.W500, fg.copy(alpha = 0.92f)), textAlign = TextAlign.Center) }
        }
    }
}

// 次要按鈕

/** 次要按鈕（透明底＋連結框） */
@Composable
fun TcpSec(label: String, onClick: () -> Unit, motion: Boolean, haptic: (TcpHaptic) -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, small: Boolean = false) {
    val tight = tcpTight()
    // The same source goes to tcpPress, which also receives false while the button is disabled.
    val src = remember { MutableInteractionSource() }
    // When disabled, the link border is dropped and the text turns ink2. The minimum height is
    // spacing12 when small, otherwise spacing14.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = if (small) spacing12 else spacing14)
            .tcpPress(src, motion && enabled)
            .then(if (enabled) Modifier.border(spacingPx, Tcp.link, Tcp.pill) else Modifier)
            .clip(Tcp.pill)
            .clickable(src, null, role = Role.Button, enabled = enabled) { haptic(TcpHaptic.Press); onClick() }
            .padding(horizontal = if (tight) spacing15 else spacing35, vertical = spacing2),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, style = tcpText(if (tight) 14 else 16, if (tight) 18 else 20, FontWeight.W500, if (enabled) Tcp.link else Tcp.ink2), textAlign = TextAlign.Center)
    }
}

// 處理說明條

/** 處理狀態的外觀 */
@Immutable
enum class BannerTone(val bg: Color, val ink: Color, val icon: ImageVector) {
    /**
     * Each tone bundles background, tint and icon. Info and Save share colors and differ only in
     * icon, as do Schedule and Warn, Forbid and Err, and Done and Ok.
     */
    Info(Tcp.primaryC, Tcp.link, TcpIcons.Info),
    Schedule(Tcp.partialC, Tcp.partial, TcpIcons.Alert),
    Forbid(Tcp.problemC, Tcp.problem, TcpIcons.Ban),
    Done(Tcp.doneC, Tcp.done, TcpIcons.Check),
    Copy(Tcp.spot, Tcp.ink2, TcpIcons.Copy),
    Save(Tcp.primaryC, Tcp.link, TcpIcons.Bookmark),

    /**
     * These three tones use Material outlined icons instead of TcpIcons.
     */
    Ok(Tcp.doneC, Tcp.done, Icons.Outlined.CheckCircle),
    Warn(Tcp.partialC, Tcp.partial, Icons.Outlined.WarningAmber),
    Err(Tcp.problemC, Tcp.problem, Icons.Outlined.ReportProblem),
}

// 動作按鈕
/** 一個動作 */
@Immutable
data class BannerAction(val label: String, val primary: Boolean = false, val onClick: () -> Unit)

/** 處理說明條：圖示＋標題＋說明＋動作列 */
@Composable
fun TcpBanner(
    tone: BannerTone, title: String, detail: String?, modifier: Modifier = Modifier,
    actions: List<BannerAction> = emptyList(), motion: Boolean = true, haptic: (TcpHaptic) -> Unit = {},
) {
    // The same soft shadow and rM shape as TcpGroup, filled with the tone background. The minimum
    // height is spacing12.
    Row(
        modifier.fillMaxWidth().heightIn(min = spacing12)
            .shadow(Tcp.shadowSoft, Tcp.rM, ambientColor = Tcp.shadow1, spotColor = Tcp.shadow1)
            .background(tone.bg, Tcp.rM).padding(spacing3),
        horizontalArrangement = Arrangement.spacedBy(spacing25), verticalAlignment = Alignment.Top,
    ) {
        // The icon is pushed down by spacing05, with its tint taken from the tone.
        Icon(tone.icon, null, Modifier.padding(top = spacing05).size(spacing5), tint = tone.ink)
        // The text column takes all the width left after the icon and the spacing25 gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, style = tcpText(16, 24, FontWeight.W600, tone.ink))
            // A null detail is left out entirely. When present, it is W400 at 14sp, a step below
            // the W600 title.
            detail?.let { Text(it, style = tcpText(14, 20, FontWeight.W400, tone.ink, -0.006), modifier = Modifier.padding(top = spacing05)) }
            // The action row is only composed when at least one action exists.
            if (actions.isNotEmpty()) {
                Row(Modifier.padding(top = spacing25).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing2), verticalAlignment = Alignment.Top) {
                    // The RowScope is passed in so BannerButton can use weight(1f). Two actions
                    // therefore each take half of the row width minus the spacing2 gap.
                    actions.forEach { BannerButton(this, it, motion, haptic) }
                }
            }
        }
    }
}

/**
 * Primary actions get a filled primary background with white W600 text. The others are transparent
 * with a link border and link-colored W500 text. clickable is given no enabled flag, so every
 * action stays tappable.
 */
@Composable
private fun BannerButton(scope: RowScope, action: BannerAction, motion: Boolean, haptic: (TcpHaptic) -> Unit) {
    // 主動作實底，其餘只描連結框
    val src = remember { MutableInteractionSource() }
    // Entering the RowScope makes weight available on the Box below.
    with(scope) {
        Box(
            Modifier.weight(1f).heightIn(min = spacing14).tcpPress(src, motion)
                .background(if (action.primary) Tcp.primary else Color.Transparent, Tcp.pill)
                .then(if (action.primary) Modifier else Modifier.border(spacingPx, Tcp.link, Tcp.pill))
                .clip(Tcp.pill)
                .clickable(src, null, role = Role.Button) { haptic(TcpHaptic.Press); action.onClick() }
                .padding(horizontal = spacing3, vertical = spacing2),
            contentAlignment = Alignment.Center,
        ) {
            Text(action.label, style = tcpText(16, 20, if (action.primary) FontWeight.W600 else FontWeight.W500, if (action.primary) Color.White else Tcp.link), textAlign = TextAlign.Center)
        }
    }
}

// 忙碌轉圈

@Composable
fun TcpSpinner(color: Color, motion: Boolean, modifier: Modifier = Modifier) {
    // 線性勻速轉一圈
    val angle = if (motion) rememberInfiniteTransition(label = "spin")
        .animateFloat(0f, FULL_TURN, infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart), label = "spinA").value else 0f
    // The rotation is applied through graphicsLayer, so the arcs are drawn at fixed angles. With
    // motion off, the angle stays 0 and the arc sits still.
    Canvas(modifier.graphicsLayer { rotationZ = angle }) {
        // Arcs are inset by half the stroke on each side so the stroke stays inside the canvas.
        // For example, a 24px canvas with a 2px stroke draws a 22px oval at offset 1px.
        val w = Tcp.stroke.toPx()
        // 一根軌道＋一根弧
        drawArc(color.copy(alpha = 0.25f), 0f, FULL_TURN, false, topLeft = Offset(w / 2, w / 2), size = Size(size.width - w, size.height - w), style = Stroke(w))
        // A round-capped quarter arc from 12 o'clock clockwise to 3 o'clock, over the full track
        // drawn at 25% alpha.
        drawArc(color, -90f, 90f, false, topLeft = Offset(w / 2, w / 2), size = Size(size.width - w, size.height - w), style = Stroke(w, cap = StrokeCap.Round))
    }
}

// 完成打勾 帶路徑生長

@Composable
fun TcpCheck(color: Color, motion: Boolean, modifier: Modifier = Modifier) {
    // With motion off, both values start at 1, so the check appears fully drawn at full scale.
    val draw = remember { Animatable(if (motion) 0f else 1f) }   // 路徑生長
    val pop = remember { Animatable(if (motion) 0.4f else 1f) }   // 進場
    // Keyed on Unit, so the effect runs once per entry into composition.
    LaunchedEffect(Unit) {
        if (motion) {
            // The pop runs in a child coroutine so it proceeds alongside the draw animation that
            // follows.
            launch { pop.animateTo(1f, tcpSpring()) }
            // The path grows over 380ms after the delay, using tcpOut easing.
            draw.animateTo(1f, tween(380, CHECK_DELAY, tcpOut))
        }
    }
    // Scaling happens in the layer, so the path geometry below uses the unscaled size.
    Canvas(modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value }) {
        val w = size.width
        val p = Path().apply {
            // All coordinates, y included, are fractions of the width. At 100px the check runs
            // from (20,52) to (42,72) to (80,30).
            moveTo(w * 0.20f, w * 0.52f); lineTo(w * 0.42f, w * 0.72f); lineTo(w * 0.80f, w * 0.30f)
        }
        // forceClosed is false, so the measured length covers only the two strokes and not a
        // closing edge.
        val meas = PathMeasure().apply { setPath(p, false) }
        // A fresh path receives the visible portion on every draw.
        val part = Path()
        // The first stroke is about 0.30w long and the second about 0.57w, about 0.86w in total.
        // At draw 0.5, about 0.43w is drawn: all of the first stroke and part of the second.
        meas.getSegment(0f, meas.length * draw.value, part, true)
        drawPath(part, color, style = Stroke(Tcp.stroke.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

// 骨架＋閃光

/** 單行骨架：開動畫時閃光掃過 */
@Composable
fun TcpSkeleton(width: Dp, motion: Boolean, modifier: Modifier = Modifier) {
    val brush = if (motion) {
        // x runs from 2 down to -2 over 1600ms and then restarts.
        val x by rememberInfiniteTransition(label = "shim").animateFloat(
            initialValue = 2f, targetValue = -2f,
            animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing)), label = "shimP",
        )
        // 光帶寬兩倍骨架寬，隨進度平移
        val w = LocalDensity.current.run { width.toPx() }
        // The gradient spans from x*w to (x+2)*w, with its highlight at (x+1)*w. At x=2 the
        // highlight is at 3w, right of the box; at x=0 it is at the right edge; at x=-1 it is at
        // the left edge. The sweep therefore moves right to left and is visible only while x is
        // between -1 and 0.
        Brush.linearGradient(
            listOf(Tcp.spot, Tcp.shimmer, Tcp.spot),
            start = Offset(x * w, 0f), end = Offset((x + 2f) * w, 0f),
        )
    } else Brush.linearGradient(listOf(Tcp.spot, Tcp.spot)) // 關動畫時用靜態實底
    // The box uses the same width that the gradient math converted to pixels, so the band
    // positions match the drawn box.
    Box(modifier.width(width).height(spacing3).background(brush, Tcp.pill))
}

// 狀態點

/** 狀態點（亮＝有，暗＝無） */
@Composable
fun TcpDot(on: Boolean) = Box(
    Modifier.size(spacing2).background(if (on) Tcp.dotOn else Tcp.dotOff, CircleShape),
)

// 狀態標籤

/** 小標籤 */
@Composable
fun TcpTag(text: String, bg: Color = Tcp.primaryC, fg: Color = Tcp.link, strong: Boolean = false) = Box(
    Modifier.heightIn(min = spacing7).background(bg, Tcp.pill).padding(horizontal = spacing25),
    contentAlignment = Alignment.Center,
) { Text(text, style = tcpText(14, 20, if (strong) FontWeight.W600 else FontWeight.W500, fg, -0.006)) }

// 抬頭下一條細線

/** 抬頭下一條細線 */
@Composable
fun TcpHairline(start: Dp = spacing3) = Box(
    Modifier.fillMaxWidth().padding(start = start).height(spacingPx).background(Tcp.hair),
)
