/*
 * Holds one location fix as latitude, longitude and accuracy in metres.
 */
package com.elrelor.app.location

data class FixedLocation(
    val lat: Double,
    val lon: Double,
    val accuracyM: Float
)
