package store.denco.assembler.ui.component

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.outbox.OutboxStatus
import store.denco.assembler.data.outbox.ageLabel
import store.denco.assembler.ui.theme.Dimens

/**
 * Number of skeleton cards shown while ScreenState.Loading.
 */
private const val SKELETON_ROWS = 3

/** Глобальное app-меню для overflow каждого экрана; null — app-пунктов нет. */
val LocalAppMenu = staticCompositionLocalOf<AppMenu?> { null }

/**
 * Каркас экрана: [DencoTopBar] + контент-слот, рисующий ровно один из вариантов
 * [ScreenState].
 *
 * Слоты по требованию: [titleContent] — title вместо статичного;
 * [thumbZone] — нижняя тач-зона. [onSystemBack] — перехват системного back
 * (по умолчанию — [onBack]).
 */
@Composable
fun ScreenScaffold(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Content,
    subtitle: String? = null,
    /** Ширина back-слота; по умолчанию — минимальный таргет. */
    backWidth: Dp = Dimens.targetMin,
    /** Слот title; отсутствует — статичный [title]. */
    titleContent: (@Composable () -> Unit)? = null,
    /** Иконка на месте back-слота, когда [onBack] нет. */
    navigationIcon: (@Composable () -> Unit)? = null,
    onSystemBack: (() -> Unit)? = onBack,
    /** Видимые иконки действия в top bar. */
    actions: @Composable RowScope.() -> Unit = {},
    /** Пункты overflow (рендерятся ВЫШЕ глобальных app-пунктов, см. [LocalAppMenu]). */
    menuItems: List<Pair<String, () -> Unit>> = emptyList(),
    /** Показывать текстовый label «Ещё» у overflow даже без [menuItems]. */
    moreLabel: Boolean = false,
    /** Overflow без текстового label — только иконка. */
    plainMore: Boolean = false,
    /** Обработчик More: если задан, вызывается вместо открытия локального overflow. */
    onMore: (() -> Unit)? = null,
    /** Показывать outbox-индикатор перед overflow. */
    outboxBadge: Boolean = true,
    /** Нижний слот (тач-зона). */
    thumbZone: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    // System back is intercepted only when onSystemBack is non-null. Because it defaults to
    // onBack, a screen with no back button also leaves system back to default handling unless
    // onSystemBack is given.
    BackHandler(enabled = onSystemBack != null) { onSystemBack?.invoke() }
    Scaffold(
        modifier = modifier,
        topBar = {
            DencoTopBar(
                title = title,
                onBack = onBack,
                subtitle = subtitle,
                backWidth = backWidth,
                titleContent = titleContent,
                navigationIcon = navigationIcon,
                actions = {
                    actions()
                    if (outboxBadge) OutboxBadge()
                    // Текстовый label «Ещё» — только без plainMore и если есть что показать.
                    AppOverflowMenu(
                        extraItems = menuItems,
                        label = if (!plainMore && (menuItems.isNotEmpty() || moreLabel)) {
                            // The text label appears only when plainMore is off and there is a
                            // reason to name the button: own items or an explicit moreLabel.
                            stringResource(R.string.shell_menu_more)
                        } else {
                            null
                        },
                        onMore = onMore,
                    )
                },
            )
        },
        bottomBar = {
            if (thumbZone != null) ThumbZone { thumbZone() }
        },
    ) { inner ->
        when (state) {
            // Content gets the scaffold insets and must apply them itself; the other variants
            // apply padding(inner) here.
            ScreenState.Content -> content(inner)
            // Loading draws a fixed count of skeleton cards in place of content.
            ScreenState.Loading -> Column(
                Modifier.fillMaxSize().padding(inner).padding(Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            ) { repeat(SKELETON_ROWS) { SkeletonCard() } }
            is ScreenState.Empty -> EmptyView(
                title = state.title,
                detail = state.detail,
                actionLabel = state.action?.label ?: stringResource(R.string.action_refresh),
                onRefresh = state.action?.onClick,
                modifier = Modifier.padding(inner),
            )
            is ScreenState.Error -> ErrorRetryView(
                title = state.title,
                detail = state.detail,
                actionLabel = state.action?.label ?: stringResource(R.string.action_retry),
                onRetry = state.action?.onClick,
                modifier = Modifier.padding(inner),
            )
        }
    }
}

/**
 * Overflow «Ещё»: пункты уровня (сначала) + глобальное app-меню из [LocalAppMenu]
 * (Inspector / Settings / Balance / Log out). Ничего не рисует, если нечего показать.
 */
@Composable
fun AppOverflowMenu(
    extraItems: List<Pair<String, () -> Unit>> = emptyList(),
    /** Текстовый label кнопки; null — только иконка. */
    label: String? = null,
    /** Клик по More: вызывается вместо открытия локального меню. */
    onMore: (() -> Unit)? = null,
) {
    // With no app menu, no extra items and no onMore handler there is nothing to show, so it
    // returns before any state is remembered and draws no button. Otherwise appMenu stays null and
    // only the extra items or onMore are offered.
    val appMenu = LocalAppMenu.current ?: if (extraItems.isEmpty() && onMore == null) return else null
    var menuOpen by remember { mutableStateOf(false) }
    var logoutOpen by remember { mutableStateOf(false) }
    // LocalOutbox may be absent; every use of it below tolerates null.
    val outbox = LocalOutbox.current
    // Without a LocalOutbox provider a remembered default OutboxStatus stands in, so the logout
    // branch below still has a status to read.
    val outboxStatus by outbox?.status?.collectAsStateWithLifecycle()
        ?: remember { mutableStateOf(OutboxStatus()) }
    if (label != null) {
        // Текст label — только для глаза: кнопку именует contentDescription иконки.
        TextButton(
            onClick = { if (onMore != null) onMore() else menuOpen = true },
            modifier = Modifier.heightIn(min = Dimens.targetMin),
        ) {
            Icon(
                Icons.Filled.MoreHoriz,
                contentDescription = stringResource(R.string.shell_menu_more),
            )
            // Semantics are cleared so a screen reader announces the button once, via the icon
            // description, not again through the label.
            Text(label, modifier = Modifier.clearAndSetSemantics {})
        }
    } else {
        // A horizontal icon marks a custom onMore handler; the vertical one marks the local
        // dropdown.
        IconButton(onClick = { if (onMore != null) onMore() else menuOpen = true }) {
            Icon(
                if (onMore != null) Icons.Filled.MoreHoriz else Icons.Filled.MoreVert,
                contentDescription = stringResource(R.string.shell_menu_more),
            )
        }
    }
    // Each item closes the menu before running its action, so an action that navigates away does
    // not leave it open.
    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
        // Screen items go first, above the global app group.
        extraItems.forEach { (itemLabel, action) ->
            DropdownMenuItem(
                text = { Text(itemLabel) },
                onClick = { menuOpen = false; action() },
            )
        }
        // Inspector — первый пункт app-группы; null — пункта нет.
        appMenu?.onInspector?.let { onInspect ->
            DropdownMenuItem(
                text = { Text(stringResource(R.string.inspector_menu_label)) },
                onClick = { menuOpen = false; onInspect() },
            )
        }
        // Settings, Balance and Log out appear only when LocalAppMenu is provided.
        appMenu?.let {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.shell_menu_settings)) },
                onClick = { menuOpen = false; it.onSettings() },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.scen6_balance_item)) },
                onClick = { menuOpen = false; it.onBalance() },
            )
            // Log out only opens a dialog; the outbox state decides which one.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.shell_exit_user)) },
                onClick = { menuOpen = false; logoutOpen = true },
            )
        }
    }
    // Log out: смену можно закрыть → подтверждение; иначе — блок с состоянием outbox.
    if (logoutOpen) {
        // The Log out item never calls onLogout itself. Only when the outbox lets the shift close
        // is a confirmation shown; otherwise the block dialog replaces it.
        if (outboxStatus.letsShiftClose) {
            AlertDialog(
                onDismissRequest = { logoutOpen = false },
                confirmButton = {
                    TextButton(
                        onClick = { logoutOpen = false; appMenu?.onLogout?.invoke() },
                        modifier = Modifier.heightIn(min = Dimens.targetMain),
                    ) { Text(stringResource(R.string.shell_logout_yes)) }
                },
                dismissButton = {
                    TextButton(
                        onClick = { logoutOpen = false },
                        modifier = Modifier.heightIn(min = Dimens.targetMain),
                    ) { Text(stringResource(R.string.shell_logout_cancel)) }
                },
                title = { Text(stringResource(R.string.shell_logout_confirm)) },
                text = { Text(stringResource(R.string.shell_logout_confirm_text)) },
            )
        } else {
            // Its confirm button opens the outbox through LocalOutbox; with no provider it only
            // closes the dialog.
            AlertDialog(
                onDismissRequest = { logoutOpen = false },
                confirmButton = {
                    TextButton(
                        onClick = { logoutOpen = false; outbox?.onOpen?.invoke() },
                        modifier = Modifier.heightIn(min = Dimens.targetMain),
                    ) { Text(stringResource(R.string.shell_outbox_open)) }
                },
                dismissButton = {
                    TextButton(
                        onClick = { logoutOpen = false },
                        modifier = Modifier.heightIn(min = Dimens.targetMain),
                    ) { Text(stringResource(R.string.shell_shift_block_ok)) }
                },
                title = { Text(stringResource(R.string.shell_shift_block_title)) },
                text = {
                    Text(
                        when {
                            // Until the status has loaded, the pending count is not trustworthy,
                            // so a loading hint is shown instead of a number.
                            !outboxStatus.loaded -> stringResource(R.string.shell_outbox_loading_hint)
                            else -> stringResource(R.string.shell_outbox_block_count, outboxStatus.pending) +
                                (
                                    outboxStatus.oldestAt?.let {
                                        // The oldest-item suffix is added only when oldestAt is
                                        // known; otherwise an empty string keeps the count and
                                        // tail joined.
                                        stringResource(
                                            R.string.shell_outbox_block_oldest_suffix,
                                            ageLabel(LocalContext.current, it),
                                        )
                                    } ?: ""
                                    ) +
                                stringResource(R.string.shell_outbox_block_tail)
                        },
                    )
                },
            )
        }
    }
}
