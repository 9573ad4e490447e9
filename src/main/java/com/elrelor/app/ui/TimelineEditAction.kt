package com.elrelor.app.ui

import androidx.compose.runtime.MutableState
import com.elrelor.app.data.Payment

// TimelineEditAction — click action of a timeline row: sets the editing state to the row's payment.
internal class TimelineEditAction(
    private val payment: Payment,
    private val editing: MutableState<Payment?>
): Function0<Unit> {
    override fun invoke() {
        // Uses the payment captured at construction, not one looked up at click time.
        editing.value = payment
    }
}
