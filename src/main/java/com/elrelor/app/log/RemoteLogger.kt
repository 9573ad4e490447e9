/*
 * Gates info logging on one flag, which init copies from the stored debug-log setting.
 */
package com.elrelor.app.log

import android.content.Context
import android.util.Log
import com.elrelor.app.data.Prefs

/** Debug log, written to android.util.Log only while the user has debug logs on. */
object RemoteLogger {
    /**
     * Volatile, so capture threads see a change made elsewhere; false until set.
     */
    @Volatile var enabled: Boolean = false

    fun init(context: Context) {
        enabled = Prefs(context).debugLogsEnabled
    }

    fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }
}
