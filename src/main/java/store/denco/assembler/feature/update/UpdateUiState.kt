package store.denco.assembler.feature.update

import store.denco.assembler.data.update.VersionDto

/** What the update dialog shows: the check, the found version, download progress, install and error. */
data class UpdateUiState(
    val checking: Boolean = false,
    val version: VersionDto? = null,
    val mandatory: Boolean = false,
    val downloading: Boolean = false,
    /** Download progress in percent; negative when the total size is unknown. */
    val progress: Int = 0,
    val readyToInstall: Boolean = false,
    val installing: Boolean = false,
    val error: String? = null,
)
