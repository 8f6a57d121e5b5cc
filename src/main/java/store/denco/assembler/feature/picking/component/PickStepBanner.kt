/*
 * Turns one pick row plus the current scan context into a single banner state (a tone and one line
 * of text), then draws that state. pickStepBanner runs an ordered chain of checks and returns the
 * view from the first one that matches. noticeTone and noticeLine serve only its failed-scan
 * branch. PickStepBanner holds no state: it renders whatever view it gets, using the tone's
 * container color, ink color and icon, and shows a down arrow only when pointsDown is set.
 */
package store.denco.assembler.feature.picking.component

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.awaitingPlace
import store.denco.assembler.feature.picking.hasProblem
import store.denco.assembler.feature.picking.isClosed
import store.denco.assembler.feature.picking.isDeferred
import store.denco.assembler.feature.picking.stopOrdered
import store.denco.assembler.feature.picking.takenUnits
import store.denco.assembler.feature.picking.ScanNotice
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Attached through testTag on the banner Row, so UI tests can find the banner by this string.
 */
const val PICK_STEP_BANNER_TAG: String = "pick_step_banner"

/**
 * Used only as a minimum height: the Row grows taller when the text wraps to two or three lines.
 */
private val BANNER_HEIGHT: Dp = Dimens.targetSecondary

private val BANNER_ICON: Dp = PrimitiveTokens.spacing5

/**
 * Состояние шага одной строкой для баннера.
 *
 * Порядок проверок задаёт приоритет: уведомление сканера, принятый код ЧЗ,
 * отложенная и проблемная строка, ожидание скана или места, закрытая строка,
 * затем подсказки по месту хранения.
 */
fun pickStepBanner(
    context: Context,
    row: MobilePickRowDto,
    picked: Int = 0,
    lastPlace: String? = null,
    pendingScan: Boolean = false,
    notice: ScanNotice? = null,
    unconfirmed: Int = 0,
    shortfallHint: Boolean = false,
): PickStepView {
    // Target count for the row, used as the denominator in the progress, shortfall and deficit
    // texts; the deficit branch also requires it to be above zero.
    val stock = row.stopOrdered()
    // May be null, and then the deficit branch is skipped.
    val available = row.qtyOnHand
    // Only values above 1 pick a plural message; the same value is passed both as the plural
    // quantity and as the format argument.
    val cells = row.containersInPlace
    // A null value means there is no code; the box code is checked before the pallet code once
    // fewer than two containers are in place.
    val boxCode = row.containerCode()
    val palletCode = row.palletCode()

    // 1. Неуспешный скан: тон и текст уведомления.
    if (notice != null && notice.kind != ScanNotice.Kind.Ok) {
        // Only Repeat and Error reach this line, mapping to Attention and Error tones, because Ok
        // is excluded by the condition above.
        return PickStepView(tone = noticeTone(notice.kind), text = noticeLine(context, notice))
    }

    // 2. Код ЧЗ принят: прогресс или исход строки плюс отметка о записи кода.
    if (notice != null && notice.kind == ScanNotice.Kind.Ok && notice.crpt) {
        // A closed row shows its outcome instead of a count; otherwise, with picked 3 and stock 5,
        // the progress string gets 3 and 5 and then " · " plus the recorded mark.
        val soFar = if (row.isClosed()) {
            outcomeText(row, pendingScan, context)
        } else {
            context.getString(R.string.cz_scan_progress, picked, stock)
        }
        return PickStepView(
            tone = CanonStatusTone.Success,
            text = soFar + " · " + context.getString(R.string.pick_crpt_recorded),
        )
    }
    // The first true condition wins, so a row that is both deferred and problematic shows only the
    // Idle deferred text.
    return when {
        row.isDeferred() ->
            PickStepView(
                tone = CanonStatusTone.Idle,
                text = context.getString(R.string.pick_step_deferred),
            )
        row.hasProblem() ->
            PickStepView(
                tone = CanonStatusTone.Error,
                text = outcomeText(row, pendingScan, context),
            )
        // Ждём скан или место: показываем текст исхода.
        pendingScan || row.awaitingPlace() ->
            PickStepView(
                tone = CanonStatusTone.Attention,
                text = outcomeText(row, pendingScan, context),
            )
        // Reached only when the row is not deferred, has no problem, and is waiting neither for a
        // scan nor for a place.
        row.isClosed() -> PickStepView(
            tone = CanonStatusTone.Success,
            text = outcomeText(row, pendingScan, context),
        )
        // Подсказка о недоборе: единственная ветка со стрелкой вниз.
        shortfallHint -> {
            // Uses takenUnits() from the row rather than the picked argument, and is the only view
            // that sets pointsDown to true.
            PickStepView(
                tone = CanonStatusTone.Attention,
                text = context.getString(
                    R.string.pick_step_shortfall_hint,
                    row.takenUnits(),
                    stock,
                ),
                pointsDown = true,
            )
        }
        // Shown only for a partial pick: with stock 4, picked 2 shows progress, while picked 0 or
        // 4 falls through to the checks below.
        1 <= picked && picked < stock -> PickStepView(
            tone = CanonStatusTone.Success,
            text = context.getString(R.string.cz_scan_progress, picked, stock),
        )
        // На месте меньше, чем нужно взять.
        available != null && stock > 0 && available < stock -> PickStepView(
            tone = CanonStatusTone.Attention,
            text = context.getString(R.string.pick_step_deficit, available, stock),
        )
        // Буфер: последнее место, если оно известно.
        row.isBuffer && lastPlace != null -> PickStepView(
            tone = CanonStatusTone.Idle,
            text = context.getString(R.string.pick_ui_buffer_last_place, lastPlace),
        )
        // Buffer row with no known last place gets a generic buffer note.
        row.isBuffer -> PickStepView(
            tone = CanonStatusTone.Idle,
            text = context.getString(R.string.pick_ui_buffer_note),
        )
        // Несколько контейнеров в месте: с паллетой - про коробки, иначе - про единицы.
        cells > 1 && palletCode != null -> PickStepView(
            tone = CanonStatusTone.Attention,
            text = context.resources.getQuantityString(
                R.plurals.pick_step_boxes_need_this,
                cells,
                cells,
            ),
        )
        // More than one container and no pallet code; for example, cells 3 selects the plural form
        // for 3 and prints 3.
        cells > 1 -> PickStepView(
            tone = CanonStatusTone.Attention,
            text = context.resources.getQuantityString(
                R.plurals.pick_step_units_need_this,
                cells,
                cells,
            ),
        )
        // Reached only when cells is 0 or 1, so a single box or pallet gets a fixed line with no
        // count.
        boxCode != null -> PickStepView(
            tone = CanonStatusTone.Idle,
            text = context.getString(R.string.pick_step_one_container),
        )
        // Pallet without a box code, with at most one container in place.
        palletCode != null -> PickStepView(
            tone = CanonStatusTone.Idle,
            text = context.getString(R.string.pick_step_pallet_in_cell),
        )
        // Есть неподтверждённые отправки.
        unconfirmed > 0 -> PickStepView(
            tone = CanonStatusTone.Attention,
            text = context.getString(R.string.pick_state_net_queue, unconfirmed),
        )
        // Россыпь.
        else -> PickStepView(
            tone = CanonStatusTone.Idle,
            text = context.getString(R.string.pick_step_loose),
        )
    }
}

