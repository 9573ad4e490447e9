package com.elrelor.app.ui

import com.elrelor.app.data.Payment

// TimelineItemsKeyLambda — maps an index to the key of the payment at that index.
internal class TimelineItemsKeyLambda(
    private val key: (Payment) -> Any,
    private val items: List<Payment>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // index must point into items, and lazy lists need key's results to be unique.
        return key(items[index])
    }
}
