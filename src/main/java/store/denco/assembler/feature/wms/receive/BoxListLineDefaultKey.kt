package store.denco.assembler.feature.wms.receive

/** Тип содержимого строки по умолчанию — null. */
internal object BoxListLineDefaultKey : Function1<Any?, Any?> {
  /**
   * Ignores the item and always returns null, so every line gets the same value.
   */
  override fun invoke(item: Any?): Any? = null
}
