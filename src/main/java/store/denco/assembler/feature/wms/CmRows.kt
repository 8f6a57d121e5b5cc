/*
 * Renders the rows and small labels of warehouse lists: handling units (pallets and boxes), single
 * items, queue entries, addresses holding loose goods, plus pills, notes and hints. The three
 * clickable rows (CmHuRowView, CmQueueRowView, CmLooseRowView) share one layout: a kind tile on
 * the left, a weighted text column, and a chevron centered on the right, all padded by rowPad with
 * the same minimum height. Each row's text comes straight from its model, and cmWhat supplies the
 * "what's inside" line for boxes. The composables keep no state, and only CmItemRowView reads the
 * ambient font scale to decide where the box count goes.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Number of leading characters CmInitials takes from each article part; for example "ABCDEFG-XY"
 * gives "ABCD" over "XY".
 */
private const val INI = 4

/** Масштаб системного шрифта, с которого число коробов переносится под артикул. */
private const val LARGE_FS = 1.25f

/** Размер знака «×» относительно количества. */
private const val TIMES_EM = 0.72f

/**
 * Shared by the three clickable rows so their insets match; the rows apply it after clickable, so
 * the padding is inside the touch area.
 */
private val rowPad = Modifier.padding(
  start = Dimens.spaceSm, top = PrimitiveTokens.spacing25, end = Dimens.spaceXxs, bottom = PrimitiveTokens.spacing25,
)

/**
 * Что внутри: наименование (для одного) или первые слова наименования и «ещё N артикулов» (для нескольких).
 */
@Composable
internal fun cmWhat(items: List<CmItem>): String? {
  // An empty list yields null, so callers can skip the line entirely; CmHuRowView drops it through
  // ?.let.
  val first = items.firstOrNull() ?: return null
  // A single item shows its full name, with no "more" suffix.
  if (items.size == 1) return first.name
  // Counts the other items; with 3 items more is 2, used both to pick the plural form and as its
  // format argument.
  val more = items.size - 1
  return stringResource(
    R.string.cm_what_more, firstWords(first.name), pluralStringResource(R.plurals.cm_articles, more, more),
  )
}

/** Строка грузовой единицы (паллета или короб) в списке. */
@Composable
internal fun CmHuRowView(row: CmHuRow, onClick: () -> Unit) {
  // clickable comes before heightIn and rowPad, so the whole padded, minimum-height row responds
  // to taps.
  Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).heightIn(min = PrimitiveTokens.spacing16).then(rowPad),
    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
  ) {
    CmKindTile(kindOf(row.isPallet))
    Column(Modifier.weight(1f).padding(start = Dimens.spaceSm)) {
      // Крупный код слева; справа — количество, только у короба.
      Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the code all width left after the quantity, and softWrap = false keeps
        // it on one line.
        Text(
          cmCode(row.code), Modifier.weight(1f), softWrap = false,
          style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
        )
        // Quantity appears here only for boxes; a pallet's quantity is shown in the meta line
        // below.
        if (!row.isPallet) Text(
          stringResource(R.string.remove_skip_qty, row.qty), color = cmInk,
          style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
        )
      }
      // Паллета: до двух разных наименований через запятую; короб — cmWhat.
      (if (row.isPallet) row.items.map { it.name }.distinct().take(2).joinToString(", ") else cmWhat(row.items))
        ?.takeIf { it.isNotBlank() }?.let {
          // Blank results are dropped by takeIf, so no empty line is drawn; pallet names ["A",
          // "B", "A", "C"] become "A, B".
          Text(it, color = cmInk, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500))
        }
      // Мета: паллета — коробы, штуки и артикулы; короб — артикул, количество и хвосты остальных артикулов.
      when {
        // Паллета без коробов: артикул до «/» и количество.
        row.isPallet && row.boxes == 0 -> {
          // Keeps the article up to the first '/', so "123/45" becomes "123"; with no items the
          // article is null and an empty string is passed.
          val art = row.items.firstOrNull()?.article?.substringBefore('/')
          Text(stringResource(R.string.cm_pallet_loose_meta, art ?: "", fmtQty(row.qty)),
            color = cmInk2, style = MaterialTheme.typography.bodySmall)
        }
        // The article count here is row.items.size, the number of item entries on the pallet.
        row.isPallet -> Text(
          stringResource(
            R.string.cm_pallet_row_meta,
            pluralStringResource(R.plurals.cm_boxes, row.boxes, row.boxes), row.qty,
            pluralStringResource(R.plurals.cm_articles, row.items.size, row.items.size),
          ), color = cmInk2, style = MaterialTheme.typography.bodySmall,
        )
        else -> row.items.firstOrNull()?.let { item ->
          FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
            // Box meta uses the first item's own article and quantity, which can differ from
            // row.qty shown in the header.
            Text(cmArticle(item.article), color = cmInk2, style = MaterialTheme.typography.bodySmall)
            Text(
              stringResource(R.string.cm_times, item.qty), color = cmInk,
              style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
            )
            // Остальные артикулы через запятую; от каждого — только хвост после последней «/».
            val tails = row.items.drop(1).map { it.article.substringAfterLast('/') }
            // The tails line is left out when the box holds one item; substringAfterLast returns
            // the whole string when there is no '/', so "A/B/C" and "D" give "C, D".
            if (tails.isNotEmpty())
              Text(
                stringResource(R.string.cm_more_tails, tails.joinToString(", ")), color = cmInk2,
                style = MaterialTheme.typography.bodySmall,
              )
          }
        }
      }
    }
    // Шеврон справа — признак перехода.
    Box(Modifier.align(Alignment.CenterVertically)) { CmChevron(cmInk2) }
  }
}

