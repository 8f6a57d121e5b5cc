package store.denco.assembler.feature.picking

import androidx.compose.runtime.MutableState

/** Передаём доступность верификации во VM. */
internal suspend fun syncVerificationAvailable(
    viewModel: PickingViewModel,
    verificationAvailable: MutableState<Boolean>,
) = viewModel.setVerificationAvailable(verificationAvailable.value)
