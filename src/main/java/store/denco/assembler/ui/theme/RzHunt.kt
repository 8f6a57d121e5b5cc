/*
 * Holds the search screen's fixed Dp sizes in a single object, so every value is shared and
 * read-only. Many sizes come as a base value and a Wide or Tall variant, and nothing in this
 * object chooses between them.
 */
package store.denco.assembler.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Геометрия экрана поиска.
 */
object RzHunt {
    val signalIcon = 28.dp
    val signalLift = 88.dp

    val keyH = 44.dp
    val keyGap = 6.dp
    val keyGapWide = 8.dp

    val countMin = 112.dp
    val countMinWide = 150.dp

    val skelEntry = 150.dp
    val skelEntryWide = 190.dp
    val skelNearest = 84.dp
    val skelNearestWide = 96.dp

    val linkMin = 36.dp
    val linkMinWide = 44.dp

    val chainRow = 40.dp
    val chainRowTall = 64.dp

    /** Максимальная ширина колонки. */
    val columnMax = 560.dp

    val photoBase = 64.dp
    val photoBig = 69.dp
    val photoTablet = 192.dp
    val photoRoute = 56.dp
    val photoFound = 128.dp
    val photoFoundWide = 176.dp

    /**
     * Together these give an 84 by 36 dp box.
     */
    val doneNumW = 84.dp
    val doneNumH = 36.dp

    val plateIcon = 44.dp
}
