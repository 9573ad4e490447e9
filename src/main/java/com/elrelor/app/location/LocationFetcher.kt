/*
 * Requests one current location fix from the fused location provider and suspends until the
 * request's task succeeds or fails. It needs fine or coarse location permission. It returns null
 * when permission is missing, when no fix is available, or when the request fails.
 */
package com.elrelor.app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches a single location fix.
 */
object LocationFetcher {

    @SuppressLint("MissingPermission")
    suspend fun fetchOnce(context: Context): FixedLocation? {
        // Without either permission the client is never created, so no request is made.
        if (!hasLocationPermission(context)) return null
        val client = LocationServices.getFusedLocationProviderClient(context)
        // A cached fix up to 30 seconds old is accepted, and the request runs for at most 10
        // seconds at balanced power accuracy.
        val req = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setMaxUpdateAgeMillis(30_000)
            .setDurationMillis(10_000)
            .build()
        val cts = CancellationTokenSource()

        // The coroutine resumes once, from whichever of the success or failure listeners fires.
        return suspendCoroutine { cont ->
            client.getCurrentLocation(req, cts.token)
                .addOnSuccessListener { loc ->
                    cont.resume(loc?.let {
                        // A successful task can still deliver a null location, which becomes a
                        // null result.
                        FixedLocation(it.latitude, it.longitude, it.accuracy)
                    })
                }
                .addOnFailureListener { cont.resume(null) }
        }
    }

    /**
     * Either permission on its own is enough.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
}