/** Монограмма из артикула, когда нет фото: первые INI символов двух первых частей (вторая — акцентно). */
@Composable
private fun CmInitials(article: String) {
  // Splits on '-', '_' and '/' and drops blank pieces, so "AB--CD" yields ["AB", "CD"] rather than
  // an empty middle part.
  val parts = article.split('-', '_', '/').filter(String::isNotBlank)
  Column(
    modifier = Modifier.photoFrame(Dimens.stockPhoto).background(WarehouseTokens.stockSpotlight, CmR10),
    verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Missing parts become empty strings, so "ABCDEFG" shows "ABCD" on the first line and an empty
    // second line.
    Text(
      (parts.getOrNull(0).orEmpty()).take(INI), color = cmInk2,
      style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
    )
    Text(
      (parts.getOrNull(1).orEmpty()).take(INI), color = cmInk,
      style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W700),
    )
  }
}

/**
 * Строка товара: фото или монограмма, наименование, справа ×qty и (по [showBoxes]) число коробов,
 * ниже артикул и (по [showOwner]) владелец. С [onClick] строка кликабельна.
 */
@Composable
internal fun CmItemRowView(
  item: CmItem, showOwner: Boolean = false, showBoxes: Boolean = false, onClick: (() -> Unit)? = null,
) {
  // На крупном системном шрифте число коробов переносится под артикул.
  val scaleBump = LocalDensity.current.fontScale >= LARGE_FS
  // Only rows given onClick get clickable, so read-only rows have no ripple or click semantics.
  val rowMod = (if (onClick != null) Modifier.fillMaxWidth().clickable(onClick = onClick) else Modifier.fillMaxWidth())
    .heightIn(min = Dimens.rowPlainMinHeight)
    .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
  Row(modifier = rowMod, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    // Фото товара, если есть ссылка; иначе монограмма из артикула.
    item.imageUrl?.takeIf(String::isNotBlank)?.let {
      // let returns Unit once the image is emitted, so the elvis branch, the monogram, runs only
      // when the URL is null or blank.
      DencoAsyncImage(
        url = it, shape = PrimitiveTokens.spacing25, sizeOverride = Dimens.stockPhoto,
      )
    } ?: CmInitials(item.article)
    Column(Modifier.weight(1f).padding(start = Dimens.spaceSm)) {
      // Наименование занимает оставшуюся ширину, количество — отдельной колонкой справа.
      Row {
        Text(
          item.name, modifier = Modifier.weight(1f), color = cmInk,
          style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500),
        )
        // The quantity column is never narrower than the photo, so quantities of different lengths
        // keep a consistent column width.
        Column(
          modifier = Modifier.widthIn(min = Dimens.stockPhoto).padding(start = Dimens.spaceXxs),
          horizontalAlignment = Alignment.End,
        ) {
          Text(
            buildAnnotatedString {
              // The "×" is drawn at TIMES_EM of the title size in the secondary color, before the
              // formatted quantity.
              withStyle(SpanStyle(color = cmInk2, fontSize = TIMES_EM.em, fontWeight = FontWeight.W500)) { append('×') }
              append(fmtQty(item.qty))
            },
            color = cmInk, softWrap = false,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
          )
          // This and the later box-count line are mutually exclusive through scaleBump; at
          // fontScale 1.3, which is at least LARGE_FS, the count moves under the article instead.
          if (showBoxes && item.boxes > 0 && !scaleBump) Text(
            pluralStringResource(R.plurals.cm_in_boxes, item.boxes, item.boxes),
            color = cmInk2, softWrap = false, style = MaterialTheme.typography.bodySmall,
          )
        }
      }
      Text(cmArticle(item.article), color = cmInk2, style = MaterialTheme.typography.bodySmall)
      if (showBoxes && item.boxes > 0 && scaleBump) Text(
        pluralStringResource(R.plurals.cm_in_boxes, item.boxes, item.boxes),
        color = cmInk2, style = MaterialTheme.typography.bodySmall,
      )
      // The owner is shown only when requested and known; a null owner adds no line even with
      // showOwner set.
      if (showOwner) item.owner?.let { Text(it, color = cmInk2, style = MaterialTheme.typography.bodySmall) }
    }
  }
}

