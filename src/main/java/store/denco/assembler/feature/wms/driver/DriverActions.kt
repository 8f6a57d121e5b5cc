/*
 * Bundles the driver screen's callbacks into one value passed to the UI. With default arguments,
 * every callback does nothing. actions() binds each callback to a DriverViewModel method. Only
 * exit adds a step: after m.exit() it runs onClose.
 */
package store.denco.assembler.feature.wms.driver

/**
 * Int and String arguments go to the bound method unchanged; for example, places(3) calls
 * m.places(3). Note that reload is bound to m.load.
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

/** The screen's actions, each a [DriverViewModel] method; leaving also calls [onClose]. */
internal fun actions(m: DriverViewModel, onClose: () -> Unit) = DriverActions(
  exit = { m.exit(); onClose() },
  reload = m::load,
  start = m::start,
  showCode = m::showCode,
  beginConfirm = m::beginConfirm,
  cancelConfirm = m::cancelConfirm,
  places = m::places,
  addPhoto = m::addPhoto,
  cameraDenied = m::cameraDenied,
  confirm = m::confirm,
  close = m::close,
  beginDecline = m::beginDecline,
  cancelDecline = m::cancelDecline,
  chooseDecline = m::chooseDecline,
  confirmDecline = m::confirmDecline,
)
