/*
 * Renders the sign-in screen. LoginScreen reads LoginViewModel's state and sends both scanner
 * tokens from ScanBus and user input to the view model, passing onLoginSuccess into each call that
 * can finish a sign-in. LoginContent paints a two-colour glow and picks a centred card or a
 * full-screen layout by width. It then shows either the PIN pad or LoginBody, depending on
 * state.frame.isPin. LoginBody stacks the logo, the QR/phone tabs and a cross-faded pane that
 * ModePane sizes for each layout. A long press on LoginLogo flips a diagnostics flag held in
 * LoginContent, and the panel it shows adds no layout height.
 */
package store.denco.assembler.feature.login

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.ui.theme.AssemblerTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LoginDimens
import store.denco.assembler.ui.theme.PickInk

/** Radial-gradient tuning for the background glow. */
private const val GLOW_PRIMARY = 0.10f
/**
 * Alpha of the tertiary colour in the right-hand glow; GLOW_PRIMARY is the alpha of the primary
 * colour in the left-hand glow.
 */
private const val GLOW_TERTIARY = 0.08f
/**
 * GLOW_LEFT, GLOW_RIGHT and GLOW_RADIUS are fractions of the draw width: on a 400 px wide screen
 * the glows centre at x=48 and x=368 on the top edge, each with radius 360.
 */
private const val GLOW_LEFT = 0.12f
private const val GLOW_RIGHT = 0.92f
private const val GLOW_RADIUS = 0.9f

@Composable
fun LoginScreen(
    onLoginSuccess: (Boolean) -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates pause in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        // Tokens from the scanner bus go to the same onQrScanned call that the on-screen badge
        // callback uses.
        ScanBus.flow.collect { token -> viewModel.onQrScanned(token, onLoginSuccess) }
    }
    // Dark or light theming follows the system setting each time this recomposes.
    AssemblerTheme(isSystemInDarkTheme()) {
        // Each callback is remembered against the view model, and against onLoginSuccess where it
        // captures it, so LoginContent gets the same lambda instances across recompositions;
        // onReset and onPinCancel both end in onPinCancel.
        LoginContent(
            state = state,
            onQrModeToggle = remember(viewModel) { viewModel::onQrModeToggle },
            onBadge = remember(viewModel, onLoginSuccess) { { token -> viewModel.onQrScanned(token, onLoginSuccess) } },
            onPhoneChange = remember(viewModel) { viewModel::onPhoneChange },
            onPasswordChange = remember(viewModel) { viewModel::onPasswordChange },
            onSubmit = remember(viewModel, onLoginSuccess) { { viewModel.submit(onLoginSuccess) } },
            onPinDigit = remember(viewModel, onLoginSuccess) { { ch -> viewModel.onPinDigit(ch, onLoginSuccess) } },
            onPinBackspace = remember(viewModel) { viewModel::onPinBackspace },
            onPinCancel = remember(viewModel) { viewModel::onPinCancel },
            onReset = remember(viewModel) { viewModel::onPinCancel },
        )
    }
}

