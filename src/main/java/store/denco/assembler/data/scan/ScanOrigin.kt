/*
 * Pairs each origin constant with a lowercase wire string, e.g. ScanBulk carries "scan_bulk".
 */
package store.denco.assembler.data.scan

enum class ScanOrigin(val wire: String) {
    Scan("scan"),
    Wedge("wedge"),
    Manual("manual"),
    ScanBulk("scan_bulk"),
}
