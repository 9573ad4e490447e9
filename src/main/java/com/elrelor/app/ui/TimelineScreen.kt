/*
 * Shows the stored payments as a scrolling list of cards and lets the user add a note to a payment
 * or delete it. TimelineScreen collects vm.payments as Compose state, so each new list recomposes
 * the cards. Each card's click handler is built from its payment and the shared editing state.
 * While editing holds a payment, NoteDialog is shown for it. Saving or deleting calls the view
 * model and then clears editing, which removes the dialog. The note text stays only in the dialog
 * until Save is pressed.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elrelor.app.R
import com.elrelor.app.data.Payment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TimelineScreen(vm: MainViewModel) {
    val payments by vm.payments.collectAsState()
    // Holds the payment whose dialog is open, and null means no dialog. Because it is remembered,
    // it survives recomposition while the screen stays in composition.
    val editing = remember { mutableStateOf<Payment?>(null) }
    // On an empty list the title and body texts appear above the list. The list is still composed,
    // with no items.
    if (payments.isEmpty()) {
        Column(Modifier.padding(horizontal = Gutter.dp, vertical = 24.dp)) {
            Text(stringResource(R.string.empty_payments_title), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.empty_payments_body), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // Remembered, so one formatter serves every card. It prints year-month-day and 24-hour time in
    // the default locale and time zone.
    val fmt = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    LazyColumn(Modifier.fillMaxSize()) {
        // TimelineContentType returns null for every item, so all cards share one content type.
        items(payments.size, TimelineItemsKeyLambda({ it.id }, payments), TimelineContentType) { i ->
            val p = payments[i]
            IosCard(onClick = TimelineEditAction(p, editing)) {
                Row(Modifier.fillMaxWidth()) {
                    Text(p.merchant ?: stringResource(R.string.merchant_unknown), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    // %,d groups digits by the default locale, so an amount of 12000 shows as
                    // "12,000 won" in an English locale.
                    Text("${String.format("%,d", p.amount)} won", fontWeight = FontWeight.SemiBold)
                }
                Text(fmt.format(Date(p.occurredAt)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Text(p.address ?: stringResource(R.string.location_unknown), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // The note line is left out entirely when userNote is null.
                p.userNote?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
        }
    }
    // Every close path sets editing back to null, which drops the dialog on the next
    // recomposition.
    editing.value?.let { p -> NoteDialog(p, vm) { editing.value = null } }
}

@Composable
private fun NoteDialog(payment: Payment, vm: MainViewModel, onClose: () -> Unit) {
    // Keyed on the payment id, so opening another payment restarts the field from that payment's
    // note. A null note starts empty.
    var note by remember(payment.id) { mutableStateOf(payment.userNote.orEmpty()) }
    // Tapping outside or pressing back calls onClose only, so unsaved text is dropped.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.dialog_payment_title)) },
        text = { OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.label_note)) }) },
        confirmButton = {
            TextButton({ vm.updateNote(payment.id, note); onClose() }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = {
            Row {
                // Deletes without a further confirmation, then closes.
                TextButton({ vm.delete(payment.id); onClose() }) { Text(stringResource(R.string.action_delete)) }
                TextButton(onClose) { Text(stringResource(R.string.action_cancel)) }
            }
        }
    )
}
