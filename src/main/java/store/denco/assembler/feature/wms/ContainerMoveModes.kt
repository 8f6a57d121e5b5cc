/*
 * Maps each ContainerMoveViewModel.Frame to what the container-move screen shows: a title, a
 * who-plate, two bottom action slots, and bodies for the where, serial, done and undone frames.
 * Frames that carry a loose unit are read through unitOf, so the plate and slots follow that
 * unit's pallet or box kind, while split frames go to splitSlots and splitMode. Click handlers
 * come from CmCallbacks and are wrapped in remember, keyed on cb and the frame or unit, so
 * recomposing with the same inputs keeps the same lambda. HU.matches separates unit codes from
 * address codes wherever a code must be classed or printed.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.OpenWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty

/**
 * Card frames show the unit code and Address frames show the address code; every other frame falls
 * back to the generic cm_title string.
 */
@Composable
fun cmTitle(frame: ContainerMoveViewModel.Frame): String = when (val f = frame) {
  is ContainerMoveViewModel.Frame.Card -> f.unit.code
  is ContainerMoveViewModel.Frame.Address -> f.address.code
  else -> stringResource(R.string.cm_title)
}

/** The loose unit a screen shows, read straight off the frame. */
private fun unitOf(frame: ContainerMoveViewModel.Frame): CmUnit? = when (val f = frame) {
  is ContainerMoveViewModel.Frame.Card -> f.unit
  is ContainerMoveViewModel.Frame.Where -> f.unit
  is ContainerMoveViewModel.Frame.Done -> f.unit
  is ContainerMoveViewModel.Frame.Undone -> f.unit
  is ContainerMoveViewModel.Frame.Serial -> f.pallet
  else -> null
}

/**
 * Shared by the plate and the placed rows, which use it when a unit has no item summary.
 */
@Composable
private fun kindLabel(isPallet: Boolean): String =
  stringResource(if (isPallet) R.string.rcvb_own_pallet_word else R.string.rcvb_own_box_word)

/** The who-plate, read straight off the frame. A frame with nothing to name gets an empty plate. */
fun cmWho(frame: ContainerMoveViewModel.Frame): @Composable () -> Unit {
  // Frames with a unit are handled first, so a Serial frame whose pallet is set gets a unit plate,
  // and only a Serial frame without a pallet reaches the address branch below.
  val unit = unitOf(frame)
  // cmWho is not composable itself, so string lookups such as kindLabel run inside the returned
  // lambda during composition.
  if (unit != null) return { CmWho(kindOf(unit.isPallet), kindLabel(unit.isPallet), unit.code) }
  return when (val f = frame) {
    is ContainerMoveViewModel.Frame.Split -> ({ CmWho(kindOf(f.s.isPallet), kindLabel(f.s.isPallet), f.s.srcCode) })
    is ContainerMoveViewModel.Frame.Address ->
      ({ CmWho(CmKind.Address, stringResource(if (f.address.receiving) R.string.wms_receiving_title else R.string.cm_address_word), null) })
    is ContainerMoveViewModel.Frame.Serial ->
      ({ CmWho(CmKind.Address, stringResource(R.string.cm_address_word), null) })
    is ContainerMoveViewModel.Frame.Loading -> {
      // While loading, a plate shows only for a code that HU.matches accepts, with codeIsPallet
      // picking the kind from the code alone; a null or non-matching code gets an empty lambda.
      val code = f.code
      if (code != null && HU.matches(code)) ({ CmWho(kindOf(codeIsPallet(code)), kindLabel(codeIsPallet(code)), code) }) else ({})
    }
    else -> ({})
  }
}

