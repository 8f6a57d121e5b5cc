/*
 * Renders the bottom sheet that the inventory screen's state asks for, with one layout for each
 * InvSheet case and every button wired to a callback in InvActions. Sheets reads ui.sheet once,
 * and a null sheet draws nothing. KeypadValue shows the digits typed so far and is shared by the
 * keyed-row keypad and the no-label keypad. ReasonSheet asks for a discrepancy reason on one
 * counted line and reports it as a string code paired with "found" or "loss". No state is held
 * here: each tap calls an action, and the sheet changes only when the caller passes a new InvUi.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlin.math.abs
import store.denco.assembler.R

/**
 * Caps how many rows the Uncounted sheet lists, while its title still uses the full count: with 35
 * uncounted rows the title is formatted with 35 but only the first 20 rows are drawn.
 */
private const val UNCOUNTED_SHOWN = 20
/**
 * Every sheet variant, including the one drawn by ReasonSheet, passes actions.dismiss as its
 * dismiss handler, so closing a sheet by swipe or scrim goes through the same callback as the
 * plain close buttons.
 */
@Composable
fun Sheets(ui: store.denco.assembler.feature.wms.inventory.InvUi, actions: store.denco.assembler.feature.wms.inventory.InvActions) {
    val palette = store.denco.assembler.ui.theme.rzPalette()
    // Binding the value once lets each branch read its own case's fields, such as number, kind,
    // code, rows or key, through the smart cast.
    when (val sheet = ui.sheet) {
        is store.denco.assembler.feature.wms.inventory.InvSheet.Round ->
            store.denco.assembler.ui.component.rz.RzSheet(
                onDismiss = actions.dismiss,
            ) {
                Text(
                    stringResource(R.string.inv_round_title),
                    style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                    color = palette.text,
                )
                // A null number is formatted as an empty string, so the body still renders without
                // a number.
                Text(
                    stringResource(R.string.inv_round_body, sheet.number ?: ""),
                    style = store.denco.assembler.ui.theme.RzText.hint,
                    color = palette.t2,
                )
                // The two options differ only in the boolean they pass to actions.round: this one
                // passes true and the next one passes false.
                store.denco.assembler.feature.wms.inventory.SheetOption(
                    stringResource(R.string.inv_round_in),
                    stringResource(R.string.inv_round_in_sub),
                    Icons.Outlined.Checklist,
                ) { actions.round(true) }
                store.denco.assembler.feature.wms.inventory.SheetOption(
                    stringResource(R.string.inv_round_once),
                    stringResource(R.string.inv_round_once_sub),
                    Icons.Outlined.QrCodeScanner,
                ) { actions.round(false) }
            }

        is store.denco.assembler.feature.wms.inventory.InvSheet.Wrong ->
            store.denco.assembler.ui.component.rz.RzSheet(
                onDismiss = actions.dismiss,
            ) {
                // Only InvWrong.Sku gets the plain acknowledgement; every other kind takes the
                // else branch, which shows the scanned code and offers a rescan.
                if (sheet.kind == store.denco.assembler.feature.wms.inventory.InvWrong.Sku) {
                    Text(
                        stringResource(R.string.inv_wrong_sku_title),
                        style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                        color = palette.text,
                    )
                    Text(
                        stringResource(R.string.inv_wrong_sku_body),
                        style = store.denco.assembler.ui.theme.RzText.hint,
                        color = palette.t2,
                    )
                    store.denco.assembler.ui.component.rz.RzButton(
                        stringResource(R.string.inv_ok),
                        actions.dismiss,
                        store.denco.assembler.ui.component.rz.RzBtn.Accent,
                        Modifier.fillMaxWidth(),
                    )
                } else {
                    Text(
                        stringResource(R.string.inv_wrong_nf_title),
                        style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                        color = palette.text,
                    )
                    // The scanned code from the sheet is inserted into the not-found message.
                    Text(
                        stringResource(R.string.inv_wrong_nf_body, sheet.code),
                        style = store.denco.assembler.ui.theme.RzText.hint,
                        color = palette.t2,
                    )
                    Text(
                        stringResource(R.string.inv_wrong_nf_hint),
                        style = store.denco.assembler.ui.theme.RzText.cab,
                        color = palette.t3,
                    )
                    // Despite its label, this button only calls actions.dismiss; there is no
                    // separate retry callback.
                    store.denco.assembler.ui.component.rz.RzButton(
                        stringResource(R.string.inv_scan_again),
                        actions.dismiss,
                        store.denco.assembler.ui.component.rz.RzBtn.Accent,
                        Modifier.fillMaxWidth(),
                    )
                }
            }

        is store.denco.assembler.feature.wms.inventory.InvSheet.Uncounted ->
            store.denco.assembler.ui.component.rz.RzSheet(
                onDismiss = actions.dismiss,
            ) {
                // The title is formatted with rows.size, the full count, not the capped number of
                // rows listed below.
                Text(
                    stringResource(R.string.inv_uncounted_title, sheet.rows.size),
                    style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                    color = palette.text,
                )
                Text(
                    stringResource(R.string.inv_uncounted_body),
                    style = store.denco.assembler.ui.theme.RzText.hint,
                    color = palette.t2,
                )
                // weight with fill = false lets the list take only the height its content needs,
                // up to the space left in the sheet's column, so the buttons below stay on screen
                // while a long list scrolls.
                Column(
                    Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(store.denco.assembler.ui.theme.Rz.spaceXs),
                ) {
                    // take returns at most UNCOUNTED_SHOWN rows; a shorter list is shown whole.
                    for (row in sheet.rows.take(UNCOUNTED_SHOWN)) {
                        // Rows are drawn with RowTone.None, false, null and an empty click
                        // handler, so tapping a row here does nothing.
                        store.denco.assembler.feature.wms.inventory.PositionRow(row.sku, store.denco.assembler.feature.wms.inventory.RowTone.None, false, null) {}
                    }
                }
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(store.denco.assembler.ui.theme.Rz.spaceXs)) {
                    // actions.doneAnyway carries on despite the uncounted rows, while the back
                    // button below only dismisses.
                    store.denco.assembler.ui.component.rz.RzButton(
                        stringResource(R.string.inv_done_rest),
                        actions.doneAnyway,
                        store.denco.assembler.ui.component.rz.RzBtn.Accent,
                        Modifier.fillMaxWidth(),
                    )
                    store.denco.assembler.ui.component.rz.RzButton(
                        stringResource(R.string.inv_back),
                        actions.dismiss,
                        store.denco.assembler.ui.component.rz.RzBtn.Neutral,
                        Modifier.fillMaxWidth(),
                    )
                }
            }

        is store.denco.assembler.feature.wms.inventory.InvSheet.Keypad -> store.denco.assembler.ui.component.rz.RzSheet(onDismiss = actions.dismiss) {
            // The header row is looked up in ui.rows by the sheet's key; if no row matches, the
            // header is skipped and the keypad is still shown.
            val key = sheet.key
            ui.rows.firstOrNull { it.key == key }?.let { row ->
                Text(
                    listOfNotNull(row.sku.name, row.sku.skuCode).joinToString(" · "),
                    style = store.denco.assembler.ui.theme.RzText.journalTitle,
                    color = palette.text,
                )
            }
            // The digits shown come from ui, so the typed value lives in the caller's state and
            // changes only through actions.digit and actions.backspace.
            KeypadValue(ui.digits)
            // The last argument is always true here, whereas the NoLabel sheet passes whether any
            // digit has been entered.
            store.denco.assembler.feature.wms.inventory.InvKeypad(actions.digit, actions.backspace, actions.keypadOk, true)
        }

        // NoLabel is matched by equality, without is, because it is a single object case and has
        // no fields to read.
        store.denco.assembler.feature.wms.inventory.InvSheet.NoLabel -> store.denco.assembler.ui.component.rz.RzSheet(onDismiss = actions.dismiss) {
            Text(
                stringResource(R.string.inv_nolabel_title),
                style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                color = palette.text,
            )
            KeypadValue(ui.digits)
            // The fourth argument is false while ui.digits is empty and turns true after the first
            // digit is entered.
            store.denco.assembler.feature.wms.inventory.InvKeypad(
                actions.digit,
                actions.backspace,
                actions.keypadOk,
                ui.digits.isNotEmpty(),
            )
        }

        is store.denco.assembler.feature.wms.inventory.InvSheet.Reason -> ReasonSheet(ui, sheet, actions)

        // With no sheet requested nothing is drawn, so the screen shows no sheet at all.
        null -> Unit
    }
}