@Composable
fun LoginContent(
    state: LoginUiState,
    onQrModeToggle: () -> Unit,
    onBadge: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onPinDigit: (Char) -> Unit,
    onPinBackspace: () -> Unit,
    onPinCancel: () -> Unit,
    onReset: () -> Unit = {},
) {
    // While a request is loading, the wait text replaces state.headline in both the PIN and login
    // layouts.
    val headline = if (state.loading) stringResource(R.string.login_headline_wait) else state.headline

    // The diagnostics flag is local UI state, not view-model state, so it resets to false whenever
    // LoginContent leaves composition.
    var showDiag by remember { mutableStateOf(false) }
    // Remembered once, so LoginLogo always gets the same toggle; each call flips showDiag.
    val onHold = remember { { showDiag = !showDiag } }

    // Read here because the drawBehind lambda is not composable and cannot read MaterialTheme
    // itself.
    val scheme = MaterialTheme.colorScheme
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(scheme.background)
            .drawBehind {
                // Both glows share this radius and are drawn on the top edge, so only their lower
                // halves appear.
                val radius = size.width * GLOW_RADIUS
                // Drawn in order over the solid background; where the glows overlap, the tertiary
                // one blends on top.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(scheme.primary.copy(alpha = GLOW_PRIMARY), Color.Transparent),
                        center = Offset(size.width * GLOW_LEFT, 0f),
                        radius = radius,
                    ),
                )
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(scheme.tertiary.copy(alpha = GLOW_TERTIARY), Color.Transparent),
                        center = Offset(size.width * GLOW_RIGHT, 0f),
                        radius = radius,
                    ),
                )
            }
            .imePadding(),
    ) {
        // maxWidth comes from the constraints inside imePadding; at or above LoginDimens.wideBreak
        // the card layout is used, and the flag is passed down so the PIN pad and LoginBody size
        // themselves to match.
        val wide = maxWidth >= LoginDimens.wideBreak

        // One lambda holds the content so both layout branches below show the same body.
        val sheetBody: @Composable () -> Unit = {
            if (state.frame.isPin) {
                // During the PIN check the hint becomes the checking text instead of state.hint.
                val hint = if (state.loading) stringResource(R.string.login_hint_pin_check) else state.hint
                // Input is enabled only when not loading, so no digits can be entered while a
                // check is in flight.
                PinPadScreen(headline, hint, state.pin, !state.loading, onPinDigit, onPinBackspace, onPinCancel, wide)
            } else {
                LoginBody(state, headline, wide, showDiag, onHold, onQrModeToggle, onBadge, onPhoneChange, onPasswordChange, onSubmit, onReset)
            }
        }

        if (wide) {
            // Wide screens show the body on a centered surface card.
            Box(
                modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceLg),
                contentAlignment = Alignment.Center,
            ) {
                // The card is capped at LoginDimens.cardWidth and fills the padded width when the
                // screen is narrower.
                Surface(
                    modifier = Modifier.widthIn(max = LoginDimens.cardWidth).fillMaxWidth(),
                    shape = RoundedCornerShape(LoginDimens.cardRadius),
                    color = scheme.surface,
                    shadowElevation = LoginDimens.cardElevation,
                ) {
                    sheetBody()
                }
            }
        } else {
            // In the narrow layout the body draws straight on the glowing background, with no
            // card.
            sheetBody()
        }
    }
}