/**
 * The when covers all three kinds, so adding a Kind makes this fail to compile until it is mapped.
 */
private fun noticeTone(kind: ScanNotice.Kind): CanonStatusTone = when (kind) {
    ScanNotice.Kind.Ok -> CanonStatusTone.Success
    ScanNotice.Kind.Repeat -> CanonStatusTone.Attention
    ScanNotice.Kind.Error -> CanonStatusTone.Error
}

/** Заголовок уведомления и, если есть, пояснение через точку. */
private fun noticeLine(context: Context, notice: ScanNotice): String {
    // If the notice's place has a title resource, it is formatted with place.args; otherwise the
    // plain notice.text is used.
    val head = notice.place?.title?.let { context.getString(it, *notice.place.args.toTypedArray()) }
        ?: notice.text
    // The detail follows the same rule: a resource formatted with detailArgs when present, else
    // notice.detail.
    val tail = notice.place?.detail
        ?.let { context.getString(it, *notice.place.detailArgs.toTypedArray()) }
        ?: notice.detail
    // A null or blank tail gives the head alone; a head "A" with tail "B" gives "A · B".
    return if (tail.isNullOrBlank()) head else "$head · $tail"
}

@Suppress("CognitiveComplexMethod")
@Composable
fun PickStepBanner(view: PickStepView, modifier: Modifier = Modifier) {
    // При крупном системном шрифте текст баннера набирается меньшим кеглем.
    val density = LocalDensity.current
    // The threshold is inclusive: a font scale of exactly 1.3 already switches the text to
    // bodySmall.
    val largeFont = density.fontScale >= 1.3f
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = BANNER_HEIGHT)
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(view.tone.container)
            .padding(start = Dimens.spaceSm, top = Dimens.spaceXs, end = Dimens.spaceXs, bottom = Dimens.spaceXs)
            .testTag(PICK_STEP_BANNER_TAG),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only: the icon has no content description and takes its image and tint from
        // the tone.
        Icon(
            imageVector = view.tone.icon,
            contentDescription = null,
            modifier = Modifier.size(BANNER_ICON),
            tint = view.tone.ink,
        )
        // weight with fill=false lets the text take only the width it needs, so the trailing arrow
        // sits right after the text; text beyond three lines is clipped, with no ellipsis.
        Text(
            text = view.text,
            modifier = Modifier.weight(1f, fill = false),
            color = view.tone.ink,
            overflow = TextOverflow.Clip,
            maxLines = 3,
            style = if (largeFont) {
                MaterialTheme.typography.bodySmall
            } else {
                MaterialTheme.typography.bodyMedium
            },
        )
        // pointsDown is false by default in PickStepView, so the arrow appears only for views
        // built with it set to true.
        if (view.pointsDown) {
            Icon(
                imageVector = Icons.Outlined.ArrowDownward,
                contentDescription = null,// текст рядом несёт смысл
                modifier = Modifier.size(Dimens.iconSmall),
                tint = view.tone.ink,
            )
        }
    }
}
