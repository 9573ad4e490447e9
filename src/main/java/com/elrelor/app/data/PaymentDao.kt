package com.elrelor.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao {
    /**
     * With IGNORE, a row whose dedupKey already exists is skipped and -1 is returned instead of a
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(payment: Payment): Long // dedupKey 중복이면 -1 반환(무시됨)

    /**
     * Newest first. The Flow emits again whenever the payments table changes.
     */
    @Query("SELECT * FROM payments ORDER BY occurredAt DESC")
    fun observeAll(): Flow<List<Payment>>

    @Query("SELECT * FROM payments WHERE id = :id")
    suspend fun getById(id: Long): Payment?

    @Query("DELETE FROM payments WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Matches the row by id. If no row has that id, nothing changes.
     */
    @Update
    suspend fun update(payment: Payment)

    /** 백업/동기화 대상: 아직 전송 안 된 건. */
    @Query("SELECT * FROM payments WHERE syncedAt IS NULL ORDER BY occurredAt LIMIT :limit")
    suspend fun getUnsynced(limit: Int = 100): List<Payment>

    /** 주어진 기간 안에서 같은 dedupKey를 가진 건. */
    @Query("SELECT * FROM payments WHERE dedupKey = :key AND occurredAt BETWEEN :fromTs AND :toTs ORDER BY occurredAt ASC LIMIT 1")
    suspend fun findDuplicate(key: String, fromTs: Long, toTs: Long): Payment?

    @Query("UPDATE payments SET syncedAt = :ts WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>, ts: Long)

    /**
     * Removes every payment, synced or not.
     */
    @Query("DELETE FROM payments")
    suspend fun deleteAll()

    /** 보관 기간 초과분(cutoffTs=ms 이전) 삭제. 삭제된 행 수 반환. */
    @Query("DELETE FROM payments WHERE occurredAt < :cutoffTs")
    suspend fun deleteOlderThan(cutoffTs: Long): Int

    /** 주소 미기록 건만 — 역지오코딩 대상. */
    @Query("SELECT * FROM payments WHERE subLocality IS NULL AND (latitude IS NOT NULL OR geocellLat IS NOT NULL)")
    suspend fun getUnlocated(): List<Payment>

    /** 좌표 미보유 건 — 위치 기록 가져오기의 매칭 대상. */
    @Query("SELECT * FROM payments WHERE latitude IS NULL")
    suspend fun getWithoutCoordinates(): List<Payment>
}
