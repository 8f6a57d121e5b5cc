package store.denco.assembler.feature.wms.driver

/**
 * Every callback defaults to a no-op, so a screen or preview can pass only the handlers it uses.
 */
class DriverActions(
  val exit: () -> Unit = {
  },
  val reload: () -> Unit = {
  },
  val start: () -> Unit = {
  },
  val showCode: (Boolean) -> Unit = {
  },
  val beginConfirm: () -> Unit = {
  },
  val cancelConfirm: () -> Unit = {
  },
  val places: (Int) -> Unit = {
  },
  val addPhoto: (String) -> Unit = {
  },
  val cameraDenied: () -> Unit = {
  },
  val confirm: () -> Unit = {
  },
  val close: () -> Unit = {
  },
  val beginDecline: () -> Unit = {
  },
  val cancelDecline: () -> Unit = {
  },
  val chooseDecline: (Int) -> Unit = {
  },
  val confirmDecline: () -> Unit = {
  },
)
