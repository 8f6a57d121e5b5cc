/*
 * Holds the small composables and text helpers that the client stocktake screens share. Every
 * navigation or help tap goes out through a StActions callback: back, help and closeHelp. None of
 * the helpers here keeps any state of its own. The pure functions emph, whoName and shortWho build
 * display text, and the composables only lay out what they are given.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Общие детали экранов пересчёта клиента: шапка, кнопка с подписью, строка-раскрывашка,
// выделение чисел в тексте, подписи групп, карточка шага, заглушка строки маршрута, справка.

/** Шапка экрана: «назад» и справка. */
@Composable
fun StBar(title: String, a: StActions) {
    val p = rzPalette()
    RzBar(title, null, a.back) {
        // The icon's content description reuses the help title string, so screen readers announce
        // the same name the help sheet shows.
        IconButton(onClick = a.help) {
            Icon(Icons.Outlined.HelpOutline, stringResource(R.string.cst_help_title), tint = p.t2)
        }
    }
}

/** Главная кнопка во всю ширину с мелкой подписью под текстом. */
@Composable
fun CaptionButton(
    label: String,
    caption: String,
    kind: RzBtn,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Full width is appended after the caller's modifier, so every caption button stretches across
    // its container whatever the caller passes.
    RzButton(label, onClick, kind, modifier.fillMaxWidth(), enabled = enabled, caption = caption)
}

/** Свёрнутая группа: заголовок, счётчик справа и стрелка; нажатие раскрывает. */
@Composable
fun CollRow(title: String, count: String?, onClick: () -> Unit) {
    val p = rzPalette()
    // Modifier order matters here. The clip comes before the background, so the fill gets rounded
    // corners. The clickable comes before the padding, so the padded area is part of the touch
    // target too.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(p.overlay)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = p.text, style = RzText.tab)
        // A null count leaves out the counter, so only the title and the arrow remain.
        count?.let { Text(it, color = p.t2, style = RzText.cab) }
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(Rz.iconSm), tint = p.t3)
    }
}

/** Текст, где [parts] выделены жирным; без [parts] жирный весь текст. */
fun emph(text: String, vararg parts: String): AnnotatedString = buildAnnotatedString {
    val bold = SpanStyle(fontWeight = FontWeight.Bold)
    if (parts.isEmpty()) {
        withStyle(bold) { append(text) }
        return@buildAnnotatedString
    }
    append(text)
    var from = 0
    // Each part is searched for from the end of the previous match, so parts must be given in text
    // order. An empty part, or one not found after that point, is skipped. Example: emph("3 of 10
    // cells", "3", "10") bolds 0..1, then finds "10" at 5..7. emph("10 of 3", "3", "10") bolds
    // only "3" at 6, because the search for "10" starts at 7. Repeats also work: emph("1 of 1",
    // "1", "1") bolds both ones.
    for (part in parts) {
        if (part.isEmpty()) continue
        val at = text.indexOf(part, from)
        if (at < 0) continue
        addStyle(bold, at, at + part.length)
        from = at + part.length
    }
}

/** Мелкая подпись над группой. */
@Composable
fun Eyebrow(text: String) {
    // Kotlin's uppercase() does not depend on the device locale, so the caption is converted the
    // same way in any device language.
    Text(
        text.uppercase(),
        Modifier.padding(top = Rz.spaceXs),
        color = rzPalette().t3,
        style = RzText.label,
    )
}

/** Карточка шага: номер (если есть), заголовок и пояснение. */
@Composable
fun StepCard(num: String?, title: String, body: String, modifier: Modifier = Modifier) {
    val p = rzPalette()
    RzCard(modifier.fillMaxWidth(), p) {
        Row(
            Modifier.padding(Rz.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // Without a number, no number text is drawn, and the title column starts right at the
            // card's padding.
            num?.let { Text(it, color = p.acc, style = RzText.stepNum) }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                Text(title, color = p.text, style = RzText.nmCard)
                Text(body, color = p.t2, style = RzText.hint)
            }
        }
    }
}

/** Заглушка строки маршрута, пока список ячеек грузится. */
@Composable
fun RouteRowSkeleton() {
    // The placeholder uses Rz.btnSmH, the same height that CollRow uses as its minimum.
    SkeletonBox(Rz.btnSmH)
}

/** Справка по пересчёту; закрытие запоминает, что вступление просмотрено. */
@Composable
fun HelpSheet(a: StActions) {
    val p = rzPalette()
    // Dismissing the sheet and pressing OK both call closeHelp, so the two end in exactly the same
    // way.
    RzSheet(onDismiss = a.closeHelp) {
        Text(stringResource(R.string.cst_help_title), color = p.text, style = RzText.sheetTitle)
        Text(stringResource(R.string.cst_help_body), color = p.t2, style = RzText.sheetBody)
        RzButton(stringResource(R.string.cst_help_ok), a.closeHelp, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

/** Кто держит ячейку: имя, иначе номер пользователя, иначе прочерк. */
fun whoName(name: String?, id: Int?): String = name?.takeIf { it.isNotBlank() } ?: id?.let { "#$it" } ?: "—"

/** «Иванов Иван Петрович» → «Иванов И.»; одно слово остаётся как есть. */
fun String.shortWho(): String {
    // Splitting on runs of whitespace after the trim means extra spaces never produce empty words.
    // Only the first two words are used, and any further words are dropped. A blank string ends
    // with no words and returns the empty trimmed string.
    val words = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.size < 2) return trim()
    return words[0] + " " + words[1].first() + "."
}

@JvmName("shortWhoOf") fun shortWho(name: String): String = name.shortWho()
