/*
 * Reads a message text and returns a ParsedPayment, or null when the text does not look like a
 * completed charge. parse first checks the lowercased text against the keyword lists. It then gets
 * the amount from findBestAmount, which ranks AMOUNT_RE matches by their distance to
 * CURRENCY_HINT_RE matches and converts each with parseAmount. The card suffix and merchant are
 * optional and are read separately from the same trimmed text.
 */
package com.elrelor.app.parser

object PaymentParser {
    /**
     * These are lowercased once at load, so parse can use plain substring checks; at least one
     * keyword must appear.
     */
    private val POSITIVE: List<String> = listOf(
        "승인", "결제", "사용", "출금", "이용",
        "approved", "charged", "paid", "payment", "purchase",
        "transaction", "debited", "spent", "withdrawn", "billed",
        "承認", "利用", "決済", "支払", "引き落とし", "購入",
        "授權", "授权", "消費", "消费", "支付", "已扣款", "扣款",
        "स्वीकृत", "भुगतान", "खर्च", "डेबिट", "खरीदा",
        "aprobado", "cargo", "pago", "compra", "débito", "debito", "transacción",
        "aprovado", "cobrança", "pagamento", "compra", "débito", "transação",
        "одобр", "оплат", "покупк", "списан", "транзакц",
        "disetujui", "pembayaran", "transaksi", "pembelian", "dibayar",
        "đã duyệt", "thanh toán", "giao dịch", "đã trừ", "đã thanh toán",
    ).map { it.lowercase() }

    /**
     * Any hit rejects the message even when positive words are present. Matching is by substring,
     * so a keyword inside a longer word also counts.
     */
    private val NEGATIVE: List<String> = listOf(
        "취소", "환불", "거절", "실패", "광고", "이벤트", "당첨", "예약",
        "refund", "cancelled", "canceled", "declined", "reversed", "denied",
        "failed", "verification code", "otp", "promo", "advertise",
        "取消", "返金", "拒否", "失敗",
        "取消", "退款", "拒絕", "拒绝", "失敗", "失败",
        "रद्द", "वापसी", "अस्वीकृत",
        "cancelado", "reembolso", "devolución", "rechazado", "promoción",
        "cancelado", "reembolso", "devolução", "rejeitado",
        "отмен", "возврат", "отклон", "реклам",
        "dibatalkan", "dikembalikan", "ditolak", "promo",
        "hủy", "hoàn tiền", "từ chối",
    ).map { it.lowercase() }

