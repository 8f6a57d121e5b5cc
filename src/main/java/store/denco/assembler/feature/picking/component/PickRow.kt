/*
 * Renders one picking-list position in Compose. The parts are a photo thumbnail or a photo-reason
 * cell, the product name, an "article / size" identity line and an optional owner line. PickRow
 * builds the identity string from the row DTO and uses font scale and width class to decide
 * whether to drop the thumbnail. It then hands off to ProductName, HeadTailText and OwnerLine.
 * ProductName splits the name at its last space and keeps the head in remembered state, cutting it
 * word by word through shorterHead whenever a layout pass reports overflow.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.productNameTag
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.PickPhoto
import store.denco.assembler.ui.component.classifyPhoto
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.component.reason
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Миниатюра реального фото: рисуется, только если [url] классифицирован как пригодный
 * ([PickPhoto.Ok]); иначе ничего не рисуется.
 */
@Composable
fun PickThumb(url: String?, size: Dp) {
    // Classification is checked here as well, so callers may pass any url. Any result other than
    // Ok emits nothing at all, so the thumbnail takes no space in the row.
    if (classifyPhoto(url) != PickPhoto.Ok) return
    Box(
        modifier =
            Modifier.photoFrame(size)
                .clip(RoundedCornerShape(Dimens.radiusSm))
                .border(HAIRLINE, WarehouseTokens.stockBorder, RoundedCornerShape(Dimens.radiusSm)),
        contentAlignment = Alignment.TopStart,
    ) {
        DencoAsyncImage(
            url = url,
            sizeOverride = size,
            contentScale = ContentScale.Fit,
            fallbackLabel = PickPhoto.Ok.reason(LocalContext.current),
        )
    }
}

/**
 * Ячейка фото строки: ЛИБО миниатюра реального фото, ЛИБО текст причины, почему фото нет.
 *
 * Текст причины уменьшается на fontScale (не меньше 1), чтобы крупный системный шрифт
 * не разрастался внутри ячейки фиксированного размера.
 */
@Composable
fun PickPhotoSlot(url: String?, size: Dp, ink: Color) {
    val photo = classifyPhoto(url)
    // The early return keeps the reason box from being drawn next to the thumbnail. PickThumb
    // repeats the check, which passes here.
    if (photo == PickPhoto.Ok) {
        PickThumb(url, size)
        return
    }
    // Слот без рамки: сообщение лежит на фоне surfaceVariant.
    Box(
        modifier =
            Modifier.photoFrame(size)
                .clip(RoundedCornerShape(Dimens.radiusPhoto))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        val context = androidx.compose.ui.platform.LocalContext.current
        val message = photo.reason(context)
        val base = MaterialTheme.typography.labelSmall
        // Dividing by fontScale cancels system text scaling: a 12sp style at fontScale 1.5 becomes
        // 8sp, which renders like 12sp at scale 1. The lower bound of 1 stops a small system font
        // from making the text larger.
        val fontScale = LocalDensity.current.fontScale.coerceAtLeast(1f)
        // Reasons longer than two lines are clipped rather than ellipsized, so the text stays
        // inside the fixed-size frame.
        Text(
            text = message,
            style =
                base.copy(
                    color = ink,
                    fontSize = base.fontSize / fontScale,
                    lineHeight = base.lineHeight / fontScale,
                    fontWeight = FontWeight.Normal,
                ),
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = androidx.compose.ui.text.style.TextOverflow.Clip,
        )
    }
}

/**
 * Строка позиции: миниатюра фото слева (кроме крупного шрифта на узком экране),
 * справа — наименование, идентификация «артикул / размер» и, при необходимости, владелец.
 */
@Composable
fun PickRow(
    row: MobilePickRowDto,
    photoSize: Dp,
    modifier: Modifier = Modifier,
    onShowBarcodes: () -> Unit = {},
    nameCompact: Boolean = false,
) {
    // Идентификация: базовый артикул (или код SKU) и, если отличается, токен варианта.
    val base = row.baseArticle?.takeIf { it.isNotBlank() } ?: row.skuCode.orEmpty()
    // The variant token is kept only if it is non-blank and differs from both base and skuCode.
    // With base "A100", token "42" gives identity "A100 / 42", while token "A100" leaves identity
    // as just "A100".
    val size = row.variantToken?.takeIf { it.isNotBlank() && it != base && it != row.skuCode }
    val identity = if (size != null) "$base$IDENTITY_SEPARATOR$size" else base
    // На крупном шрифте и узком экране миниатюра не рисуется, а строка не держит
    // минимальную высоту под фото.
    val largeFont = LocalDensity.current.fontScale >= 1.3f
    // A fontScale of 1.3 or more alone switches the name to single-line mode below. Only together
    // with a Compact width class does it also drop the thumbnail and the minimum row height.
    val twoLineName = largeFont && currentWidthClass() == WidthClass.Compact
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
    ) {
        // While the thumbnail slot is active, the row keeps at least photoSize height even when
        // PickThumb draws nothing, so rows stay even.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = if (twoLineName) PrimitiveTokens.spacing0 else photoSize),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (!twoLineName) {
                PickThumb(row.imageUrl, photoSize)
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
            ) {
                // Single-line mode is chosen when the caller asks for a compact name or the font
                // is large.
                ProductName(row, nameCompact || largeFont)
                // Голова — базовый артикул, хвост — размер.
                val headLength = if (identity.length > base.length) base.length else identity.length
                // When a size was appended, tailStart is the base length, so for "A100 / 42" it is
                // 4, where the separator begins. Otherwise tailStart equals the identity length.
                HeadTailText(
                    s = identity,
                    tailStart = headLength,
                    headStyle =
                        tnum(MaterialTheme.typography.bodySmall).copy(
                            color = mutedInk(row),
                            fontWeight = FontWeight.Normal,
                        ),
                    tailStyle = TAIL_STYLE.copy(color = stopInk(row)),
                    headOverflow = TextOverflow.Clip,
                )
                OwnerLine(row)
            }
        }
    }
}

