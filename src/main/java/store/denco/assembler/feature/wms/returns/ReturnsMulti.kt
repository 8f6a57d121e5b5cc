/*
 * Draws a card for a return request that holds several sibling items: a title, a done counter, a
 * photo tile per sibling and a progress bar with one segment per sibling. The extension functions
 * decide whether a sibling is settled, whether a card counts as multi-item, and which 1-based
 * position is current. MultiPlate works out the current position n, the total and the done count
 * once. It then applies one rule (not allDone, and index + 1 == n) to both the tile ring and the
 * accent segment, so the two always mark the same item. Every enabled tile calls the same onOpen
 * callback, which gets no index.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import store.denco.assembler.R
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnSiblingDto
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Завершён ли сибс: его статус входит в [RETURN_SETTLED]. */
fun ReturnSiblingDto.done(): Boolean = status in RETURN_SETTLED

/** Многотоварная заявка: >= 2 сибса. */
fun ReturnCardDto.multi(): Boolean = siblings.size >= 2

/**
 * Нумерация «N из M». Основной путь — по [ReturnCardDto.skuCode];
 * safety‑net — по первому несделанному (если SKU вдруг нет среди сибсов).
 */
fun ReturnCardDto.itemNo(): Int {
  // indexOfFirst returns -1 when nothing matches, and takeIf turns that into null so the fallback
  // below runs.
  var idx = siblings.indexOfFirst { it.skuCode == skuCode }.takeIf { it >= 0 }
  // coerceAtLeast(0) maps "none unsettled" (or an empty list) to position 1. For example, siblings
  // [done, open, open] with an unmatched skuCode give idx 1, so the result is 2.
  if (idx == null) idx = siblings.indexOfFirst { !it.done() }.coerceAtLeast(0)
  return idx + 1
}

/**
 * Карточка многотоварной заявки: заголовок с номером текущей позиции из M + счётчик готовых,
 * фотоплитки всех M сибсов (текущая — кольцом, сделанная — галкой) и полоска из M сегментов.
 */
@Composable
fun MultiPlate(card: ReturnCardDto, allDone: Boolean, onOpen: () -> Unit, modifier: Modifier = Modifier) {
  val p = rzPalette()
  val sib = card.siblings
  val total = sib.size
  // n is 1-based, which is why the loops below compare it with i + 1.
  val n = card.itemNo()
  // This counts settled siblings directly, while the title, border and highlight follow the
  // caller's allDone flag, so the two can disagree.
  val done = sib.count { it.done() }
  RzCard(modifier.fillMaxWidth(), p,
    RzReturns.multiRadius,
    if (allDone) p.okSolid else p.line) {
    Column(
      Modifier.padding(horizontal = Rz.noticePad, vertical = Rz.spaceXs),
      verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Bottom) {
        // When allDone, total serves as both the plural quantity and the format argument;
        // otherwise the title reads as position n out of total.
        Text(
          if (allDone) pluralStringResource(R.plurals.ret_multi_done, total, total)
          else stringResource(R.string.ret_multi_title, n, total),
          Modifier.weight(1f, fill = false), color = p.text, style = RzText.sheetTitle,
        )
        Text(stringResource(R.string.ret_multi_progress, done, total), Modifier.padding(start = Rz.spaceXs),
          color = p.t2, style = RzText.why)
      }
      // Фотоплитки сибсов; тап по несделанной нетекущей плитке вызывает [onOpen].
      Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
      ) {
        // Once allDone is true, no tile is current, so no ring is drawn.
        sib.forEachIndexed { i, s ->
          Tile(s, current = !allDone && (i + 1) == n, onOpen = onOpen)
        }
      }
      // прогресс‑полоска M сегментов
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(RzReturns.multiSegGap),
        verticalAlignment = Alignment.Top,
      ) {
        sib.forEachIndexed { i, s ->
          val seg = when {
            // The done check comes first, so a settled sibling at position n shows the ok colour
            // and not the accent. With 3 siblings, the first done and n = 2, the segments are ok,
            // accent, spot.
            s.done()          -> p.okSolid
            !allDone && (i + 1) == n -> p.accSolid
            else              -> p.spot
          }
          Box(
            Modifier.weight(1f).height(RzReturns.multiSeg)
              .clip(RoundedCornerShape(Rz.chipRadius)).background(seg),
          )
        }
      }
    }
  }
}

/**
 * Renders one sibling's photo with a status badge and adds a ring and tinted background when it is
 * current.
 */
@Composable
private fun Tile(s: ReturnSiblingDto, current: Boolean, onOpen: () -> Unit) {
  val p = rzPalette()
  val shape = RoundedCornerShape(RzReturns.multiTileRadius)
  // Only tiles that are neither settled nor current stay clickable.
  val locked = s.done() || current   // сделанная/текущая плитка не интерактивна
  Box(
    Modifier.size(RzReturns.multiTile)
      .clip(shape)
      .background(if (current) p.accBg else Color.Transparent)
      .then(if (current) Modifier.border(RzReturns.multiRing, p.acc, shape) else Modifier)
      .clickable(enabled = !locked, role = Role.Button, onClick = onOpen),
    contentAlignment = Alignment.Center,
  ) {
    // The photo is drawn first, so the badge box aligned to BottomEnd sits on top of its corner.
    RzPhoto(s.photo, RzReturns.multiTile, RzReturns.multiTilePhotoRadius)
    Box(
      Modifier.align(Alignment.BottomEnd).size(RzReturns.multiBadge)
        .clip(RoundedCornerShape(Rz.radiusFull))
        .background(if (s.done()) p.okSolid else p.spot),
      contentAlignment = Alignment.Center,
    ) {
      // Passing null as the content description leaves the icon without a spoken label, so the
      // badge's state is shown only visually.
      Icon(
        if (s.done()) Icons.Outlined.Check else Icons.Outlined.AccessTime,
        null, Modifier.size(RzReturns.multiBadgeIcon),
        tint = if (s.done()) p.okInk else p.text,
      )
    }
  }
}
