package store.denco.assembler.feature.wms.returns

import androidx.annotation.StringRes

/** Опциональный текст — своё название и своя подсказка. */
class ExtraText(@StringRes val name: Int, @StringRes val hint: Int)
