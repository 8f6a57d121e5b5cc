/*
 * Draws the one sheet that ui.sheet names. Each sheet is an RzSheet with a title, some text and
 * buttons that call back into FhActions, and each one dismisses through a.dismiss. The two keypad
 * sheets share FhKeypadValue and InvKeypad for their digits. They differ in the title they show
 * above the digits and in the fourth argument they pass to InvKeypad.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.feature.wms.inventory.InvKeypad
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Шторки «Нашёл здесь» поверх текущего экрана; без шторки ничего не рисуется. */
@Composable
internal fun FhSheets(ui: FhUi, a: FhActions) {
    val p = rzPalette()
    when (val sheet = ui.sheet) {
        is FhSheet.SkuNotFound -> RzSheet(onDismiss = a.dismiss) {
            Text(stringResource(R.string.inv_wrong_nf_title), style = RzText.sheetTitle, color = p.text)
            Text(stringResource(R.string.inv_wrong_nf_body, sheet.code), style = RzText.hint, color = p.t2)
            Text(stringResource(R.string.inv_wrong_nf_hint), style = RzText.cab, color = p.t3)
            RzButton(stringResource(R.string.inv_scan_again), a.dismiss, RzBtn.Accent, Modifier.fillMaxWidth())
        }
        is FhSheet.NotPlace -> RzSheet(onDismiss = a.dismiss) {
            Text(stringResource(R.string.fh_sheet_not_place), style = RzText.sheetTitle, color = p.text)
            // NotPlace reuses the not-found body string with the scanned code. It differs from
            // SkuNotFound only in its title and in having no hint line.
            Text(stringResource(R.string.inv_wrong_nf_body, sheet.code), style = RzText.hint, color = p.t2)
            RzButton(stringResource(R.string.inv_scan_again), a.dismiss, RzBtn.Accent, Modifier.fillMaxWidth())
        }
        // Другая ячейка при набранных товарах: отправить их с текущей и войти в новую.
        is FhSheet.OtherPlace -> RzSheet(onDismiss = a.dismiss) {
            Text(stringResource(R.string.fh_sheet_other_title), style = RzText.sheetTitle, color = p.text)
            // The current place is taken from ui, not from the sheet, and a null place is shown as
            // an empty string.
            Text(
                stringResource(R.string.fh_sheet_other_body, ui.place.orEmpty(), sheet.code),
                style = RzText.hint, color = p.t2,
            )
            RzButton(stringResource(R.string.fh_sheet_other_send), a.sendAndSwitch, RzBtn.Accent, Modifier.fillMaxWidth())
            RzButton(stringResource(R.string.inv_back), a.dismiss, RzBtn.Neutral, Modifier.fillMaxWidth())
        }
        is FhSheet.Keypad -> RzSheet(onDismiss = a.dismiss) {
            // The title comes from the item whose key matches the sheet's key. If no item matches,
            // no title is drawn and the keypad still shows. A null name or code is left out of the
            // joined line.
            ui.items.firstOrNull { it.key == sheet.key }?.let { item ->
                Text(
                    listOfNotNull(item.name, item.code).joinToString(" · "),
                    style = RzText.journalTitle, color = p.text,
                )
            }
            FhKeypadValue(ui.digits)
            // This sheet always passes true as the fourth argument, while the no-label sheet
            // passes ui.digits.isNotEmpty().
            InvKeypad(a.digit, a.backspace, a.keypadOk, true)
        }
        is FhSheet.Refused -> RzSheet(onDismiss = a.dismiss) {
            Text(stringResource(R.string.fh_sheet_refused), style = RzText.sheetTitle, color = p.text)
            // A null refusal text falls back to the generic refused string.
            Text(sheet.text ?: stringResource(R.string.rz_err_refused), style = RzText.hint, color = p.t2)
            RzButton(stringResource(R.string.inv_ok), a.dismiss, RzBtn.Accent, Modifier.fillMaxWidth())
        }
        FhSheet.NoLabel -> RzSheet(onDismiss = a.dismiss) {
            Text(stringResource(R.string.inv_nolabel_title), style = RzText.sheetTitle, color = p.text)
            FhKeypadValue(ui.digits)
            InvKeypad(a.digit, a.backspace, a.keypadOk, ui.digits.isNotEmpty())
        }
        null -> Unit
    }
}

@Composable
private fun FhKeypadValue(value: String) {
    val p = rzPalette()
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.inv_keypad_title), style = RzText.cab, color = p.t3)
        // An empty value shows a middle dot, so the big value line is never blank.
        Text(value.ifEmpty { "·" }, style = RzText.qtyBig, color = p.text)
    }
}