/**
 * Shows a caption above the typed value in large centered text; an empty value is shown as "·" so
 * the large line is never blank.
 */
@Composable
private fun KeypadValue(value: String) {
    val palette = store.denco.assembler.ui.theme.rzPalette()
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.inv_keypad_title),
            style = store.denco.assembler.ui.theme.RzText.cab,
            color = palette.t3,
        )
        Text(
            value.ifEmpty { "·" },
            style = store.denco.assembler.ui.theme.RzText.qtyBig,
            color = palette.text,
        )
    }
}

/**
 * Draws nothing when ui.spot is null, when it has no lines, or when no line has reason.lineId,
 * because the early return happens before RzSheet is called.
 */
@Composable
private fun ReasonSheet(ui: store.denco.assembler.feature.wms.inventory.InvUi, reason: store.denco.assembler.feature.wms.inventory.InvSheet.Reason, actions: store.denco.assembler.feature.wms.inventory.InvActions) {
    val palette = store.denco.assembler.ui.theme.rzPalette()
    val line = ui.spot?.lines?.find { it.id == reason.lineId } ?: return
    // A null diff counts as 0, and abs keeps only the size: a diff of -3 and a diff of 3 both put
    // 3 in the title.
    val delta = abs(line.diff ?: 0)
    // The title falls back to the skuCode when there is no name, and to an empty string when both
    // are missing.
    val name = line.sku.name ?: line.sku.skuCode.orEmpty()
    store.denco.assembler.ui.component.rz.RzSheet(onDismiss = actions.dismiss) {
        // Only the exact string "found" shows the surplus reasons; any other action value, "loss"
        // included, shows the loss reasons.
        if (reason.action == "found") {
            Text(
                stringResource(R.string.inv_reason_found_title, delta, name),
                style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                color = palette.text,
            )
            Text(
                stringResource(R.string.inv_reason_body_found),
                style = store.denco.assembler.ui.theme.RzText.hint,
                color = palette.t2,
            )
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_found_extra), stringResource(R.string.inv_r_found_extra_sub), Icons.Outlined.Add) {
                // actions.apply takes the line id, the direction string and a reason code; each
                // option in a branch sends the same direction with its own code.
                actions.apply(line.id, "found", "found_extra")
            }
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_receipt), stringResource(R.string.inv_r_receipt_sub), Icons.Outlined.Download) {
                actions.apply(line.id, "found", "receipt_error")
            }
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_other), stringResource(R.string.inv_r_other_sub), Icons.Outlined.MoreHoriz) {
                actions.apply(line.id, "found", "other")
            }
            // This hint appears only with the surplus reasons, while the note drawn at the end of
            // the sheet shows in both branches.
            store.denco.assembler.ui.component.rz.RzHint(stringResource(R.string.inv_checked_doc), Icons.Outlined.Checklist)
        } else {
            Text(
                stringResource(R.string.inv_reason_loss_title, delta, name),
                style = store.denco.assembler.ui.theme.RzText.sheetTitle,
                color = palette.text,
            )
            Text(
                stringResource(R.string.inv_reason_body_loss),
                style = store.denco.assembler.ui.theme.RzText.hint,
                color = palette.t2,
            )
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_not_found), stringResource(R.string.inv_r_not_found_sub), Icons.Outlined.Info) {
                // Loss reasons use the direction "loss" together with the codes not_found, damaged
                // or accounting_error.
                actions.apply(line.id, "loss", "not_found")
            }
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_damaged), stringResource(R.string.inv_r_damaged_sub), Icons.Outlined.Close) {
                actions.apply(line.id, "loss", "damaged")
            }
            store.denco.assembler.feature.wms.inventory.SheetOption(stringResource(R.string.inv_r_acc), stringResource(R.string.inv_r_acc_sub), Icons.Outlined.Checklist) {
                actions.apply(line.id, "loss", "accounting_error")
            }
        }
        // This note sits outside the if/else, so it closes the sheet in both the found and the
        // loss layouts.
        store.denco.assembler.ui.component.rz.RzHint(stringResource(R.string.inv_cz_note), Icons.Outlined.Info)
    }
}
