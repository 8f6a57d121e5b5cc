package store.denco.assembler.feature.wms

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Opacity of the form while a creation is in flight. */
private const val LOCKED_ALPHA = .55f

/** testTag of the single CTA. */
const val TCP_CTA_TAG = "tcp_cta"

/** testTag of the screen root. */
const val TCP_SCREEN_TAG = "tcp_screen"

/**
 * Container-create — a standalone full-screen task. Top bar with back, a form, and one
 * contextual footer CTA whose label states what happens. While creating, the form is
 * locked; on success the form fades away before the result takes over; a failed create
 * ([CreateError]) keeps the form and swaps the CTA for retry.
 */
@Composable
fun ContainerCreateScreen(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean = rememberTcpMotion(),
) {
    val haptics = rememberTcpHaptics()
    // Saveable, so an open sheet survives recreation. shownCreated uses plain remember and is
    // rebuilt from state by the effect below.
    var sheet by rememberSaveable { mutableStateOf(TcpSheetKind.None) }
    /** Intent of the press that triggered creation — drives retry behaviour. */
    var printChoice by rememberSaveable { mutableStateOf(true) }
    /**
     * Result container, held independently of [state]: present ⇒ the result layer owns
     * the body. Cleared as soon as [state] no longer carries a created container.
     */
    var shownCreated by remember { mutableStateOf<WmsContainersViewModel.Created?>(null) }

    // Confirm haptic when the creation completes; with motion, the result shows after a pause.
    val created = state.created
    // Keyed on the created container, so a new value restarts this effect and cancels any pending
    // delay. The haptic and the pause run only when no result is on screen yet. A later created
    // value while the result is already showing swaps in directly, without a second haptic or
    // pause.
    LaunchedEffect(created) {
        if (created == null) {
            // The result is cleared immediately when the state drops its container, with no pause.
            shownCreated = null
            return@LaunchedEffect
        }
        if (shownCreated == null) {
            haptics(TcpHaptic.Confirm)
            // During this 650 ms pause, the form stays composed with done = true, so the CTA reads
            // as created and the form stays locked. The fade-out only starts once shownCreated is
            // set below.
            if (motion) delay(650)
        }
        shownCreated = created
    }
    // Reject haptic once when an error appears.
    val createError = state.createError
    LaunchedEffect(createError) {
        if (createError != null) haptics(TcpHaptic.Reject)
    }

    // System back: an open sheet closes, otherwise the screen is dismissed unless a
    // creation is in flight; back is always consumed here.
    BackHandler {
        when {
            // An open result takes precedence over the creating flag, so back still dismisses once
            // the result owns the body.
            sheet != TcpSheetKind.None -> sheet = TcpSheetKind.None
            shownCreated != null -> viewModel.dismissCreate()
            // While creating with no result yet, no branch matches and back is swallowed.
            !state.creating -> viewModel.dismissCreate()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Tcp.canvas)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .testTag(TCP_SCREEN_TAG),
    ) {
        // Crossfade between form and result: the form lifts while it fades out.
        val formOut by animateFloatAsState(
            targetValue = if (shownCreated != null) 1f else 0f,
            animationSpec = if (motion) tween(280, easing = tcpOut) else snap(),
            label = "formOut",
        )
        // Converted to pixels here because graphicsLayer translation works in pixels.
        val liftPx = with(LocalDensity.current) { TcpLift.toPx() }
        // The form stays composed until the fade reaches 1, so its fade-out is visible. Without
        // motion, snap() removes it in the same frame that shownCreated is set.
        if (formOut < 1f) {
            CreateForm(
                state = state,
                model = viewModel,
                motion = motion,
                haptic = haptics,
                done = state.created != null,
                onPrinter = { sheet = TcpSheetKind.Printer },
                onClient = { sheet = TcpSheetKind.Client },
                onWarehouse = { sheet = TcpSheetKind.Warehouse },
                onCreate = { print ->
                    // A warehouse must be picked before a create can be sent.
                    if (state.warehouseId == null && state.warehouseOptions.isNotEmpty()) {
                        sheet = TcpSheetKind.Warehouse
                    } else {
                        // This stores the intent before the request so that a retry after a
                        // failure can reuse it. It is saveable and defaults to true, which means
                        // printing.
                        printChoice = print
                        // Only the no-print path adds a Click haptic here. The print path adds
                        // none at this point.
                        if (!print) haptics(TcpHaptic.Click)
                        viewModel.createUnit(print)
                    }
                },
                retryPrint = printChoice,
                modifier = Modifier.graphicsLayer {
                    // Both values scale with progress. For example, at formOut = 0.5 the alpha is
                    // 0.5 and the offset is half of liftPx.
                    alpha = 1f - formOut
                    translationY = liftPx * formOut
                },
            )
        }
        // This is drawn after the form, so it sits above it while both are composed during the
        // crossfade.
        shownCreated?.let { created ->
            CreateResult(state, created, viewModel, motion, haptics) {
                sheet = TcpSheetKind.Printer
            }
        }

        // Sheets are drawn last, so they cover both the form and the result.
        when (sheet) {
            TcpSheetKind.Printer -> PrinterSheet(state, viewModel, motion, haptics) { sheet = TcpSheetKind.None }
            TcpSheetKind.Warehouse -> WarehouseSheet(state, viewModel, motion, haptics) { sheet = TcpSheetKind.None }
            TcpSheetKind.Client -> ClientSheet(state, viewModel, motion, haptics) { sheet = TcpSheetKind.None }
            TcpSheetKind.None -> Unit
        }
    }
}

