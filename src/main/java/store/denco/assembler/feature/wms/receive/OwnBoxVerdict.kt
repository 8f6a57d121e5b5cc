package store.denco.assembler.feature.wms.receive

/**
 * Вердикт скана своего короба.
 *
 * [HAND] — короб у оператора в руках. [ACCEPTED] — принят. [REPEAT] — уже посчитан.
 * [OTHER_RECEIPT] — относится к другой накладной. [FOREIGN] — не мой.
 * [NO_COMPOSITION] — «этот короб без состава». [COUNTING] — идёт подсчёт.
 */
enum class OwnBoxVerdict { HAND, ACCEPTED, REPEAT, OTHER_RECEIPT, FOREIGN, NO_COMPOSITION, COUNTING }
