package store.denco.assembler.data.supplies

import java.io.File

/** Исход загрузки файла штрихкодов поставок. */
sealed interface BarcodesFileOutcome {
    /** The PDF written to cacheDir. */
    data class Ready(val file: File) : BarcodesFileOutcome

    /** The message is user-facing: the server detail, or a localized fallback. */
    data class Error(val message: String) : BarcodesFileOutcome
}