/**
 * Строка очереди: код с давностью, что внутри, количество и чья единица.
 */
@Composable
internal fun CmQueueRowView(row: CmQueueRow, onClick: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).heightIn(min = PrimitiveTokens.spacing16).then(rowPad),
    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
  ) {
    CmKindTile(kindOf(row.isPallet))
    Column(Modifier.weight(1f).padding(start = Dimens.spaceSm)) {
      // Код и давность в одной строке, с переносом при нехватке места.
      FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm), verticalArrangement = Arrangement.Center) {
        Text(
          cmCode(row.code), softWrap = false,
          style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
        )
        // Wrapped in a Box so the pill can be centered vertically against the taller code text
        // within the FlowRow line.
        Box(Modifier.align(Alignment.CenterVertically)) { CmAge(row.days) }
      }
      // Что внутри: наименование, при нескольких артикулах — первые слова и «ещё N».
      val moreArts = row.skus - 1
      // With skus of 0 or 1, moreArts is not positive and the plain name is used; a null name
      // gives no line whatever skus holds.
      val what = if (row.name != null && moreArts > 0)
        stringResource(R.string.cm_what_more, firstWords(row.name), pluralStringResource(R.plurals.cm_articles, moreArts, moreArts)) else row.name
      if (what != null) Text(what, color = cmInk, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500))
      // Мета: паллета с коробами — коробы и штуки (и пометка без адреса); иначе — артикул и штуки либо только штуки.
      val detail = when {
        // The no-address suffix is appended only in this branch; noAddress has no effect on the
        // other cases.
        row.isPallet && row.boxes > 0 -> stringResource(R.string.pick_racks_meta,
          pluralStringResource(R.plurals.cm_boxes, row.boxes, row.boxes), row.qty) +
          if (row.noAddress) stringResource(R.string.cm_no_address_suffix) else ""
        // This branch covers boxes and pallets without boxes that carry an article; with no
        // article only the quantity is shown.
        row.article != null -> stringResource(R.string.pick_racks_meta, row.article, row.qty)
        else -> stringResource(R.string.remove_skip_qty, row.qty)
      }
      Text(detail, color = cmInk2, style = MaterialTheme.typography.bodySmall)
      // Чья единица: слово «паллета/короб» и владелец, если он известен.
      val own = row.owner
      Text(
        buildAnnotatedString {
          withStyle(SpanStyle(color = cmInk, fontWeight = FontWeight.W500)) {
            append(stringResource(if (row.isPallet) R.string.rcvb_own_pallet_word else R.string.rcvb_own_box_word))
          }
          // The owner text is unstyled, so it takes the outer cmInk2 color, while the pallet/box
          // word keeps cmInk at W500.
          if (own != null) append(" · $own")
        }, color = cmInk2, style = MaterialTheme.typography.bodySmall,
      )
    }
    Box(Modifier.align(Alignment.CenterVertically)) { CmChevron(cmInk2) }
  }
}

