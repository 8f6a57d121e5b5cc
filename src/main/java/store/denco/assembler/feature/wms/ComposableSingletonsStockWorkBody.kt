/*
 * Shows NoScannerNote as a private composable whose receiver limits callers to lazy list item
 * content.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Suppress("TestFunctionName")
@Composable
private fun LazyItemScope.StockNoScannerItem() {
    NoScannerNote()
}
