package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzHint
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzDanger
import store.denco.assembler.ui.theme.rzPalette

/** Общие компоненты раздела приёмки возвратов: тон и плашка вердикта,
 * [gradeVerdict], превью наклейки и уведомления очереди и офлайна.
 */

private const val BAR_MIN = 1     // минимальная ширина штриха и зазора, в единицах density
private const val BAR_BITS = 24   // по стольким битам хеша кода идёт цикл сдвигов
private const val BAR_MUL = 31    // множитель полиномиального хеша кода
private const val BAR_MASK = 3    // маска добавки к ширине штриха (0..3)
private const val BAR_GAP = 1     // маска добавки к ширине зазора (0..1)
private const val PILL_BG = 0.16f // альфа заливки плашки для тона Bad

private const val NOTE_INK = 0.6f // альфа текста заметки на наклейке

@Composable
internal fun ReturnsMpLogo(marketplace: String?, size: Dp = RzReturns.mpLogo) =
  MarketplaceLogo(marketplace, size)

/** Тон вердикта — по нему выбираются цвета плашки. */
enum class VerdictTone { Ok, Work, Bad }

/** Плашка вердикта: текст и заливка в цветах тона. */
@Composable
internal fun VerdictPill(text: String, tone: VerdictTone, modifier: Modifier = Modifier) {
  val palette = rzPalette()
  val fg = when (tone) {
    VerdictTone.Ok -> palette.ok
    VerdictTone.Work -> palette.warn
    VerdictTone.Bad -> rzDanger()
  }
  val bg = when (tone) {
    VerdictTone.Ok -> palette.okBg
    VerdictTone.Work -> palette.warnBg
    // Unlike Ok and Work, the Bad fill is not a palette background; it is the danger colour at
    // PILL_BG alpha.
    VerdictTone.Bad -> rzDanger().copy(alpha = PILL_BG)
  }
  Text(
    text = text,
    color = fg,
    style = RzText.pill,
    modifier = modifier
      .clip(RoundedCornerShape(Rz.radiusFull))
      .background(bg)
      .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
  )
}

/** Вердикт по грейду карточки: подпись и тон. Любой грейд, кроме «good» и «good_package», — дефект. */
@Composable
internal fun gradeVerdict(card: ReturnCardDto): Pair<String, VerdictTone> = when (card.grade) {
  "good" -> stringResource(R.string.ret_pc_grade_good) to VerdictTone.Ok
  "good_package" -> stringResource(R.string.ret_pc_grade_work) to VerdictTone.Work
  else -> stringResource(R.string.ret_pc_defect_tag) to VerdictTone.Bad
}

/** Превью наклейки: псевдо-штрихкод из хеша кода, сам код, подпись и необязательная заметка.
 * Плашка белая, текст и штрихи чёрные.
 */
@Composable
internal fun StickerPreview(code: String?, caption: String, note: String?) =
  Row(
    modifier = Modifier
      .fillMaxWidth(1f)
      .clip(RoundedCornerShape(Rz.noticeRadius))
      .background(Color.White)
      .padding(Rz.noticePad),
    horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Штрихи строятся по хешу кода; без кода — по «RT».
    Canvas(modifier = Modifier.width(RzReturns.stickerBarsW).height(RzReturns.stickerBars)) {
      var h = 1
      // Int overflow wraps silently, so long codes still give a stable hash. For "A", h = 1*31 +
      // 65 = 96. An empty code is not null, so it keeps h = 1 and draws a first bar of width 2,
      // then width 1 throughout.
      for (m in code ?: "RT") h = h * BAR_MUL + m.code
      // Ширина штриха или зазора: BAR_MIN плюс биты хеша под маской после сдвига.
      fun runLen(shift: Int, mask: Int) = BAR_MIN + ((h ushr (shift % BAR_BITS)) and mask)
      var x = 0f
      var i = 0
      // Each pass advances x by at least two density units (a bar plus a gap), so the loop always
      // ends; bars are 1..4 units wide and gaps 1..2.
      while (x < size.width) {
        val w = runLen(i, BAR_MASK) * density
        // The last bar is cut to the remaining width so it never draws past the canvas edge.
        drawRect(Color.Black, Offset(x, 0f), Size(minOf(w, size.width - x), size.height))
        // The gap reads bits three positions past the bar's bits, so a bar and its gap do not take
        // the same bits.
        x += w + runLen(i + 3, BAR_GAP) * density
        i++
      }
    }
    // weight(1f) gives the text whatever width the fixed-width bars leave.
    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
      Text(
        text = code ?: stringResource(R.string.ret_sticker_preview_code),
        color = Color.Black,
        style = RzText.monoLineBold,
      )
      Text(text = caption, color = Color.Black, style = RzText.cab)
      if (note != null) {
        Text(text = note, color = Color.Black.copy(alpha = NOTE_INK), style = RzText.cab)
      }
    }
  }

/** Уведомление о числе ожидающих в очереди. */
@Composable
internal fun QueueNotice(count: Int) {
  RzNotice(
    title = stringResource(R.string.ret_q_wait_title, count),
    icon = Icons.Outlined.Schedule,
    warn = false,
  ) {}
}

/** Уведомление об отсутствии сети с пояснительным текстом. */
@Composable
internal fun OfflineNotice(title: String, body: String) {
  RzNotice(title, Icons.Outlined.WifiOff, warn = true) {
    Text(
      text = body,
      color = rzPalette().text,
      style = RzText.why,
    )
  }
}

/** Подсказка, пока скан ждёт загрузки корзин. */
@Composable
internal fun ScanCallout(visible: Boolean) {
  if (visible) RzHint(stringResource(R.string.ret_loading), Icons.Outlined.QrCodeScanner)
}
