/*
 * Renders the login mode switch as a rounded track holding a sliding highlight thumb and two
 * equal-width tabs. The caller owns the mode: isQrMode decides which tab is selected and where the
 * thumb sits. Each tab only reports a tap through its callback, so the thumb moves only after the
 * caller flips isQrMode. The thumb and both tabs are sized from the same halfWidth, so they stay
 * lined up at any container width.
 */
package store.denco.assembler.feature.login

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LoginDimens

/**
 * 登录页模式切换 Tab：二维码 / 手机号。
 *
 * 选中态用滑动的 thumb 表达，thumb 宽度为容器内宽的一半。
 */
@Composable
fun LoginTabs(
    isQrMode: Boolean,
    onSelectQr: () -> Unit,
    onSelectPhone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val motionOn = rememberMotionEnabled()
    // BoxWithConstraints supplies the width left after the tabsPad padding, because the padding is
    // applied in the modifier before the content is measured.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(LoginDimens.tabsHeight)
            .background(colors.surfaceVariant, RoundedCornerShape(LoginDimens.tabsRadius))
            .padding(LoginDimens.tabsPad),
    ) {
        // For example, an inner width of 300 dp gives a 150 dp thumb and 150 dp tabs, and a
        // Phone-mode offset of 150 dp that puts the thumb over the second tab.
        val halfWidth = maxWidth / 2
        // thumb x：QR 时为 Dimens.elevFlat，Phone 时为 halfWidth。减弱动效时直接跳变。
        val thumbOffset by animateDpAsState(
            targetValue = if (isQrMode) Dimens.elevFlat else halfWidth,
            animationSpec = if (motionOn) tween(180, easing = LoginEase) else snap(),
            label = "tabThumb",
        )
        val thumbShape = RoundedCornerShape(LoginDimens.thumbRadius)
        // The thumb is declared before the Row, so it is drawn beneath the labels. Its shadow and
        // background use the same rounded shape.
        Box(
            modifier = Modifier
                .offset(x = thumbOffset)
                .width(halfWidth)
                .fillMaxHeight()
                .shadow(
                    elevation = LoginDimens.thumbShadow,
                    shape = thumbShape,
                )
                .background(colors.surface, thumbShape),
        )
        // Each tab is halfWidth wide, so together they cover exactly the inner width and line up
        // with the thumb in either position.
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Tab(
                label = stringResource(R.string.login_mode_qr),
                selected = isQrMode,
                onClick = onSelectQr,
                modifier = Modifier.width(halfWidth),
            )
            Tab(
                label = stringResource(R.string.login_mode_phone),
                selected = !isQrMode,
                onClick = onSelectPhone,
                modifier = Modifier.width(halfWidth),
            )
        }
    }
}

@Composable
private fun Tab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // This source is remembered across recompositions and shared by pressScale and selectable, so
    // presses handled by selectable also drive the scaling.
    val interaction = remember { MutableInteractionSource() }
    // selectable 提供选中语义与 Tab role；不使用 indication，按压反馈由 pressScale 负责。
    Box(
        modifier = modifier
            .fillMaxHeight()
            .pressScale(interaction)
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A selected tab's label uses the primary color. With softWrap off and a single line, a
        // long label stays on one line and is clipped rather than wrapping inside the fixed
        // height.
        Text(
            text = label,
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            softWrap = false,
            maxLines = 1,
            style = loginStyle(LoginDimens.spTab, FontWeight.SemiBold),
        )
    }
}