/**
 * Besides the twin count, a null or blank ownerName also makes this emit nothing. A long name is
 * clipped at two lines.
 */
@Composable
private fun OwnerLine(row: MobilePickRowDto) {
    // Владелец показывается, только когда позиция встречается в списке больше одного раза.
    val ownerName = row.ownerName
        ?.takeIf { it.isNotBlank() && row.twinsInList > 1 } ?: return
    Text(
        text = ownerName,
        style =
            MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.SemiBold,
            ),
        color = WarehouseTokens.stockAttentionInk,
        maxLines = 2,
        overflow = TextOverflow.Clip,
    )
}

/**
 * Наименование в одну строку: голова (до последнего пробела) при переполнении укорачивается
 * по словам ([shorterHead]), хвост (последнее слово) всегда выводится целиком в одну строку.
 */
@Composable
private fun ProductName(
    row: MobilePickRowDto,
    single: Boolean = false,
) {
    // Nothing is drawn when the name is null, blank or identical to the SKU code.
    val name = row.skuName?.takeIf { it.isNotBlank() && it != row.skuCode } ?: return

    // For "Winter jacket blue" cut is 13, giving head "Winter jacket" and tail " blue" with its
    // leading space kept. A name without spaces gets cut equal to its length, so the whole name is
    // the head and the tail is empty.
    val cut = nameTailStart(name)
    val tail = name.substring(cut)
    // Keying on single and name resets the head to the full prefix when either changes. Without
    // the key, a head shortened for an earlier layout would stay cut.
    val head = remember(single, name) { mutableStateOf(name.substring(0, cut)) }
    val nameStyle =
        MaterialTheme.typography.bodyMedium.copy(
            color = stopInk(row),
            fontWeight = FontWeight.W500,
        )
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (head.value.isNotEmpty()) {
            // Each overflowing layout stores a shorter head, which recomposes and lays out again.
            // This repeats until the text fits or shorterHead returns "", which removes this Text.
            // The weight with fill=false lets the head shrink while the tail keeps its natural
            // width.
            Text(
                text = head.value,
                style = nameStyle,
                maxLines = if (single) 1 else 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier.weight(1f, fill = false).alignByBaseline().productNameTag(true),
                onTextLayout = { layout ->
                    if (layout.hasVisualOverflow) head.value = shorterHead(head.value)
                },
            )
        }
        // The head is drawn only when non-empty and always tagged, and the tail is tagged only
        // when the head is empty, so exactly one of the two carries the tag.
        Text(
            text = tail,
            style = nameStyle,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier.alignByBaseline().productNameTag(head.value.isEmpty()),
        )
    }
}

/**
 * Отрезает от головы последнее слово. Если остаток короче [HEAD_MIN_CHARS] символов
 * или в нём одно слово, голова становится пустой.
 */
internal fun shorterHead(head: String): String {
    // Input "Winter jacket extra warm" yields "Winter jacket extra" (19 chars, has a space), and
    // the next call yields "Winter jacket" (13 < 14), so "". With no space the empty default of
    // substringBeforeLast also gives "".
    val cut = head.trimEnd().substringBeforeLast(' ', "")
    return if (cut.length >= HEAD_MIN_CHARS && ' ' in cut) cut else ""
}

/** Индекс последнего пробела (начало хвоста) или длина строки, если пробелов нет. */
internal fun nameTailStart(s: String): Int {
    // Returning the length when there is no space makes the tail substring empty rather than
    // failing.
    val space = s.lastIndexOf(' ')
    return if (space < 0) s.length else space
}

/**
 * Строка размера: подпись (если [token] отличается от [skuCode]) и значение размера.
 */
@Composable
fun SizeLine(token: String, skuCode: String?, value: TextStyle, labelInk: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        // A null skuCode never equals token, so the label is always shown in that case.
        if (token != skuCode) {
            Text(
                text = stringResource(R.string.pick_ui_size_label),
                style =
                    MaterialTheme.typography.labelMedium.copy(
                        color = labelInk,
                        fontWeight = FontWeight.Normal,
                    ),
                maxLines = 1,
                overflow = TextOverflow.Clip,
                modifier = Modifier.alignByBaseline(),
            )
        }
        // The value takes the remaining width, up to two lines, without pushing the label out.
        // Both texts share one baseline.
        Text(
            text = token,
            style = value,
            maxLines = 2,
            overflow = TextOverflow.Clip,
            modifier = Modifier.weight(1f, fill = false).alignByBaseline(),
        )
    }
}

/**
 * Border width of the thumbnail frame in PickThumb.
 */
private val HAIRLINE: Dp = PrimitiveTokens.spacingPx
private const val IDENTITY_SEPARATOR = " / "
private const val TAIL_SP = 20
/**
 * TAIL_STYLE sets no colour; PickRow adds stopInk per row. The const values declared below are
 * compile-time constants, so their later position does not matter. The values are 20sp text, 26sp
 * line height and -0.02em tracking.
 */
private val TAIL_STYLE =
    TextStyle(
        fontSize = TAIL_SP.sp,
        fontWeight = FontWeight.W600,
        letterSpacing = TAIL_TRACKING.em,
        lineHeight = (TAIL_LINE_SP).sp,
    )

/** Минимальная длина укороченной головы наименования (см. [shorterHead]). */
private const val HEAD_MIN_CHARS = 14

private const val NAME_MAX_LINES = 2
private const val TAIL_LINE_SP = 26
private const val TAIL_TRACKING = -0.02
