/*
 * Compose screens for the stocktake flow: a search screen, and a finish screen that shows either a
 * confirmation view or a completion summary. The screens only read StUi and pass taps to StActions
 * callbacks. They share one layout: a StBar on top, a weighted scrolling column for content, and
 * an RzPanel of buttons at the bottom. Because the middle column takes the leftover height, the
 * buttons stay pinned while the content scrolls. The confirmation view turns every route cell
 * whose state is not "closed" into a chip, up to CODES_SHOWN, and then adds a chip counting the
 * rest.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.ScanIllustration
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.St
import store.denco.assembler.ui.theme.rzPalette

/**
 * Экраны инвентаризации:
 * 1 Поиск (шаг + иллюстрация сканирования);
 * 2 Завершение (плашка-предупреждение + якоря незакрытых адресов + кнопки);
 * 3 Готово (плашка итога + эмфазис цифр + куда дальше).
 */

/** Сколько кодов показано якорями на экране завершения. */
private const val CODES_SHOWN = 6

// ————————————————————————————————————————————————————————————————————————————
// Поиск
// ————————————————————————————————————————————————————————————————————————————

@Composable
fun FindScreen(a: StActions) {
  val pal = rzPalette()
  Column(Modifier.fillMaxSize()) {
    StBar(stringResource(R.string.cst_find_title), a)
    // weight(1f) gives this column the height left between the bar and the panel, and
    // verticalScroll lets taller content scroll inside it. The spacing is spaceXs plus half of
    // spaceXxs.
    Column(
      Modifier.weight(1f).verticalScroll(rememberScrollState())
        .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
      verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
    ) {
      // The step number is passed as text, so "1" is shown literally. The done screen passes null
      // here.
      StepCard("1", stringResource(R.string.cst_find_step_title), stringResource(R.string.cst_find_step_body))
      RzCard(Modifier.fillMaxWidth(), radius = Rz.pcRadius) {
        Column(
          Modifier.padding(Rz.spaceMd),
          verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
          ScanIllustration(shelf = true)
          Text(stringResource(R.string.cst_find_big), color = pal.text, style = RzText.illTitle)
          Text(stringResource(R.string.cst_find_body), color = pal.t2, style = RzText.illBody)
        }
      }
    }
    RzPanel {
      SecondaryButton(
        stringResource(R.string.cst_find_back),
        RzBtn.Neutral, a.back, Modifier.fillMaxWidth(),
      )
    }
  }
}

// ————————————————————————————————————————————————————————————————————————————
// Завершение
// ————————————————————————————————————————————————————————————————————————————

@Composable
fun FinishScreen(done: Boolean, ui: StUi, a: StActions) {
  // The caller decides which variant is shown. This function only forwards ui and a to it.
  if (done) FinishDone(ui, a) else FinishAsk(ui, a)
}

@Composable
private fun FinishAsk(ui: StUi, actions: StActions) {
  val pal = rzPalette()
  val route = ui.route
  // Any state other than "closed" counts as open, including unexpected values. With no route, the
  // list is empty, so the counts below show 0.
  val open = route?.cells?.filter { it.state != "closed" } ?: emptyList()
  Column(Modifier.fillMaxSize()) {
    StBar(stringResource(R.string.cst_finish_walk), actions)
    Column(
      Modifier.weight(1f).verticalScroll(rememberScrollState())
        .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
      verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
    ) {
      // open.size selects the plural form and is also the first format argument. The route total
      // is the second argument, and it falls back to 0 when there is no route.
      RzNotice(
        pluralStringResource(R.plurals.cst_fin_not_closed, open.size, open.size, route?.total ?: 0),
        Icons.Outlined.WarningAmber,
        true,
      ) {
        Text(stringResource(R.string.cst_fin_ask_body, open.size), color = pal.t2, style = RzText.illBody)
      }
      // Якоря незакрытого.
      FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
      ) {
        // With 9 open cells, this shows the first 6 location codes in list order. The check below
        // then adds a chip for the remaining 3.
        open.take(CODES_SHOWN).forEach { c ->
          CodeChip(c.locationCode, pal.text, pal.overlay)
        }
        if (open.size > CODES_SHOWN) {
          // mono = false switches the overflow counter to the tab style, so it looks different
          // from the code chips. It also uses the dimmer t3 colour.
          CodeChip(stringResource(R.string.cst_fin_more, open.size - CODES_SHOWN), pal.t3, pal.overlay, mono = false)
        }
      }
    }
    RzPanel {
      // Основная кнопка — вернуться к обходу.
      MainButton(stringResource(R.string.cst_fin_back), RzBtn.Accent, actions.back)
      // Вторичная — завершить всё равно; недоступна, пока идёт завершение.
      SecondaryButton(
        stringResource(R.string.cst_fin_anyway),
        RzBtn.Warm, actions.finish, Modifier.fillMaxWidth(), enabled = !ui.finishing,
      )
    }
  }
}

