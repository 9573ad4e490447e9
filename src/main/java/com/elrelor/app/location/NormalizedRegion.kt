package com.elrelor.app.location

/**
 * Location output of [LocationNormalizer]: resolved regions plus a coarse
 * [geocellLat]/[geocellLon] bucket.
 *
 * Segments are best-effort and geocoder-resolvable: any of them can be null
 * when offline, in an unsupported script/locale, or over water.
 *
 * @property country ISO-3166 alpha-2 country code (e.g. "IN").
 * @property countryName Full country name as resolved for the geocoder locale.
 * @property admin State / province / top admin subdivision.
 * @property locality City / town.
 * @property subLocality Neighbourhood / suburb, or the thoroughfare when none.
 * @property featureName POI / exact place name when available (often null on
 *   coarse fixes).
 * @property geocellLat Latitude snapped to the normalizer's geocell grid
 *   (100 m cells by default).
 * @property geocellLon Longitude snapped to the normalizer's geocell grid.
 */
data class NormalizedRegion(
    val country: String? = null,
    val countryName: String? = null,
    val admin: String? = null,
    val locality: String? = null,
    val subLocality: String? = null,
    val featureName: String? = null,
    val geocellLat: Double,
    val geocellLon: Double,
)