/** Vertical travel of the form as it fades out. */
val TcpLift = PrimitiveTokens.spacing3
/**
 * A minimum height for the scrolling form, so the panel cannot squeeze it to nothing.
 */
private val FEED_MIN = Tcp.feedMin
/** Banner drop-in travel. */
private val BANNER_SHIFT = PrimitiveTokens.spacing4

/**
 * The contextual top strip. Absent ⇒ no slot space. With motion, banners fade and
 * slide in from above and fade out.
 */
@Composable
private fun BannerZone(banner: (@Composable () -> Unit)?, motion: Boolean) {
    // Hold the last composable so the exit animation renders the outgoing banner.
    var held by remember { mutableStateOf(banner) }
    // Assigned during composition and read by the next one. When the banner turns null, held keeps
    // the last content so the exit fade can render it.
    @Suppress("AssignedValueIsNeverRead") // compose-time hold: read by the next composition
    if (banner != null) held = banner
    val shiftPx = with(LocalDensity.current) { BANNER_SHIFT.roundToPx() }
    AnimatedVisibility(
        visible = banner != null,
        enter = if (motion) {
            // The negative offset starts the banner BANNER_SHIFT above its resting place.
            fadeIn(tween(360, easing = tcpOut)) +
                slideInVertically(tween(360, easing = tcpOut)) { -shiftPx }
        } else {
            EnterTransition.None
        },
        exit = if (motion) fadeOut(tween(160)) else ExitTransition.None,
    ) {
        Box(
            Modifier.padding(
                start = PrimitiveTokens.spacing2,
                end = PrimitiveTokens.spacing2,
                top = PrimitiveTokens.spacing2,
            ),
        ) {
            held?.invoke()
        }
    }
}