    private val CURRENCY_HINT_RE = Regex(
        """(?:[$€£¥₩₹₽元円]|원|円|(?<!\p{L})(?:руб|(?:RUB|USD|EUR|GBP|JPY|KRW|INR|BRL|IDR|VND|TWD|Rp\.?|R\$|NT\$|Rs\.?|HK\$|S\$|A\$|CA\$)(?!\p{L})))""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Group 1 is either a grouped number such as 1'234 or 12 345,50, or a plain digit run with up
     * to two decimals. The lookarounds keep a match from starting or ending inside a longer digit
     * run.
     */
    private val AMOUNT_RE =
        Regex("""(?<![0-9])(\d{1,3}(?:[.,'\s\u00A0]\d{3})+(?:[.,]\d{1,2})?|\d+(?:[.,]\d{1,2})?)(?![0-9])""")

    /**
     * Patterns are tried in list order, and the first one that matches anywhere wins, even if a
     * later pattern matches earlier in the text.
     */
    private val CARD_LAST4_PATTERNS: List<Regex> = listOf(
        Regex("""(?:ending(?:\s+in)?|ends?\s+(?:in|with))\s*\*?(\d{4})(?!\d)""", RegexOption.IGNORE_CASE),
        Regex("""(?:\*+|x{2,}|×{2,}|·+|・+)\s*(\d{4})(?!\d)""", RegexOption.IGNORE_CASE),
        Regex("""(?:final|finalizada|termina(?:\s+en)?|terminada)[^0-9\n]{0,8}(\d{4})(?!\d)""", RegexOption.IGNORE_CASE),
        Regex("""(?:card|카드|tarjeta|cartão|kartu|thẻ|карт[аы]?|カード|卡)[^0-9\n]{0,15}(\d{4})(?!\d)""", RegexOption.IGNORE_CASE),
        Regex("""\((\d{4})\)"""),
    )

    /**
     * The short labels need a non-letter before them, so the "at" inside "that" is not taken as a
     * label.
     */
    private val MERCHANT_LABEL_RE = Regex(
        """(?:가맹점|사용처|이용처|(?<!\p{L})(?:merchant|store|at|en|em|na|tại|tempat)|店|商家)[:\s]+([^\n\r]{2,60})""",
        RegexOption.IGNORE_CASE,
    )

    fun parse(text: String): ParsedPayment? {
        val t = text.trim()
        if (t.isEmpty()) return null
        val low = t.lowercase()
        if (POSITIVE.none { low.contains(it) }) return null
        if (NEGATIVE.any { low.contains(it) }) return null
        val amount = findBestAmount(t) ?: return null
        if (amount < 1 || amount > 100_000_000L) return null
        val cardLast4 = CARD_LAST4_PATTERNS.firstNotNullOfOrNull { it.find(t)?.groupValues?.get(1) }
        val merchant = extractMerchant(t)
        return ParsedPayment(amount, merchant, cardLast4)
    }

    private fun findBestAmount(text: String): Long? {
        val currencyMatches = CURRENCY_HINT_RE.findAll(text).toList()
        if (currencyMatches.isNotEmpty()) {
            // Prefer the amount closest to any currency marker.
            val candidates = AMOUNT_RE.findAll(text).mapNotNull { am ->
                val n = parseAmount(am.value) ?: return@mapNotNull null
                if (n !in 1..100_000_000L) return@mapNotNull null
                // This is the gap in characters to the nearest marker, and zero on overlap; for ₩
                // at index 0 and 12,000 at 1..6, the gap is 1.
                val dist = currencyMatches.minOf { cm ->
                    when {
                        am.range.last < cm.range.first -> cm.range.first - am.range.last
                        am.range.first > cm.range.last -> am.range.first - cm.range.last
                        else -> 0
                    }
                }
                AmountCandidate(n, dist)
            }.toList()
            // Ties go to the earliest candidate. If every match was filtered out, control falls
            // through to the fallback below.
            candidates.minByOrNull { it.dist }?.let { return it.n }
        }
        // Without a usable currency hint, take the largest plausible number of at least 3 digits.
        return AMOUNT_RE.findAll(text)
            .filter { it.value.replace(Regex("[^0-9]"), "").length >= 3 }
            .mapNotNull { parseAmount(it.value) }
            .filter { it in 100..100_000_000L }
            .maxByOrNull { it }
    }

    // Drops the fractional part: a lone '.' or ',' followed by 1-2 digits, or the later of both when mixed,
    // is treated as the decimal separator; all other separators are grouping.
    internal fun parseAmount(raw: String): Long? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        val lastDot = s.lastIndexOf('.')
        val lastComma = s.lastIndexOf(',')
        // With both separators, as in 1.234,56, the comma at 5 comes after the dot at 1, so the
        // comma is the decimal and the result is 1234. In 1.234 alone, three digits follow the
        // dot, so it is grouping and the result is 1234.
        val decimalIdx: Int = when {
            lastDot < 0 && lastComma < 0 -> -1
            lastDot < 0 -> if ((s.length - lastComma - 1) in 1..2 && s.count { it == ',' } == 1) lastComma else -1
            lastComma < 0 -> if ((s.length - lastDot - 1) in 1..2 && s.count { it == '.' } == 1) lastDot else -1
            else -> if (lastDot > lastComma) lastDot else lastComma
        }
        val intPart = if (decimalIdx >= 0) s.substring(0, decimalIdx) else s
        val digits = intPart.replace(Regex("[^0-9]"), "")
        if (digits.isEmpty()) return null
        // toLongOrNull gives null if the digit string overflows Long.
        return digits.toLongOrNull()
    }

    private fun extractMerchant(text: String): String? {
        // A labelled value wins outright. It is captured to the end of the line, up to 60
        // characters, then trimmed and cut to 40.
        MERCHANT_LABEL_RE.find(text)?.let { return it.groupValues[1].trim().take(40) }
        // Otherwise the longest line of 3 to 60 characters is used. Lines starting with a bracket
        // are skipped, and so are lines with two or more consecutive digits unless they also hold
        // Hangul or Latin letters. Ties keep the first such line.
        return text.lines()
            .map { it.trim() }
            .filter { it.length in 3..60 && !it.startsWith("[") }
            .filter { !it.matches(Regex(""".*\d{2,}.*""")) || it.contains(Regex("[가-힣A-Za-z]")) }
            .maxByOrNull { it.length }
            ?.take(40)
    }
}
