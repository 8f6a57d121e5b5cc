/*
 * Turns the zone's session, lines, link flag and current time into a localized title and subtitle
 * pair. It first classifies them with zoneCardState, then picks string resources for each state,
 * and states that carry counts pass them into the subtitle. Being composable, it must be called
 * during composition.
 */
package store.denco.assembler.feature.zone

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.data.offline.zone.ZoneLine
import store.denco.assembler.data.offline.zone.ZoneSession

/** Заголовок и подзаголовок карточки зоны — по состоянию [zoneCardState]. */
@Composable
fun zoneCardText(
    session: ZoneSession?,
    lines: Map<String, ZoneLine>,
    link: Boolean,
    now: Long,
): Pair<String, String> = when (val st = zoneCardState(session, lines, link, now)) {
    ZoneCardState.NotDownloaded -> stringResource(R.string.zone_name) to stringResource(R.string.zone_sub_not_downloaded)
    ZoneCardState.NoLinkNoList -> stringResource(R.string.zone_name) to stringResource(R.string.zone_sub_nolink)
    ZoneCardState.Empty -> stringResource(R.string.zone_name) to stringResource(R.string.zone_sub_empty)
    // Stale is the only state with its own title.
    ZoneCardState.Stale -> stringResource(R.string.zone_title_stale) to stringResource(R.string.zone_sub_again)
    is ZoneCardState.Decide -> stringResource(R.string.zone_name) to stringResource(R.string.zone_sub_decide, st.n)
    is ZoneCardState.Waiting -> stringResource(R.string.zone_title_downloaded) to stringResource(R.string.zone_sub_waiting, st.n)
    is ZoneCardState.Ready -> {
        val time = clock(st.until)
        // The same formatted time fills either the tomorrow or the today template, chosen by
        // isTomorrow against now, and becomes the last subtitle argument.
        val day = if (isTomorrow(st.until, now)) {
            stringResource(R.string.zone_until_tomorrow, time)
        } else {
            stringResource(R.string.zone_until_today, time)
        }
        stringResource(R.string.zone_title_downloaded) to stringResource(R.string.zone_sub_left, st.left, st.total, day)
    }
}