@Suppress("LongParameterList")
@Composable
private fun CreateForm(
    state: WmsContainersViewModel.UiState,
    model: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    done: Boolean,
    onPrinter: () -> Unit,
    onClient: () -> Unit,
    onWarehouse: () -> Unit,
    onCreate: (print: Boolean) -> Unit,
    retryPrint: Boolean,
    modifier: Modifier = Modifier,
) {
    // Including done keeps the form locked between completion and the result taking over, which
    // covers the pause and the fade.
    val locked = state.creating || done
    val mismatch = state.rollMismatch()
    val offline = state.printerOffline()
    val error = state.createError
    // Priority: an error always presents; roll mismatch before offline.
    val banner: (@Composable () -> Unit)? = when {
        error != null -> {
            {
                TcpBanner(
                    BannerTone.Err,
                    stringResource(
                        if (error.offline) R.string.error_no_connection
                        else R.string.tcp_create_fail_title,
                    ),
                    error.detail,
                )
            }
        }

        mismatch != null -> {
            {
                TcpBanner(
                    BannerTone.Warn,
                    stringResource(R.string.tcp_mm_title, sizeTitle(mismatch)),
                    stringResource(R.string.tcp_mm_detail, sizeTitle(mismatch), sizeTitle(state.labelSize)),
                    actions = listOf(
                        BannerAction(
                            stringResource(R.string.tcp_mm_pick, sizeTitle(mismatch)),
                            primary = true,
                        ) { model.setLabelSize(mismatch) },
                        BannerAction(
                            stringResource(R.string.tcp_mm_loaded, sizeTitle(state.labelSize)),
                            false,
                            model::ackRoll,
                        ),
                    ),
                    motion = motion,
                    haptic = haptic,
                )
            }
        }

        // The offline banner hides while locked. Error and mismatch banners show regardless.
        offline && !locked -> {
            {
                TcpBanner(
                    BannerTone.Warn,
                    stringResource(R.string.tcp_offline_title),
                    stringResource(R.string.tcp_offline_detail),
                )
            }
        }
        else -> null
    }

    Column(modifier.fillMaxSize()) {
        TcpAppBar(
            title = stringResource(R.string.tcp_title),
            sub = state.warehouseCode?.let { stringResource(R.string.tcp_subtitle, it) },
        ) {
            // While locked, the close is a no-op.
            if (!locked) model.dismissCreate()
        }

        BannerZone(banner, motion)

        // The form dims while a creation is in flight.
        val fade by animateFloatAsState(
            targetValue = if (state.creating) LOCKED_ALPHA else 1f,
            animationSpec = if (motion) tween(260) else snap(),
            label = "lock",
        )

        // The page scrolls; FEED_MIN keeps a minimum height for the form above the panel.
        Column(
            Modifier
                .weight(1f)
                .heightIn(min = FEED_MIN)
                .verticalScroll(rememberScrollState())
                .padding(
                    start = PrimitiveTokens.spacing2,
                    end = PrimitiveTokens.spacing2,
                    bottom = PrimitiveTokens.spacing4,
                )
                .graphicsLayer { alpha = fade },
        ) {

            // Container type.
            TcpGroup(Modifier.padding(top = PrimitiveTokens.spacing2)) {
                Box(Modifier.padding(PrimitiveTokens.spacing1)) {
                    // The order must match the segments below. indexOf gives -1 for a newType
                    // outside this list.
                    val types = listOf("PALLET", "BOX")
                    TcpSegmented(
                        listOf(
                            TcpSegItem(stringResource(R.string.wms_container_type_pallet)),
                            TcpSegItem(stringResource(R.string.rcvb_own_box_word)),
                        ),
                        selected = types.indexOf(state.newType),
                        onSelect = { model.setNewType(types[it]) },
                        motion = motion, haptic = haptic, big = true, enabled = !locked,
                    )
                }
            }

            // Settings: warehouse (when there is a choice), printer, label size, copies, owner.
            TcpGroup(Modifier.padding(top = PrimitiveTokens.spacing3)) {
                // With a single option, the row is hidden. A null warehouseId still makes the CTA
                // demand a warehouse, and onCreate opens the sheet.
                if (state.warehouseOptions.size > 1) {
                    WarehouseRow(state, motion, !locked, onWarehouse)
                    Line()
                }
                PrinterRow(state, motion, !locked, onPrinter)
                Line()
                // Label size of the roll.
                val sizes = listOf("58x40", "75x120")
                TcpField(stringResource(R.string.pick_ui_size_label)) {
                    TcpSegmented(
                        sizes.map { size ->
                            TcpSegItem(sizeTitle(size, spaced = false))
                        },
                        selected = sizes.indexOf(state.labelSize),
                        onSelect = { model.setLabelSize(sizes[it]) },
                        motion = motion, haptic = haptic,
                        // On a roll mismatch the selected size is marked as deviant.
                        enabled = !locked, warnIndex = mismatch?.let { sizes.indexOf(state.labelSize) },
                    )
                }
                Line()
                TcpField(stringResource(R.string.tcp_copies)) {
                    TcpSegmented(
                        listOf(
                            TcpSegItem("1"),
                            TcpSegItem("2", stringResource(R.string.tcp_copies_two)),
                        ),
                        selected = state.copies - 1,
                        onSelect = { model.setCopies(it + 1) },
                        motion = motion, haptic = haptic, enabled = !locked, firstWidth = PrimitiveTokens.spacing16,
                    )
                }
                Line()
                // Owner: shared, or a client picked in the client sheet.
                TcpField(stringResource(R.string.tcp_owner)) {
                    // A null owner id means shared. Choosing segment 1 does not set an owner
                    // itself; it opens the client sheet.
                    val ours = state.newOwnerCompanyId == null
                    TcpSegmented(
                        listOf(
                            TcpSegItem(
                                stringResource(R.string.tcp_owner_shared),
                                stringResource(R.string.tcp_owner_shared_sub),
                            ),
                            TcpSegItem(
                                state.newOwnerLabel ?: stringResource(R.string.tcp_owner_client),
                                if (ours) stringResource(R.string.tcp_owner_pick)
                                else stringResource(R.string.tcp_owner_change),
                            ),
                        ),
                        selected = if (ours) 0 else 1,
                        onSelect = {
                            if (it == 0) model.setNewOwner(null) else onClient()
                        },
                        motion = motion, haptic = haptic, enabled = !locked,
                    )
                }
            }
        }

        TcpPanel {
            // Exactly one CTA; its label states the consequence of pressing it.
            val noWarehouse = state.warehouseId == null && state.warehouseOptions.isNotEmpty()
            // Applies only once printers are known. A null list, meaning not loaded, does not
            // disable the CTA. A list with no entry matching printerId does.
            val noPrinters = state.printers != null && state.printer() == null
            // The first match wins. Busy and done override everything, and the warehouse check
            // precedes the error retry.
            val (label, icon, look) = when {
                state.creating -> Triple(R.string.tcp_cta_creating, null, CtaLook.Busy)
                done -> Triple(R.string.tcp_cta_created, null, CtaLook.Done)
                // The warehouse is demanded before anything else.
                noWarehouse -> Triple(R.string.tcp_cta_pick_warehouse, null, CtaLook.Primary)
                // Failed create: the banner above explains, the CTA retries.
                error != null -> Triple(R.string.action_retry, Icons.Outlined.Refresh, CtaLook.Primary)
                // Printers are known but none is selected.
                noPrinters -> Triple(R.string.tcp_cta_create_print, Icons.Outlined.Print, CtaLook.Disabled)
                // An unacknowledged roll mismatch blocks printing.
                mismatch != null -> Triple(R.string.tcp_cta_create_print, Icons.Outlined.Print, CtaLook.Disabled)
                // Reached only without an error, a mismatch or a missing printer.
                offline -> Triple(R.string.tcp_cta_create_later, Icons.Outlined.Schedule, CtaLook.Warn)
                else -> Triple(R.string.tcp_cta_create_print, Icons.Outlined.Print, CtaLook.Primary)
            }
            TcpCta(
                stringResource(label),
                icon = icon,
                look,
                onClick = { onCreate(error == null || retryPrint) },
                motion = motion,
                haptic = haptic,
                modifier = Modifier.testTag(TCP_CTA_TAG),
            )
            // Once an error is present, the secondary action always offers creating without
            // printing, even when offline.
            if (offline && !locked && error == null) {
                // With the printer offline, the secondary action offers another printer.
                TcpSec(stringResource(R.string.tcp_pick_other), onPrinter, motion, haptic)
            } else {
                // Create without printing.
                TcpSec(
                    stringResource(R.string.tcp_create_noprint),
                    { onCreate(false) },
                    motion,
                    haptic,
                    enabled = !locked,
                    small = true,
                )
            }
        }
    }
}

