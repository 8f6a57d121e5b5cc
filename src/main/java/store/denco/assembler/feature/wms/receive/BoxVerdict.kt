/*
 * Six possible outcomes for one box, from WRITTEN to DONE.
 */
package store.denco.assembler.feature.wms.receive

enum class BoxVerdict {
  WRITTEN,

  REPEAT,

  ELSEWHERE,

  FOREIGN,

  REJECTED,

  DONE,
}
