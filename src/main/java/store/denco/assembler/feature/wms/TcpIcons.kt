/*
 * Gives the outlined Material icons used by the banners short names by role, so banner code picks
 * an icon by its meaning rather than by its Material name.
 */
package store.denco.assembler.feature.wms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber

/** Значки баннеров экрана создания тары. */
object TcpIcons {
    val Info = Icons.Outlined.Info
    /**
     * The role names differ from the Material names here: Alert is WarningAmber and Ban is Block.
     */
    val Alert = Icons.Outlined.WarningAmber
    val Ban = Icons.Outlined.Block
    val Check = Icons.Outlined.CheckCircle
    val Copy = Icons.Outlined.ContentCopy
    val Bookmark = Icons.Outlined.BookmarkBorder
}