/** Logo, mode tabs and the pane of the active sign-in mode. */
@Composable
private fun LoginBody(
    state: LoginUiState,
    headline: String,
    wide: Boolean,
    showDiag: Boolean,
    onHold: () -> Unit,
    onQrModeToggle: () -> Unit,
    onBadge: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onReset: () -> Unit,
) {
    // Wide layouts scroll the whole column inside the card; narrow ones fill the screen without
    // scrolling here, and ModePane handles scrolling instead.
    Column(
        modifier = if (wide) {
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(
                start = LoginDimens.cardPadH, top = LoginDimens.cardPadTop,
                end = LoginDimens.cardPadH, bottom = LoginDimens.cardPadBottom,
            )
        } else {
            Modifier.fillMaxSize().padding(
                start = LoginDimens.sideMargin, top = LoginDimens.topMargin,
                end = LoginDimens.sideMargin, bottom = LoginDimens.bottomMargin,
            )
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Wide layouts use a taller logo, and the long-press toggle is passed through from
        // LoginContent.
        LoginLogo(if (wide) LoginDimens.logoHeightWide else LoginDimens.logoHeight, showDiag, onHold)

        Spacer(Modifier.height(if (wide) LoginDimens.gapLogoTabsWide else LoginDimens.gapLogoTabs))

        val isQr = state.isQrMode
        // Each tab toggles only when it is not the active mode, so tapping the current tab does
        // nothing; keying on state keeps the isQrMode check current.
        val onQrTabClick = remember(state, onQrModeToggle) { { if (!state.isQrMode) onQrModeToggle() } }
        val onPhoneTabClick = remember(state, onQrModeToggle) { { if (state.isQrMode) onQrModeToggle() } }
        LoginTabs(
            isQrMode = isQr,
            onSelectQr = onQrTabClick,
            onSelectPhone = onPhoneTabClick,
        )

        // Cross-fades between the two panes over 160 ms when isQr changes; in the narrow layout
        // weight(1f) gives the pane the height left under the tabs, which ModePane then uses as
        // its minimum.
        Crossfade(
            targetState = isQr,
            modifier = if (wide) Modifier else Modifier.weight(1f),
            animationSpec = tween(160),
            label = "mode",
        ) { qr ->
            ModePane(wide, qr) {
                // ModePane centres its content vertically only for the QR pane, because center
                // receives qr; the phone form stays top-aligned.
                if (qr) {
                    // The QR pane's gap after the tabs depends on width, while the phone pane
                    // always uses gapTabsField.
                    Spacer(Modifier.height(if (wide) LoginDimens.gapTabsPaneWide else LoginDimens.gapTabsPane))
                    QrPane(
                        loading = state.loading,
                        headline = headline,
                        hint = state.hint,
                        error = state.error,
                        onScanned = onBadge,
                        onReset = onReset,
                    )
                } else {
                    Spacer(Modifier.height(LoginDimens.gapTabsField))
                    PhonePane(
                        phone = state.phone,
                        password = state.password,
                        loading = state.loading,
                        error = state.error,
                        onPhoneChange = onPhoneChange,
                        onPasswordChange = onPasswordChange,
                        onSubmit = onSubmit,
                    )
                }
            }
        }
    }
}

/**
 * Shared band for the two tabs. Narrow layouts fill the available height and scroll;
 * wide layouts wrap their content above a minimum height.
 */
@Composable
private fun ModePane(wide: Boolean, center: Boolean, content: @Composable ColumnScope.() -> Unit) {
    // Controls vertical placement of the pane's content within whatever height the pane gets.
    val arrangement = if (center) Arrangement.Center else Arrangement.Top
    // The wide pane grows with its content but is never shorter than paneMinWide, so switching
    // tabs does not shrink the card below that.
    if (wide) {
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(min = LoginDimens.paneMinWide),
            verticalArrangement = arrangement,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    } else {
        // BoxWithConstraints gives the height the weighted Crossfade left for the pane.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The minimum height is the larger of the visible height and paneMin, so content fills
            // the pane and scrolls only when the pane is smaller than paneMin: with 300dp visible
            // and a 360dp paneMin, the column is 360dp tall and scrolls by 60dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxOf(maxHeight, LoginDimens.paneMin)),
                verticalArrangement = arrangement,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}

/**
 * The logo. Holding it toggles the hidden diagnostics panel, which is measured on a
 * width-only constraint and placed below the image at zero layout height, so it does
 * not grow the logo's bounds.
 */
@Composable
fun LoginLogo(height: Dp, showDiag: Boolean, onHold: () -> Unit) {
    // zIndex(1f) draws this box above its later siblings, such as the tabs, which the zero-height
    // diagnostics panel overlaps.
    Box(
        modifier = Modifier.fillMaxWidth().zIndex(1f),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The wordmark drawable is chosen by PickInk.isDark rather than by reading the system
        // setting here.
        Image(
            painter = painterResource(
                if (PickInk.isDark) R.drawable.denco_wordmark_dark else R.drawable.denco_wordmark,
            ),
            contentDescription = stringResource(R.string.login_logo_description, stringResource(R.string.section_warehouse)),
            modifier = Modifier
                .height(height)
                .aspectRatio(LoginDimens.lockupAspect)
                .pointerInput(
                    Unit,
                    remember(onHold) {
                        PointerInputEventHandler {
                            awaitEachGesture {
                                // Each gesture starts from a fresh first down, so every separate
                                // long press triggers onHold once.
                                val down = awaitFirstDown()
                                // awaitLongPressOrCancellation returns null if the pointer lifts
                                // or the gesture is consumed before the long-press timeout, so
                                // taps and short presses do not toggle.
                                if (awaitLongPressOrCancellation(down.id) != null) onHold()
                            }
                        }
                    },
                ),
            contentScale = ContentScale.Fit,
        )
        // The panel is in composition only while the flag is set, so it is removed entirely when
        // hidden.
        if (showDiag) {
            DiagPanel(
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        Constraints(
                            minWidth = constraints.minWidth,
                            maxWidth = constraints.maxWidth,
                            minHeight = 0,
                            maxHeight = Constraints.Infinity,
                        ),
                    )
                    // Reporting zero height keeps the Box at the logo's size while the panel is
                    // placed at y equal to the logo height in pixels, for example 48dp at density
                    // 2 gives y=96, right under the image, at x=0.
                    layout(placeable.width, 0) { placeable.place(0, height.roundToPx()) }
                },
            )
        }
    }
}
