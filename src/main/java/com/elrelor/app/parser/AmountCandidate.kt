/*
 * Pairs a parsed amount with its character gap to the nearest currency marker.
 */
package com.elrelor.app.parser

internal data class AmountCandidate(val n: Long, val dist: Int)
