/*
 * Turns an incoming SMS broadcast into one message body and records it off the main thread.
 * goAsync keeps the broadcast alive until recording ends.
 */
package com.elrelor.app.capture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.elrelor.app.data.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Records payments from incoming SMS while SMS capture is on. */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!Prefs(context).smsCaptureEnabled) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (parts.isNullOrEmpty()) return
        // The parts of a long message are joined in order with no separator; a part with no body
        // adds nothing.
        val body = parts.joinToString("") { it.messageBody.orEmpty() }
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Sender and time come from the first part only.
                PaymentRecorder.record(context.applicationContext, body, "SMS", parts[0].originatingAddress, parts[0].timestampMillis)
            } finally {
                // Placed in finally, so the broadcast is released even when recording throws.
                pending.finish()
            }
        }
    }
}