@Composable
private fun Line() = Box(Modifier.fillMaxWidth().height(PrimitiveTokens.spacingPx).background(Tcp.hair))

// ── state-derived helpers ──

/** The [UiState.printers] option matching [UiState.printerId], when present. */
fun WmsContainersViewModel.UiState.printer(): PrinterOption? = printers?.firstOrNull { it.id == printerId }

/**
 * The roll of the selected printer when it differs from the chosen label size and the
 * operator hasn't acknowledged it. Null when it fits, the printer reports no roll, or the
 * mismatch was acknowledged.
 */
fun WmsContainersViewModel.UiState.rollMismatch(): String? {
    // Null when no printer is selected or when the printer reports no roll.
    val roll = printer()?.roll ?: return null
    // For example, roll "75x120" with labelSize "58x40" and rollAck false gives "75x120". With
    // rollAck true, it gives null.
    return if (roll != labelSize && !rollAck) roll else null
}

/** The selected printer is reported offline. */
fun WmsContainersViewModel.UiState.printerOffline(): Boolean = printer()?.online == false

// ── atoms ──────────────────────────────────────────────────────────────

/** Top bar: a back arrow on the left, the title and an optional subtitle. */
@Composable
fun TcpAppBar(title: String, sub: String?, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = PrimitiveTokens.spacing14).background(Tcp.surface)
            .padding(end = PrimitiveTokens.spacing1),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val nav = remember { MutableInteractionSource() }
        Box(
            Modifier.size(PrimitiveTokens.spacing14)
                .clickable(nav, indication = null, role = Role.Button, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowBack,
                stringResource(R.string.action_back),
                tint = Tcp.ink,
            )
        }
        Column(Modifier.weight(1f).padding(start = PrimitiveTokens.spacing1)) {
            Text(title, style = tcpText(18, 24, FontWeight.W600, Tcp.ink, -.014))
            if (sub != null) {
                Text(sub, style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -.006))
            }
        }
    }
}

