// Stand-in for Google Play services' fused location provider (com.google.android.gms:play-services-location),
// whose host app no machine here has. Only the members that LocationFetcher calls; a fix comes from the
// framework's LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}

object Priority {
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

class CurrentLocationRequest private constructor(val priority: Int, val maxUpdateAgeMillis: Long, val durationMillis: Long) {
    class Builder {
        private var priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY
        private var maxUpdateAgeMillis = 60_000L
        private var durationMillis = Long.MAX_VALUE
        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setMaxUpdateAgeMillis(millis: Long) = apply { maxUpdateAgeMillis = millis }
        fun setDurationMillis(millis: Long) = apply { durationMillis = millis }
        fun build() = CurrentLocationRequest(priority, maxUpdateAgeMillis, durationMillis)
    }
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /** The newest last-known fix of the framework's providers, when it is no older than the request allows; else null. */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(request: CurrentLocationRequest, token: CancellationToken): Task<Location?> {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The token, priority and duration are ignored here, and providers are read synchronously.
        // The real client honors all three, completes asynchronously, and computes a fresh fix
        // when no recent one is cached.
        return Task.of {
            lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.takeIf { System.currentTimeMillis() - it.time <= request.maxUpdateAgeMillis }
        }
    }
}