/** The two bottom slots for a frame; `null` leaves a slot empty. */
@Composable
fun cmSlots(frame: ContainerMoveViewModel.Frame, cb: CmCallbacks): Pair<CmSlot?, CmSlot?> {
  // Resolved once so the Where, Serial and Split branches can share them.
  val back = stringResource(R.string.wms_stock_action_exit)
  val done = stringResource(R.string.remark_state_done_title)
  // With no else branch, adding a Frame subtype stops this when from compiling until it gets a
  // branch. A Serial frame shows Back until something is placed, then Done with a count, e.g.
  // three placed gives the cm_boxes plural for 3.
  return when (val f = frame) {
    is ContainerMoveViewModel.Frame.Card -> unitPanel(f.unit, cb)
    is ContainerMoveViewModel.Frame.Done -> unitPanel(f.unit, cb)
    is ContainerMoveViewModel.Frame.Undone -> unitPanel(f.unit, cb)
    is ContainerMoveViewModel.Frame.Loading -> {
      val c = f.code
      if (c != null && HU.matches(c))
        // A placeholder unit built from the scanned code keeps the bar's shape during loading, and
        // enabled = false keeps both slots from being pressed.
        unitPanel(
          CmUnit("", c, codeIsPallet(c), null, ""), cb, false,
        )
      else null to null
    }
    is ContainerMoveViewModel.Frame.Address ->
      if (f.address.receiving) null to null
      else null to CmSlot(stringResource(R.string.cm_action_place_here), remember(cb, f) { { cb.placeHere(f.address) } })
    is ContainerMoveViewModel.Frame.Where -> null to CmSlot(back, cb.onBack, null, false)
    is ContainerMoveViewModel.Frame.Serial ->
      if (f.placed.isEmpty()) null to CmSlot(back, cb.onBack, null, false)
      else null to CmSlot(
        done,
        cb.finishSerial,
        sub = pluralStringResource(R.plurals.cm_boxes, f.placed.size, f.placed.size),
      )
    is ContainerMoveViewModel.Frame.Split -> splitSlots(f.s, cb, back, done)
    is ContainerMoveViewModel.Frame.Start -> null to null
  }
}

/**
 * Slots for a loose unit: Add boxes (pallet) or Spread (box) first, then
 * Move (or Put on address when the unit has no shelf yet).
 */
@Composable
private fun unitPanel(
  unit: CmUnit, cb: CmCallbacks,
  enabled: Boolean = true,
): Pair<CmSlot, CmSlot> {
  // The Move label needs a location and a non-receiving unit; otherwise it reads Put on address,
  // though both labels call cb.move.
  val primary = CmSlot(
    label = stringResource(
      if (unit.locationCode != null && !unit.receiving)
        if (unit.isPallet) R.string.cm_action_move_pallet else R.string.cm_action_move_box
      else R.string.cm_action_put_on_address,
    ),
    onClick = remember(cb, unit) { { cb.move(unit) } },
    enabled = enabled,
  )
  // Pallets get Add boxes; boxes get Spread, which passes cb.split only the code.
  val secondary = if (unit.isPallet) {
    CmSlot(
      label = stringResource(R.string.cm_action_add_boxes),
      onClick = remember(cb, unit) { { cb.addBoxes(unit) } },
      enabled = enabled,
    )
  } else {
    CmSlot(
      label = stringResource(R.string.cm_action_spread),
      onClick = remember(cb, unit) { { cb.split(unit.code) } },
      enabled = enabled,
    )
  }
  // The secondary action is returned first, so it takes the first slot of the pair.
  return secondary to primary
}

@Composable
fun CmErrorBanner(e: CmError, u: CmUnit, retry: () -> Unit) {
  // Only the offline case offers Retry. Its detail is e.detail when set; otherwise it is built
  // from the unit's kind and its cell, or the no-address text when locationCode is null.
  if (e.offline) CmBanner(
    CmTone.Err,
    plain(stringResource(R.string.cm_err_offline_title)),
    e.detail ?: stringResource(
      R.string.cm_err_offline_detail,
      stringResource(if (u.isPallet) R.string.cm_split_kind_pallet else R.string.cm_split_kind_box),
      u.locationCode?.let { cellText(it) } ?: stringResource(R.string.cm_no_address),
    ),
    offline = true,
    action = stringResource(R.string.action_retry) to retry,
  ) else CmBanner(CmTone.Err, plain(e.title), e.detail)
}

/**
 * Shared by all three banner cases in CmWhereBody so the mode line is the same whatever the banner
 * says.
 */
@Composable
private fun moveMode(unit: CmUnit) = CmMode(
  Icons.Outlined.OpenWith,
  stringResource(if (unit.isPallet) R.string.cm_mode_move_pallet else R.string.cm_mode_move_box),
)

/**
 * Where a loose unit stands and what moving it touches. An error or a note
 * takes the banner; otherwise the banner says how much goes along.
 */
