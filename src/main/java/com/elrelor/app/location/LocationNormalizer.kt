package com.elrelor.app.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import kotlin.coroutines.resume
import kotlin.math.cos
import kotlin.math.round
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale

/**
 * Normalizes a raw fix into regions plus a geocell bucket.
 * Geocoding uses the framework [Geocoder]; results vary by region/provider and
 * may be null when offline or unsupported.
 */
object LocationNormalizer {

    /**
     * Reverse-geocodes (lat, lon), using the non-blocking listener API on API 33+.
     *
     * Each region segment is best-effort and may be null when the device/locale
     * can't resolve it or the geocoder is unavailable. The geocell
     * ([NormalizedRegion.geocellLat]/[NormalizedRegion.geocellLon]) is always
     * filled, even when every region lookup fails.
     */
    suspend fun normalize(
        context: Context,
        latitude: Double,
        longitude: Double,
        locale: Locale = Locale.getDefault(),
    ): NormalizedRegion {
        // The geocell comes from the raw fix alone, so it is set even when geocoding returns null.
        val (gLat, gLon) = toGeocell(latitude, longitude)
        val addr = reverseGeocode(context, latitude, longitude, locale)

        val country = addr?.countryCode // ISO-3166 alpha-2 code
        val countryName = addr?.countryName
        val admin = addr?.adminArea
        val locality = addr?.locality
        val subLocality = addr?.subLocality ?: addr?.thoroughfare
        // Drop featureName when it is just the house number.
        val feature = addr?.featureName?.takeIf { it != addr.subThoroughfare }

        return NormalizedRegion(
            country = country,
            countryName = countryName,
            admin = admin,
            locality = locality,
            subLocality = subLocality,
            featureName = feature,
            geocellLat = gLat,
            geocellLon = gLon,
        )
    }

    /**
     * Snap a fix to a grid of roughly [meters] per cell, using ~111 320 m per
     * degree of latitude and scaling longitude by cos(lat).
     */
    fun toGeocell(lat: Double, lon: Double, meters: Double = 100.0): Pair<Double, Double> {
        // With 100 m cells this is about 0.000898° of latitude.
        val degLat = meters / 111_320.0
        // The floor on cos(lat) keeps degLon finite at the poles, where cos reaches about zero. At
        // lat 60, cos is 0.5, so a 100 m cell is about 0.0018° of longitude.
        val degLon = meters / (cos(Math.toRadians(lat)).coerceAtLeast(1e-6) * 111_320.0)
        // Snaps to the nearest multiple of the cell size. An exact half rounds to the even
        // multiple.
        val cLat = round(lat / degLat) * degLat
        val cLon = round(lon / degLon) * degLon
        return cLat to cLon
    }

    private suspend fun reverseGeocode(
        context: Context,
        lat: Double,
        lon: Double,
        locale: Locale,
    ): Address? {
        // Without a geocoder backend, every region segment stays null.
        if (!Geocoder.isPresent()) return null
        val geocoder = Geocoder(context, locale)
        return try {
            if (Build.VERSION.SDK_INT >= 33) {
                suspendCancellableCoroutine { cont ->
                    geocoder.getFromLocation(lat, lon, 1, object : Geocoder.GeocodeListener {
                        override fun onGeocode(results: MutableList<Address>) {
                            // An empty result list resolves to null, the same as a failed lookup.
                            cont.resume(results.firstOrNull())
                        }

                        override fun onError(errorMessage: String?) {
                            // Errors resolve to null rather than throwing, so both API paths
                            // report failure the same way.
                            cont.resume(null)
                        }
                    })
                }
            } else {
                @Suppress("DEPRECATION")
                geocoder.getFromLocation(lat, lon, 1)?.firstOrNull()
            }
        } catch (_: Throwable) {
            null // offline / service unavailable
        }
    }

    /**
     * Compose the human-readable place label from the available region
     * details, from country down to sub-locality, skipping a segment that
     * repeats the one above it. Returns an empty string when nothing resolved.
     */
    fun NormalizedRegion.label(): String {
        // Each segment is compared only with the one directly above it, so repeats further apart
        // still appear.
        val parts = listOfNotNull(
            countryName ?: country,
            admin?.takeIf { it != countryName },
            locality?.takeIf { it != admin },
            subLocality?.takeIf { it != locality },
        )
        return parts.joinToString(" · ")
    }
}