/**
 * One form row: a fixed-width label column and the control taking the remaining width.
 * At a font scale of 1.3 and above, the label stacks above its control instead.
 */
@Composable
private fun TcpField(label: String, content: @Composable () -> Unit) {
    val density = LocalDensity.current
    val labelStyle = tcpText(14, 20, FontWeight.W600, Tcp.ink2, -.006)
    // At a font scale of 1.3 or more, the fixed label width would truncate, so the label stacks
    // above its control.
    if (density.fontScale >= 1.3f) {
        Column(
            Modifier.fillMaxWidth()
                .padding(
                    start = PrimitiveTokens.spacing2,
                    top = PrimitiveTokens.spacing1,
                    end = PrimitiveTokens.spacing2,
                    bottom = PrimitiveTokens.spacing2,
                ),
            verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing05),
        ) {
            Text(
                label,
                Modifier.padding(
                    start = PrimitiveTokens.spacing1,
                    end = PrimitiveTokens.spacing1,
                    top = PrimitiveTokens.spacing1,
                ),
                style = labelStyle,
            )
            content()
        }
    } else {
        Row(
            Modifier.fillMaxWidth()
                .padding(horizontal = PrimitiveTokens.spacing3, vertical = PrimitiveTokens.spacing1),
            horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                label,
                Modifier.width(Tcp.labelW),
                style = labelStyle,
                maxLines = 1,
            )
            Box(Modifier.weight(1f)) { content() }
        }
    }
}

/** Bottom panel with a shadow, holding the CTA and the secondary action. */
@Composable
fun TcpPanel(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth()
            .shadow(PrimitiveTokens.spacing3, ambientColor = Tcp.shadowPanel, spotColor = Tcp.shadowPanel)
            .background(Tcp.surface)
            .padding(horizontal = PrimitiveTokens.spacing4, vertical = PrimitiveTokens.spacing25),
        verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing15),
    ) {
        content()
    }
}
