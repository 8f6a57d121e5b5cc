/*
 * Renders the inspector's current banner as a single ScanOutcomeBanner, followed by any action
 * buttons that fit it. InspectorBannerView reads the banner and the busy flags from
 * InspectorUiState and picks text, tone, icon and live-region mode for each banner variant. Advice
 * banners are handed to AdviceBanner. For every non-null banner, BannerActions then maps the same
 * variant to labelled callbacks for InspectorRefusalActions. The busy indicator is shared by every
 * variant, so progress stays visible whatever message is shown.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner

/**
 * Карта состояния инспектора и действия к ней.
 */
@Composable
internal fun InspectorBannerView(
    state: InspectorUiState,
    onRetry: () -> Unit,
    onManual: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val banner = state.banner
    // Busy is true while a load or a write is pending, and it is passed unchanged to every banner
    // branch below.
    val busy = state.loading || state.busyWrite
    // With no banner, an empty neutral banner is still drawn so the busy indicator can show, and
    // the early return skips the action row entirely.
    if (banner == null) {
        ScanOutcomeBanner(text = null, tone = OutcomeTone.Neutral, busy = busy, modifier = modifier)
        return
    }

    // Unknown and ServerRefused are the only branches that set an assertive live region. Offline
    // shows its formatted stamp when stampMillis is present and a fixed text when it is null.
    when (banner) {
        InspectorBanner.Unknown -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_unknown_title),
            tone = OutcomeTone.Error,
            detail = stringResource(R.string.inspector_unknown_detail),
            icon = Icons.Outlined.ReportProblem,
            liveRegion = LiveRegionMode.Assertive,
            busy = busy,
            modifier = modifier,
        )

        is InspectorBanner.Offline -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_offline_title),
            tone = OutcomeTone.Warn,
            detail = banner.stampMillis?.let { stringResource(R.string.inspector_offline_detail, it.stamp()) }
                ?: stringResource(R.string.inspector_offline_cold),
            icon = Icons.Outlined.CloudOff,
            busy = busy,
            modifier = modifier,
        )

        is InspectorBanner.Narrow -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_narrow_title),
            tone = OutcomeTone.Warn,
            detail = banner.note,
            icon = Icons.Outlined.VisibilityOff,
            busy = busy,
            modifier = modifier,
        )

        is InspectorBanner.Choice -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_choice_title, banner.total),
            tone = OutcomeTone.Neutral,
            icon = Icons.AutoMirrored.Outlined.HelpOutline,
            busy = busy,
            modifier = modifier,
        )

        is InspectorBanner.ServerRefused -> ScanOutcomeBanner(
            text = banner.detail ?: stringResource(R.string.inspector_server_title),
            tone = OutcomeTone.Error,
            detail = if (banner.detail == null) stringResource(R.string.inspector_server_detail) else null,
            icon = Icons.Outlined.ReportProblem,
            liveRegion = LiveRegionMode.Assertive,
            busy = busy,
            modifier = modifier,
        )

        // This branch sets no icon, and because BannerActions sends it to its else branch it gets
        // no actions.
        InspectorBanner.Crpt -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_crpt_banner),
            tone = OutcomeTone.Neutral,
            busy = busy,
            modifier = modifier,
        )

        // Error tone with no actions, since this variant falls into the empty else list in
        // BannerActions.
        InspectorBanner.LocationDisabled -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_location_disabled),
            tone = OutcomeTone.Error,
            icon = Icons.Outlined.ReportProblem,
            busy = busy,
            modifier = modifier,
        )

        // Like LocationDisabled, this is an error with no action buttons.
        InspectorBanner.OrderOnHold -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_order_on_hold),
            tone = OutcomeTone.Error,
            icon = Icons.Outlined.ReportProblem,
            busy = busy,
            modifier = modifier,
        )

        is InspectorBanner.Advice -> AdviceBanner(banner, busy, modifier)

        is InspectorBanner.Written -> ScanOutcomeBanner(
            text = when {
                // Queued is checked before ok, so a queued write shows the queued text even when
                // ok is also true.
                banner.queued -> stringResource(R.string.inspector_written_queued)
                banner.ok -> stringResource(R.string.inspector_written)
                else -> stringResource(R.string.inspector_write_failed)
            },
            tone = when {
                // The tone follows the same precedence as the text, but the icon below depends
                // only on ok. So queued with ok true shows a CheckCircle on a Warn banner.
                banner.queued -> OutcomeTone.Warn
                banner.ok -> OutcomeTone.Ok
                else -> OutcomeTone.Error
            },
            detail = banner.detail,
            icon = if (banner.ok) Icons.Filled.CheckCircle else Icons.Outlined.ReportProblem,
            busy = busy,
            modifier = modifier,
        )
    }

    // Runs after whichever banner was drawn, so the actions always appear below the message.
    BannerActions(banner, onRetry, onManual, onDismiss)
}

@Composable
private fun AdviceBanner(advice: InspectorBanner.Advice, busy: Boolean, modifier: Modifier) {
    // The recommendation is matched against fixed string keys. Any other value renders an empty
    // neutral banner, the same as having no banner.
    when (advice.recommendation) {
        "take_and_relocate" -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_advice_relocate),
            tone = OutcomeTone.Warn,
            detail = advice.placeCode?.let { stringResource(R.string.inspector_advice_relocate_detail, it) },
            icon = Icons.Outlined.ReportProblem,
            busy = busy,
            modifier = modifier,
        )

        "take" -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_advice_take),
            tone = OutcomeTone.Ok,
            icon = Icons.Filled.CheckCircle,
            busy = busy,
            modifier = modifier,
        )

        "not_needed" -> ScanOutcomeBanner(
            text = stringResource(R.string.inspector_advice_not_needed),
            tone = OutcomeTone.Neutral,
            busy = busy,
            modifier = modifier,
        )

        else -> ScanOutcomeBanner(text = null, tone = OutcomeTone.Neutral, busy = busy, modifier = modifier)
    }
}

@Composable
private fun BannerActions(
    banner: InspectorBanner,
    onRetry: () -> Unit,
    onManual: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unknown offers manual entry plus a rescan; the rescan label is wired to onDismiss, not to
    // onRetry.
    val actions = when (banner) {
        InspectorBanner.Unknown -> listOf(
            stringResource(R.string.inspector_action_manual) to onManual,
            stringResource(R.string.inspector_action_rescan) to onDismiss,
        )

        is InspectorBanner.Offline -> listOf(stringResource(R.string.action_retry) to onRetry)

        is InspectorBanner.ServerRefused -> if (banner.callSupervisor) {
            // A refusal that needs a supervisor gets no retry, so the user has no action to take
            // from here.
            emptyList()
        } else {
            listOf(stringResource(R.string.action_retry) to onRetry)
        }

        is InspectorBanner.Choice -> listOf(stringResource(R.string.inspector_action_refine) to onManual)

        else -> emptyList()
    }
    // Receives an empty list for every variant not named above.
    InspectorRefusalActions(actions)
}

/**
 * Formats epoch milliseconds in the device's default locale and time zone as two-digit day and
 * month, then 24-hour hours and minutes, with no year. A new formatter is built on each call.
 */
private fun Long.stamp(): String =
    SimpleDateFormat("dd.MM, HH:mm", Locale.getDefault()).format(Date(this))
