/*
 * Renders the return grading panel as three decision buttons inside an RzPanel, each sending a
 * fixed grade key to actions.grade. GradePanel looks up each price by key in ui.price?.grades,
 * formats it through money, and disables all three buttons while ui.busy is true. DecisionButton
 * turns a DecisionKind into a background brush, an ink colour and a border colour. It then lays
 * out the label, an optional hint, and either a price text or a neutral placeholder strip.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzDanger
import store.denco.assembler.ui.theme.rzPalette

/**
 * Кнопки решения по возврату — все вместе внутри панели [RzPanel]:
 * `good` — ok, `good_package` — warn, `defect` — bad.
 */
// Прозрачность недоступной кнопки (при busy).
private const val DISABLED = .45f

// Прозрачность цвета подсказки под подписью.
private const val HINT_INK = .8f

// Насколько светлее верх ok-градиента.
private const val OK_LIGHTEN = .16f

/**
 * Height is only a minimum, so a long label or hint can make the button taller. When priceStrip is
 * true the price argument is ignored, and a null price shows as empty text.
 */
@Composable
fun DecisionButton(
    label: String,
    price: String?,
    kind: DecisionKind,
    height: Dp,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    hint: String? = null,
    priceStrip: Boolean = false,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(RzReturns.decisionRadius)
    val bad = rzDanger()

    // Every kind produces a Brush, so background(bg) always takes one type. Warm and Bad use two
    // identical stops, which gives a flat fill. Bad is transparent, so only its border and ink
    // show the danger colour.
    val (bg, fg, border) = when (kind) {
        // lerp with OK_LIGHTEN of .16 moves the top stop 16% of the way from okSolid toward white,
        // giving a slight vertical sheen.
        DecisionKind.Ok -> Triple(
            // мягкий градиент от осветлённого ok-solid к ok-solid.
            Brush.verticalGradient(
                listOf(lerp(p.okSolid, Color.White, OK_LIGHTEN), p.okSolid),
            ),
            p.okInk,
            Color.Transparent,
        )
        DecisionKind.Warm -> Triple(
            // плашка warn-bg с рамкой warn-solid.
            Brush.verticalGradient(listOf(p.warnBg, p.warnBg)),
            p.warn,
            p.warnSolid,
        )
        DecisionKind.Bad -> Triple(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent)),
            bad,
            bad,
        )
    }

    // Modifier order matters here. alpha dims the whole row, background included, to .45 when
    // disabled. clip comes before background and clickable, so the fill and the ripple follow the
    // rounded corners. padding comes last, so the whole padded area stays clickable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = height)
            .alpha(if (enabled) 1f else DISABLED)
            .clip(shape)
            .background(bg)
            .border(Rz.hairline, border, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(
                horizontal = Rz.spaceMd,
                vertical = Rz.btnPadV,
            ),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label column all the remaining width, which pushes the price or
        // strip to the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                label,
                color = fg,
                style = RzText.btn,
            )
            if (hint != null) {
                // copy sets the ink alpha to .8 outright rather than multiplying it, so the hint
                // stays slightly lighter than the label.
                Text(
                    hint,
                    color = fg.copy(alpha = HINT_INK),
                    style = RzText.cab,
                )
            }
        }
        // GradePanel never passes priceStrip, so its buttons always take the price text branch.
        if (priceStrip) {
            // нейтральная полоска вместо цены.
            Box(
                modifier = Modifier
                    .width(RzReturns.priceStrip)
                    .height(RzReturns.skLine)
                    .clip(RoundedCornerShape(Rz.chipRadius))
                    .background(p.overlay),
            )
        } else {
            Text(
                price.orEmpty(),
                color = fg,
                style = RzText.monoLineBold,
            )
        }
    }
}

@Composable
internal fun GradePanel(ui: ReturnsUi, actions: ReturnsActions) {
    // A missing price object gives an empty map, so every grade lookup returns null and each
    // button shows no price.
    val grades = ui.price?.grades.orEmpty()
    val busy = ui.busy

    // Button order is good, then good_package, then defect. Only the first button uses the taller
    // gradeGood height.
    RzPanel(RzReturns.panelTall) {
        // Главное решение — выше остальных кнопок.
        DecisionButton(
            label = stringResource(R.string.ret_grade_good),
            price = money(grades["good"]),
            kind = DecisionKind.Ok,
            height = RzReturns.gradeGood,
            enabled = !busy,
            onClick = { actions.grade("good") },
            hint = stringResource(R.string.ret_grade_good_hint),
        )

        // Остальные — одинаковой высоты gradeCell.
        DecisionButton(
            label = stringResource(R.string.ret_grade_good_package),
            price = money(grades["good_package"])?.let {
                // The from template is applied only when money returns a value, so a missing price
                // stays null instead of producing the template with no amount.
                stringResource(R.string.ret_price_from, it)
            },
            kind = DecisionKind.Warm,
            height = RzReturns.gradeCell,
            enabled = !busy,
            onClick = { actions.grade("good_package") },
        )

        // The defect button gets a hint but no from prefix, unlike good_package.
        DecisionButton(
            label = stringResource(R.string.ret_grade_defect),
            price = money(grades["defect"]),
            kind = DecisionKind.Bad,
            height = RzReturns.gradeCell,
            enabled = !busy,
            onClick = { actions.grade("defect") },
            hint = stringResource(R.string.ret_grade_defect_hint),
        )
    }
}