/**
 * The modifier order matters here. Clipping comes before background, so the fill has rounded
 * corners. Padding comes after background, so the coloured area includes the inner space.
 */
@Composable
private fun CodeChip(text: String, ink: Color, bg: Color, mono: Boolean = true) {
  Text(
    text,
    modifier = Modifier
      .clip(RoundedCornerShape(Rz.btnSmRadius))
      .background(bg)
      .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
    color = ink,
    style = if (mono) RzText.cd else RzText.tab,
  )
}

@Composable
private fun FinishDone(ui: StUi, actions: StActions) {
  val pal = rzPalette()
  val route = ui.route
  val pad = rzDev().pad
  Column(Modifier.fillMaxSize()) {
    // The bar shows the card number of the route and falls back to an empty title when the route
    // or card is null.
    StBar(route?.card?.number ?: "", actions)
    Column(
      Modifier.weight(1f).verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
      // Плашка готовности: градиент, галочка, заголовок и итог.
      val plateB = if (pal.dark) St.finPlateBDark else St.finPlateBLight
      // The plate gradient always starts at finPlateA. Its second colour depends on whether the
      // palette is dark.
      Column(
        Modifier.fillMaxWidth()
          .background(Brush.linearGradient(listOf(St.finPlateA, plateB)))
          .padding(horizontal = pad, vertical = St.finPadV),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
      ) {
        // This is a round badge: radiusFull clipping makes the finCheck-sized box a circle, and a
        // white check glyph is centred inside it.
        Box(
          Modifier.size(St.finCheck).clip(RoundedCornerShape(Rz.radiusFull))
            .background(St.finCheckBg),
          contentAlignment = Alignment.Center,
        ) {
          Icon(
            Icons.Filled.Check, null, Modifier.size(St.finCheckGlyph),
            tint = Color.White,
          )
        }
        Text(
          stringResource(R.string.cst_fin_done_title),
          color = Color.White,
          style = RzText.illTitle.copy(fontSize = St.finTitle, lineHeight = St.finTitle),
        )
        // Missing route fields become 0. With no route, closed equals total, so the all-closed
        // wording is used with 0.
        val total = route?.total ?: 0
        val closed = route?.closed ?: 0
        val units = nf(route?.unitsCounted ?: 0)
        // Take total 12 as an example. If closed is 12 or more, the all-closed plural is shown for
        // 12. If closed is 9, the part-closed string is shown with 9 and 12.
        val parts = if (closed >= total) pluralStringResource(R.plurals.cst_fin_all_closed, total, total)
          else stringResource(R.string.cst_fin_part_closed, closed, total)
        // units is formatted once and used twice: as a body argument and as an emphasis argument
        // below. This means both places receive the same string.
        val body = stringResource(R.string.cst_fin_done_body, units, nf(ui.czCodes), parts)
        Text(
          emph(
            body,
            // Выделяются количество единиц и кодов.
            units,
            nf(ui.czCodes),
          ),
          color = St.finBody, style = RzText.illBody.copy(fontSize = St.finBodySp),
        )
      }
      // Отложенные и ненайденные.
      RzCard(Modifier.fillMaxWidth().padding(horizontal = pad)) {
        Column(Modifier.padding(Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
          // Only the deferred count comes from state. The label and the format string are fixed
          // resources.
          Line(stringResource(R.string.cst_fin_deferred), stringResource(R.string.cst_fin_deferred_val, ui.deferred))
          // The not-found row uses a label from the receiving resources. Its value string takes no
          // arguments, so this row shows no count.
          Line(stringResource(R.string.rcv_refusal_not_found), stringResource(R.string.cst_fin_missing_val))
        }
      }
      // A null step number is passed here, unlike the "1" on the search screen. The horizontal
      // padding lines the card up with the RzCard above.
      StepCard(null, stringResource(R.string.cst_fin_next_title), stringResource(R.string.cst_fin_next_body), Modifier.padding(horizontal = pad))
    }
    RzPanel {
      // This is the only action on the done screen. It calls the same back callback that the
      // confirmation view uses to return to the walk.
      MainButton(stringResource(R.string.cst_to_list), RzBtn.Accent, actions.back)
    }
  }
}

/**
 * This draws a key–value row, with the muted key on the left and the value on the right. Top
 * alignment keeps the key level with the first line of a value that wraps.
 */
@Composable
private fun Line(k: String, v: String) {
  val pal = rzPalette()
  Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
    Text(k, color = pal.t2, style = RzText.hint)
    Text(v, color = pal.text, style = RzText.nmCard)
  }
}
