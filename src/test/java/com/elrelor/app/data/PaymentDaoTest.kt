package com.elrelor.app.data

import androidx.test.core.app.ApplicationProvider
import com.elrelor.app.payment
import com.elrelor.app.resetApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentDaoTest {
    private val dao by lazy { AppDatabase.get(ApplicationProvider.getApplicationContext()).paymentDao() }

    @After fun tearDown() = resetApp()

    @Test
    fun insertDedupSyncAndRetention() = runBlocking {
        assertTrue(dao.insert(payment(1_000, key = "a")) > 0)
        assertEquals(-1L, dao.insert(payment(2_000, key = "a")))
        val second = dao.insert(payment(5_000, key = "b"))

        val unsynced = dao.getUnsynced()
        assertEquals(listOf(1_000L, 5_000L), unsynced.map { it.occurredAt })
        dao.markSynced(listOf(unsynced[0].id), 9_999)
        assertEquals(listOf(second), dao.getUnsynced().map { it.id })

        assertEquals(1, dao.deleteOlderThan(5_000))
        assertEquals(listOf(5_000L), dao.observeAll().first().map { it.occurredAt })
    }
}