@Composable
fun CmWhereBody(f: ContainerMoveViewModel.Frame.Where, cb: CmCallbacks) {
  val u = f.unit
  CmUnitHero(u = u, hand = true, onParent = cb.openCode)
  // An error wins over a note, and a note over the default text, so exactly one banner shows.
  when {
    f.error != null -> CmBanner(CmTone.Err, plain(f.error.title), f.error.detail, moveMode(u))
    f.note != null -> CmBanner(CmTone.Idle, plain(f.note), null, moveMode(u))
    else -> {
      val lead = plain(
        stringResource(if (u.isPallet) R.string.cm_where_pallet else R.string.cm_where_box),
      )
      // A pallet names its box count and quantity, e.g. boxes = 4 gives the cm_boxes plural for 4
      // plus fmtQty(qty); a box only says it moves whole with its quantity.
      val note = if (u.isPallet)
        stringResource(
          R.string.cm_where_pallet_moves,
          pluralStringResource(R.plurals.cm_boxes, u.boxes, u.boxes),
          fmtQty(u.qty),
        )
      else stringResource(R.string.cm_where_box_whole, fmtQty(u.qty))
      CmBanner(CmTone.Idle, lead, note, mode = moveMode(u))
    }
  }
  Column {
    CmUnitFeed(u, cb.openCode)
  }
}

/**
 * The put-on loop: a carrier (an address or a pallet) is bound, then loose
 * codes are placed on it one after another.
 */
@Composable
fun CmSerialBody(f: ContainerMoveViewModel.Frame.Serial, cb: CmCallbacks) {
  val address = f.address
  val pallet = f.pallet
  // An address shows as a cell with its last part bold; otherwise the pallet code is shown, or an
  // empty code when neither is set.
  val who = address?.let { cmCell(it.code, boldLast = true) } ?: cmCode(pallet?.code ?: "")
  // For an address the count adds boxes and pallets, e.g. 2 boxes and 1 pallet give the plural for
  // 3; a pallet names its cell when it has one, else the plain pallet kind text.
  val location = address?.let {
    stringResource(
      R.string.cm_serial_to_note,
      stringResource(if (it.receiving) R.string.cm_receiving_lower else R.string.cm_on_shelf_lower),
      pluralStringResource(R.plurals.cm_boxes, it.boxes.size + it.pallets.size, it.boxes.size + it.pallets.size),
    )
  } ?: pallet?.locationCode?.let { code -> stringResource(R.string.cm_split_kind_pallet_at, cellText(code)) }
    ?: stringResource(R.string.cm_split_kind_pallet)
  CmFromTo(
    listOf(CmFt(stringResource(R.string.cm_split_to), who, location, true)),
    hand = false,
  )
  val target = address?.let { cellText(it.code) } ?: cmShortText(pallet?.code ?: "")
  val mode = if (address != null)
    CmMode(Icons.Outlined.LocationOn, stringResource(R.string.cm_mode_place_here, target))
  else
    CmMode(Icons.Outlined.AddBox, stringResource(R.string.cm_mode_add_boxes, target))
  // Tracks whether the error banner was drawn, so the idle prompt appears only when there is no
  // error.
  var bannered = false
  f.error?.let {
    CmBanner(CmTone.Err, plain(it.title), it.detail, mode, offline = it.offline)
    bannered = true
  }
  if (!bannered) CmBanner(
    CmTone.Idle,
    plain(stringResource(
      if (address != null) R.string.cm_serial_prompt_address else R.string.cm_serial_prompt_pallet,
      target,
    )),
    null,
    mode,
  )
  // Only the first entry of f.placed is passed as fresh, and each row's undo lambda is remembered
  // per callback and placed entry.
  if (f.placed.isNotEmpty()) CmGroup(
    f.placed.mapIndexed<CmPlaced, @Composable () -> Unit> { i, p ->
      { CmPlacedRow(p, i == 0, remember(cb, p) { { cb.undoPlaced(p) } }) }
    },
    false,
  )
  Column {
    // The feed follows the carrier: address contents first, else the pallet's; with neither the
    // column stays empty.
    when {
      address != null -> CmAddressFeed(address, cb.openCode)
      pallet != null -> CmUnitFeed(pallet, cb.openCode)
    }
  }
}

@Composable
private fun CmPlacedRow(placed: CmPlaced, fresh: Boolean, undo: () -> Unit) {
  val u = placed.unit
  // cmWhat's item summary is used when it is non-null, otherwise the pallet or box word.
  val meta = stringResource(R.string.pick_racks_meta, cmWhat(u.items) ?: kindLabel(u.isPallet), u.qty)
  val note = buildAnnotatedString {
    append(
      stringResource(
        if (u.isPallet) R.string.cm_split_kind_pallet else R.string.cm_split_kind_box,
      ),
    )
    append(' ')
    append(cmCode(u.code, small = true))
    // The "was on" part appears only with a fromCode, and a receiving source adds the receiving
    // title and a space before the code.
    placed.fromCode?.let {
      append(stringResource(R.string.cm_was_on))
      if (placed.fromReceiving) append(stringResource(R.string.wms_receiving_title) + " ")
      append(cmAny(it))
    }
  }
  // Rows without an operation id get no undo action.
  CmRecord(
    plain(meta),
    note,
    fresh = fresh,
    onUndo = if (placed.operationId != null) undo else null,
  )
}

