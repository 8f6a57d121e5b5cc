package store.denco.assembler.feature.wms

data class PrinterOption(
    /** "device" for the device itself, else the printer's id. */
    val id: String,
    val name: String,
    val online: Boolean,
    val roll: String?,
    val ip: String? = null,
) {
    /**
     * Only the exact, case-sensitive id "device" counts; every other id is a printer.
     */
    val isDevice: Boolean get() = id == "device"
}
