/*
 * Sealed outcomes of an update check or APK download; an exhaustive when must handle all five
 * states.
 */
package store.denco.assembler.data.update

import java.io.File

sealed interface UpdateResult {
    data object UpToDate : UpdateResult
    data class UpdateAvailable(val version: VersionDto) : UpdateResult
    data class Downloading(val progress: Int) : UpdateResult
    data class Downloaded(val apk: File, val version: VersionDto) : UpdateResult
    data class Error(val message: String) : UpdateResult
}