/** What the done screen says has moved. */
@Composable
private fun whatMoved(done: ContainerMoveViewModel.Frame.Done): String {
  val u = done.unit
  // Packing is checked first, then a source code that HU.matches accepts, which reads as unpacked
  // from that unit; otherwise the whole pallet or box text is used.
  return when {
    done.packed -> stringResource(
      R.string.cm_done_packed,
      cmShortText(done.to.orEmpty()),
      u.locationCode?.let { cellText(it) } ?: stringResource(R.string.cm_no_address),
    )
    done.from != null && HU.matches(done.from) -> stringResource(
      R.string.cm_done_unpacked,
      cmShortText(done.from),
      u.locationCode?.let { cellText(it) }.orEmpty(),
    )
    u.isPallet -> stringResource(
      R.string.cm_where_pallet_whole,
      pluralStringResource(R.plurals.cm_boxes, u.boxes, u.boxes),
      fmtQty(u.qty),
    )
    else -> stringResource(R.string.cm_where_box_whole, fmtQty(u.qty))
  }
}

@Composable
private fun nearText(done: ContainerMoveViewModel.Frame.Done): String? {
  // No nearby snapshot means no near line at all.
  val near = done.near ?: return null
  val units = (near.pallets + near.boxes).map { cmShortText(it.code) }
  val loose = near.loose.takeIf { it.isNotEmpty() }
    ?.let { pluralStringResource(R.plurals.cm_loose_articles, it.size, it.size) }
  // Pallets are listed before boxes. With no units and 2 loose articles the loose text is used
  // alone; units A and B plus 1 loose give the units text for "A, B" followed by " · " and the
  // loose text.
  return when {
    units.isEmpty() && loose == null -> stringResource(R.string.cm_near_empty, cellText(near.code))
    units.isEmpty() -> stringResource(R.string.cm_near_loose, loose ?: "")
    else -> stringResource(R.string.cm_near_units, units.joinToString(", ")) +
      (loose?.let { " · $it" } ?: "")
  }
}

@Composable
fun CmDoneBody(f: ContainerMoveViewModel.Frame.Done, cb: CmCallbacks) {
  // The address tap target comes from addressTap for this unit and the same callbacks.
  CmUnitHero(f.unit, onParent = cb.openCode, onAddress = addressTap(f.unit, cb))
  f.error?.let { CmBanner(CmTone.Err, plain(it.title), it.detail) }
  CmDoneBlock(
    from = cmAny(f.from),
    to = cmAny(f.to),
    what = whatMoved(f),
    near = nearText(f),
    // Undo is offered only for a move that has an operation id.
    onUndo = if (f.operationId != null) remember(cb, f) { { cb.undo(f) } } else null,
  )
  Column {
    CmUnitFeed(f.unit, cb.openCode)
  }
}

@Composable
fun CmUndoneBody(f: ContainerMoveViewModel.Frame.Undone, cb: CmCallbacks) {
  val u = f.unit
  val kind = stringResource(if (u.isPallet) R.string.cm_split_kind_pallet else R.string.cm_split_kind_box)
  CmUnitHero(u, onParent = cb.openCode, onAddress = addressTap(u, cb))
  // Codes that HU.matches accepts print as short unit codes and the rest as cells; a null from or
  // backTo becomes empty text.
  CmUndoneBlock(
    stringResource(R.string.cm_undone_where, kind, f.backTo?.let { if (HU.matches(it)) cmShortText(it) else cellText(it) }.orEmpty()),
    stringResource(
      R.string.cm_undone_hint,
      kind,
      f.from?.let { if (HU.matches(it)) cmShortText(it) else cellText(it) }.orEmpty(),
      f.backTo?.let { if (HU.matches(it)) cmShortText(it) else cellText(it) }.orEmpty(),
    ),
  )
  Column {
    CmUnitFeed(u, cb.openCode)
  }
}

/**
 * Pallet splits are labelled as giving boxes away, box splits as spreading.
 */
@Composable
fun splitMode(s: SplitState) = CmMode(
  Icons.AutoMirrored.Outlined.CallSplit,
  stringResource(if (s.isPallet) R.string.cm_action_give_boxes else R.string.cm_action_spread),
)
