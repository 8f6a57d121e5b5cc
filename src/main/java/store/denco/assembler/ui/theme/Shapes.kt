package store.denco.assembler.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

/** Small, medium and large shapes from the [Dimens] radii; the other sizes keep their defaults. */
val AssemblerShapes = Shapes(
    small = RoundedCornerShape(Dimens.radiusSm),
    medium = RoundedCornerShape(Dimens.radiusMd),
    large = RoundedCornerShape(Dimens.radiusLg),
)
