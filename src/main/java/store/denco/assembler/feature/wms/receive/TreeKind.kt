/*
 * Defines the kinds of tree row, each tied to the outlined Material icon drawn for it.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.TableRows
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.ui.graphics.vector.ImageVector

// ── Модель дерева ──────────────────────────────────────────────────────────────

/** Тип строки дерева: шкап/полка (place) или паллета/контейнер/коробка (внутренняя юнита). */
enum class TreeKind(val icon: ImageVector) {
    /**
     * Entry order sets ordinal and entries order, so reordering changes anything that sorts or
     * indexes by them.
     */
    PLACE(Icons.Outlined.TableRows),
    PALLET(Icons.Outlined.ViewModule),
    CONTAINER(Icons.Outlined.Inbox),
    BOX(Icons.Outlined.Inventory2),
}
