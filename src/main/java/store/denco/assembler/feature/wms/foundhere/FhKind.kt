package store.denco.assembler.feature.wms.foundhere

/**
 * Итог действия, см. [FhResult.kind]:
 * Ok = товар перемещён, New = найден новый, Mix = и то и другое,
 * Same = ни того ни другого, Wait = операция в очереди.
 */
enum class FhKind { Ok, New, Mix, Same, Wait }
