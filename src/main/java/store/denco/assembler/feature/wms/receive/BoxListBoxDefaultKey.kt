package store.denco.assembler.feature.wms.receive

/** Тип содержимого строки по умолчанию — null. */
internal object BoxListBoxDefaultKey : Function1<Any?, Any?> {
  /**
   * Ignores the item and always returns null, the same for every box.
   */
  override fun invoke(item: Any?): Any? = null
}
