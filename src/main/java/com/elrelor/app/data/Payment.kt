package com.elrelor.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 지출 1건. occurredAt: 결제 발생 시각(ms).
 * dedupKey: 같은 결제를 중복 기록하지 않기 위한 키 — INSERT 시 OnConflict.IGNORE.
 */
@Entity(
    tableName = "payments",
    indices = [Index(value = ["dedupKey"], unique = true), Index("occurredAt")]
)
/**
 * Room fills id when it is 0. createdAt is taken when the object is built, not when it is
 * inserted. The unique dedupKey index makes a second insert with the same key a no-op.
 */
data class Payment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val occurredAt: Long,
    val amount: Long,
    val merchant: String?,
    val cardLast4: String?,
    val sourceType: String,
    val sourceApp: String?,           // 패키지명
    val rawText: String,              // 파싱 원문
    val latitude: Double?,
    val longitude: Double?,
    val accuracyM: Float?,
    val address: String?,             // 역지오코딩 결과(가능할 때)
    val userNote: String?,            // 사용자 메모
    val dedupKey: String,
    val country: String? = null,      // 역지오코딩 국가
    val countryName: String? = null,
    val admin: String? = null,        // 주(州)/도(道) 단위
    val locality: String? = null,     // 도시/구
    val subLocality: String? = null,
    // 격자(geocell) 좌표
    val geocellLat: Double? = null,
    val geocellLon: Double? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val syncedAt: Long? = null        // 백업/동기화 완료 시각
)
