/*
 * Pins down how merchant names map to categories, including rule order and input that matches
 * nothing.
 */
package com.elrelor.app.data

import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryClassifierTest {
    @Test
    fun firstMatchingRuleWins() {
        // The two names share a first word yet land in different categories, so the earliest
        // matching rule decides.
        assertEquals(Category.CAFE, CategoryClassifier.classify("Shell Cafe"))
        assertEquals(Category.FUEL, CategoryClassifier.classify("Shell Station"))
        // Surrounding spaces and a branch suffix still match.
        assertEquals(Category.CONVENIENCE, CategoryClassifier.classify(" GS25 강남점 "))
    }

    @Test
    fun blankOrUnknownIsOther() {
        assertEquals(Category.OTHER, CategoryClassifier.classify(null))
        assertEquals(Category.OTHER, CategoryClassifier.classify("   "))
        assertEquals(Category.OTHER, CategoryClassifier.classify("Zyx"))
    }
}
