/*
 * Names which TCP sheet kind applies: None, Printer, Client or Warehouse.
 */
package store.denco.assembler.feature.wms

internal enum class TcpSheetKind { None, Printer, Client, Warehouse }
