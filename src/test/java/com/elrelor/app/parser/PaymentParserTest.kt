/*
 * Fixes the parser's behaviour on sample messages: which texts count as payments, and which number
 * is the amount.
 */
package com.elrelor.app.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentParserTest {
    @Test
    fun approvalGivesAmountCardAndMerchant() {
        val p = PaymentParser.parse("[Web발신]\n신한카드(1234) 승인\n12,500원\n가맹점: 스타벅스 강남점")!!
        assertEquals(12_500L, p.amount)
        assertEquals("1234", p.cardLast4)
        assertEquals("스타벅스 강남점", p.merchant)
        // "en" ending "been" is no merchant label.
        assertEquals("Starbucks", PaymentParser.parse("Your card has been charged 12,000 KRW at Starbucks")!!.merchant)
    }

    @Test
    fun cancellationAndOtpAreRejected() {
        // A cancellation, an OTP and a plain time all give null.
        assertNull(PaymentParser.parse("신한카드(1234) 승인취소 12,500원 스타벅스"))
        assertNull(PaymentParser.parse("Your OTP for payment of USD 25.00 is 482913"))
        assertNull(PaymentParser.parse("Hello, see you at 10"))
    }

    @Test
    fun amountClosestToCurrencyWins() {
        // The balance is larger but farther from the currency word, so 45,000 is taken.
        assertEquals(45_000L, PaymentParser.parse("Card ending 9876 charged 45,000 KRW at CU, balance 1,230,000")!!.amount)
        // "rs" inside "Hours" is no rupee sign, so the card number is not taken for the amount.
        assertEquals(23_000L, PaymentParser.parse("Purchase at Hours Cafe, card 4321, total 23,000")!!.amount)
    }

    @Test
    fun laterSeparatorIsTheDecimalPoint() {
        // Cents are dropped, so 1.234,56 reads as 1234.
        assertEquals(1234L, PaymentParser.parse("Pago aprobado € 1.234,56 en Zara")!!.amount)
        assertEquals(1234L, PaymentParser.parseAmount("1.234,56"))
        // A lone comma with two digits after it is read as the decimal point. The "12,500원" above
        // still gives 12500.
        assertEquals(12L, PaymentParser.parseAmount("12,50"))
    }
}
