/*
 * Receives every posted notification, keeps only those from whitelisted packages, and hands their
 * title and text to PaymentRecorder on a background scope that lives as long as the service.
 */
package com.elrelor.app.capture

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.elrelor.app.data.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Records payments from the notifications of the payment apps in Prefs.notifWhitelist. */
class PaymentNotificationListener : NotificationListenerService() {
    /**
     * SupervisorJob keeps one failed record from cancelling the others; IO because recording does
     * database and location work.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // The whitelist is read from prefs on each notification, so a change applies to the next
        // one.
        if (sbn.packageName !in Prefs(this).notifWhitelist) return
        val extras = sbn.notification.extras
        // Joins whichever of title and text are present with a newline; with neither, the empty
        // text is still passed on.
        val text = listOfNotNull(
            extras.getCharSequence(Notification.EXTRA_TITLE),
            extras.getCharSequence(Notification.EXTRA_TEXT)
        ).joinToString("\n")
        scope.launch {
            PaymentRecorder.record(applicationContext, text, "NOTIFICATION", sbn.packageName, sbn.postTime)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
