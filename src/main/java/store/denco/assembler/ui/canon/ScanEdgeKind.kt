package store.denco.assembler.ui.canon

/** Line patterns of the scan-edge frame. */
enum class ScanEdgeKind { Solid, Dashed, Double }