/** Сколько дней ожидания считается долгим. */
private const val OLD_DAYS = 7

/** Пилюля со сроком ожидания; с OLD_DAYS дней — в цветах внимания. */
@Composable
fun CmAge(days: Int) = CmPill(stringResource(R.string.cm_waits_days, days), days >= OLD_DAYS)

/** Пилюля с текстом; [old] — в цветах внимания. */
@Composable
fun CmPill(text: String, old: Boolean) {
  // old switches both background and text color together; with OLD_DAYS of 7, CmAge(7) gets
  // attention colors and CmAge(6) does not.
  Text(
    text, Modifier.background(
      if (old) WarehouseTokens.stockAttentionContainer else WarehouseTokens.pickForeignContainer,
      RoundedCornerShape(Dimens.radiusFull),
    ).padding(horizontal = PrimitiveTokens.spacing25, vertical = PrimitiveTokens.spacing1),
    color = if (old) WarehouseTokens.stockAttentionInk else WarehouseTokens.pickForeignInk,
    softWrap = false,
    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
  )
}

/** Строка адреса с товаром без коробов: код ячейки и сводка. */
@Composable
internal fun CmLooseRowView(loose: CmLoose, onClick: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).heightIn(min = PrimitiveTokens.spacing16).then(rowPad),
    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
  ) {
    // Loose rows always show the Address tile, since they describe a cell rather than a pallet or
    // box.
    CmKindTile(CmKind.Address)
    Column(Modifier.weight(1f).padding(start = Dimens.spaceSm)) {
      Text(cmCell(loose.code, boldLast = true), color = cmInk, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W500))
      // число артикулов, штук и клиентов
        Text(
        stringResource(
          R.string.cm_loose_meta, pluralStringResource(R.plurals.cm_articles, loose.rows, loose.rows),
          fmtQty(loose.qty), pluralStringResource(R.plurals.cm_clients, loose.owners, loose.owners),
        ),
        color = cmInk2, style = MaterialTheme.typography.bodySmall,
      )
    }
    Box(Modifier.align(Alignment.CenterVertically)) { CmChevron(cmInk2) }
  }
}

/** Заметка в списке: заголовок и необязательная подробность. */
@Composable
internal fun CmNote(title: String, detail: String? = null) {
  // The minimum height keeps a note with only a title as tall as one with detail text.
  Column(
    Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary).padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
  ) {
    Text(title, color = cmInk, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500))
    // A null detail adds no second line.
    detail?.let { Text(it, color = cmInk2, style = MaterialTheme.typography.bodySmall) }
  }
}

/** Подсказка внизу экрана. */
@Composable
internal fun CmHint(text: AnnotatedString) {
  // Top padding is zero so the hint sits directly under the content above it, with spacing only at
  // the sides and bottom.
  Text(
    text, modifier = Modifier.padding(start = Dimens.spaceMd, top = 0.dp, end = Dimens.spaceMd, bottom = PrimitiveTokens.spacing15),
    color = cmInk2, style = MaterialTheme.typography.bodySmall,
  )
}
