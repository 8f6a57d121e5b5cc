/*
 * Renders the inventory tasks tab. A two-tab segmented switch chooses between system tasks and
 * client tasks, and the content below it changes to match. Segmented keeps no state of its own: it
 * draws whatever index it is given and reports taps through onSelect. TasksTab reads the current
 * tab from InvUi and sends changes back through InvActions.selectTasksTab, so a tap only shows up
 * once the state it reads has been updated. The system side lists task rows whose buttons report
 * the row id, and the client side offers a single button that opens the client flow.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzProgress
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Each item pairs a label with an optional count badge, and icons is read by the same index. A
 * selected value matching no index leaves every tab unhighlighted.
 */
@Composable
private fun Segmented(
    items: List<Pair<String, Int?>>,
    selected: Int,
    onSelect: (Int) -> Unit,
    icons: List<ImageVector> = emptyList(),
) {
    // The palette is read once and shared by the container and every tab.
    val p = rzPalette()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Rz.tabsRadius))
            .background(p.overlay)
            .padding(Rz.tabsPad),
        horizontalArrangement = Arrangement.spacedBy(Rz.tabsPad),
        verticalAlignment = Alignment.Top,
    ) {
        // Every tab gets weight 1f, so the tabs split the width equally. For example, two tabs
        // each get half of what remains after one tabsPad gap.
        items.forEachIndexed { index, (label, count) ->
            val isSel = index == selected
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Rz.tabH)
                    .clip(RoundedCornerShape(Rz.tabRadius))
                    .background(
                        if (isSel) p.base else androidx.compose.ui.graphics.Color.Transparent,
                    )
                    .clickable(role = Role.Tab) { onSelect(index) }
                    .padding(horizontal = Rz.spaceXs),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // drop the per-tab glyph at bigFont (scales with the device setting).
                val icon = icons.getOrNull(index)?.takeUnless { rzDev().bigFont }
                // The icon is null when the icons list is shorter than items or when bigFont is
                // on, and then only the label and badge are drawn.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = if (isSel) p.text else p.t2,
                        modifier = Modifier.size(Rz.iconSm),
                    )
                }
                Text(
                    label,
                    color = if (isSel) p.text else p.t2,
                    style = RzText.tab,
                    textAlign = TextAlign.Center,
                )
                // A null count means no badge. TasksTab passes null for the client tab and for the
                // system tab when tasks is 0, so tasks = 3 shows a "3" pill and tasks = 0 shows
                // nothing.
                if (count != null) {
                    Text(
                        count.toString(),
                        modifier = Modifier
                            .clip(RoundedCornerShape(Rz.radiusFull))
                            .background(p.accSolid)
                            .padding(horizontal = Rz.countPadH, vertical = Rz.countPadV),
                        color = androidx.compose.ui.graphics.Color.White,
                        style = RzText.fcCount,
                    )
                }
            }
        }
    }
}

/**
 * The branch is chosen by ui.tasksTab. Taps change the tab only through a.selectTasksTab, and the
 * task buttons report their row's id to a.onTaskAction.
 */
@Composable
private fun TasksTab(ui: InvUi, a: InvActions) {
    val p = rzPalette()
    // The order of this list matters: index 0 must be System and index 1 Client, because the
    // mapping in the next call assumes exactly that.
    val tabs = listOf(
        stringResource(R.string.inv_tasks_system) to ui.tasks.takeIf { it > 0 },
        stringResource(R.string.inv_tasks_client) to null,
    )
    // Any value other than System is shown as index 1, and onSelect turns 0 back into System and
    // every other index into Client.
    Segmented(tabs, selected = if (ui.tasksTab == InvTasksTab.System) 0 else 1, onSelect = { a.selectTasksTab(if (it == 0) InvTasksTab.System else InvTasksTab.Client) })
    if (ui.tasksTab == InvTasksTab.System) {
        // The summary card always shows the lead row. The people progress bar is added only when
        // ui.compact is true.
        RzCard(Modifier.fillMaxWidth(), p) {
            // People-at-work metric is shown only in the compact layout.
            if (ui.compact) {
                RzProgress(
                    label = stringResource(R.string.inv_tasks_people),
                    value = ui.peopleNow,
                    max = ui.peopleCap,
                    unit = "",
                )
            }
            RzInfoRow(stringResource(R.string.inv_tasks_lead, ui.tasks))
        }
        Text(
            stringResource(R.string.inv_tasks_system_sub),
            color = p.t2,
            style = RzText.hint,
        )
        RzCard(Modifier.fillMaxWidth(), p) {
            // An empty task list shows a single empty-state message with a check icon instead of
            // any rows.
            if (ui.taskRows.isEmpty()) {
                RzEmpty(
                    text = stringResource(R.string.inv_sys_empty),
                    icon = Icons.Outlined.Check,
                )
            } else {
                ui.taskRows.forEach { t ->
                    val tint = taskToneColor(p, t.tone)
                    // height(IntrinsicSize.Min) gives the row a bounded height that matches its
                    // tallest content, which lets the leading bar's fillMaxHeight stretch to the
                    // text column. Without it, the bar would have no definite height to fill. The
                    // end and bottom padding are one space1 larger than the top padding.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .clip(RoundedCornerShape(Rz.taskRadius))
                            .background(p.hover)
                            .border(1.dp, p.inputBorder, RoundedCornerShape(Rz.taskRadius))
                            .padding(start = Rz.taskPadL, top = Rz.taskPadV, end = Rz.taskPadV + Rz.space1, bottom = Rz.taskPadV + Rz.space1),
                        horizontalArrangement = Arrangement.spacedBy(Rz.space2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Priority-colored bar on the row's leading edge.
                        Box(
                            Modifier
                                .width(Rz.taskBarW)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(Rz.taskBarRadius))
                                .background(tint),
                        )
                        // The text column takes all leftover width, so the action button keeps its
                        // natural size at the row's end.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.space1)) {
                            RzText_Custom(
                                text = t.title,
                                style = RzText.brandTitle.copy(fontSize = Rz.taskTitleSp),
                            )
                            InvChip(t.type)
                            // desc may be null. Both null and empty hide the description line, so
                            // no blank Text takes up space.
                            if (!t.desc.isNullOrEmpty()) {
                                Text(t.desc, color = p.t2, style = RzText.taskBody)
                            }
                        }
                        // The button passes only the task id, and the handler decides what the
                        // action does. heightIn keeps the tap target at least Rz.tapMin tall.
                        Button(
                            onClick = { a.onTaskAction(t.id) },
                            modifier = Modifier.heightIn(min = Rz.tapMin),
                            shape = RoundedCornerShape(Rz.pillRadius),
                            contentPadding = PaddingValues(horizontal = Rz.space4, vertical = Rz.taskActVert),
                        ) { Text(t.action) }
                    }
                }
            }
        }
    } else {
        // The client branch has no list. It shows an explanation, an accent button that calls
        // a.openClient directly, and an info note.
        Text(
            stringResource(R.string.inv_tasks_client_sub),
            color = p.t2,
            style = RzText.hint,
        )
        RzButton(
            label = stringResource(R.string.inv_tasks_client_open),
            onClick = a.openClient,
            btnVariant = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
        )
        RzHint(
            text = stringResource(R.string.inv_tasks_client_note),
            icon = Icons.Outlined.Info,
        )
    }
}
