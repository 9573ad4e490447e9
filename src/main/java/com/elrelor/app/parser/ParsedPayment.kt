/*
 * Holds one parsed payment message; the merchant and card suffix may be null when not found.
 */
package com.elrelor.app.parser

data class ParsedPayment(
    val amount: Long,
    val merchant: String?,
    val cardLast4: String?,
)
