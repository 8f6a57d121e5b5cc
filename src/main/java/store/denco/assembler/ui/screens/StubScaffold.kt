package store.denco.assembler.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.theme.Dimens

/**
 * Пустой каркас экрана-заглушки: название экрана и при необходимости
 * кнопка основного действия. Используется для ещё не реализованных экранов.
 * Кнопка скрыта, если не переданы [primaryActionLabel] и [onPrimaryAction] —
 * это тот же каркас без CTA.
 *
 * @param title заголовок экрана.
 * @param primaryActionLabel надпись на основной кнопке; null, пока действие не определено.
 * @param onPrimaryAction обработчик нажатия; null, пока действие не реализовано.
 */
@Composable
fun StubScaffold(
    title: String,
    primaryActionLabel: String? = null,
    onPrimaryAction: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceLg),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.colorScheme.primary,
        )
        // The button appears only when both label and handler are given; either one alone still
        // yields the bare title, so a stub never shows a dead or blank button.
        if (primaryActionLabel != null && onPrimaryAction != null) {
            // heightIn sets only a minimum, so a long or wrapped label can still make the button
            // taller than Dimens.targetSecondary.
            Button(
                onClick = onPrimaryAction,
                modifier = Modifier
                    .padding(top = Dimens.spaceXl)
                    .heightIn(min = Dimens.targetSecondary),
            ) {
                Text(primaryActionLabel, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
