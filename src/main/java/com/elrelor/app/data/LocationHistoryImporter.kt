package com.elrelor.app.data

import android.content.Context
import android.location.Geocoder
import android.net.Uri
import android.util.JsonReader
import android.util.JsonToken
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Google Takeout JSON(Records.json) 의 locations 를 스트리밍 파싱하여
 * 위치 미보유 거래에만 매칭한다.
 *
 * 레거시 포맷 (Records.json / 구 Records 기반 Takeout):
 *   {"latitudeE7": 375xxxxx, "longitudeE7": 1400xxxxx, "timestampMs": "...", "accuracy": 50}
 *
 * 신규 포맷 (timeline-export):
 *   {"latitudeE7": ..., "longitudeE7": ..., "timestamp": "2024-01-15T09:23:00.123Z", "accuracy": 50}
 *
 * 매칭 창: ±WINDOW_MS
 *
 * 주의: 거래 시각 기준 ±1일 범위 내 위치만 메모리에 적재 후 이진 탐색.
 */
object LocationHistoryImporter {

    private val isoFmt: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
    private val isoFmtShort: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    private const val WINDOW_MS = 60_000L

    data class Match(val paymentId: Long, val lat: Double, val lng: Double, val accuracy: Float?)

    data class Result(val locationsRead: Int, val matched: Int, val unmatched: Int)

    suspend fun importAndMatch(context: Context, uri: Uri): Result {
        val dao = AppDatabase.get(context).paymentDao()
        val unlocated = dao.getWithoutCoordinates()
        /**
         * Returns before opening the file, so locationsRead stays 0.
         */
        if (unlocated.isEmpty()) {
            return Result(0, 0, 0)
        }

        // 관련 발생 범위를 먼저 확인 (±24H 적재)
        val tsMin = unlocated.minOf { it.occurredAt } - 86_400_000L
        val tsMax = unlocated.maxOf { it.occurredAt } + 86_400_000L

        var locationsRead = 0
        // [tsMs, latE7, lngE7, accuracy]
        val locs = ArrayList<LongArray>()

        val stream = context.contentResolver.openInputStream(uri)
            ?: return Result(0, 0, unlocated.size)
        stream.use { input ->
            JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "locations" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                val tuple = readLocationEntry(reader)
                                // Counts every entry, including malformed ones and ones outside
                                // the range.
                                locationsRead++
                                if (tuple != null && tuple[0] in tsMin..tsMax) {
                                    locs.add(tuple)
                                }
                            }
                            reader.endArray()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            }
        }

        // tsMs 기준 오름차순 정렬
        locs.sortBy { it[0] }
        /**
         * Built after sorting, so each index lines up with locs.
         */
        val tsArr = LongArray(locs.size) { locs[it][0] }

        var matched = 0
        for (p in unlocated) {
            val idx = binarySearchClosest(tsArr, p.occurredAt)
            if (idx < 0) continue
            val candidate = locs[idx]
            val delta = abs(candidate[0] - p.occurredAt)
            // A gap of exactly WINDOW_MS still matches.
            if (delta <= WINDOW_MS) {
                // E7 integers, e.g. 375000000 / 1e7 = 37.5 degrees.
                val lat = candidate[1] / 1e7
                val lng = candidate[2] / 1e7
                val acc = candidate[3].toFloat()
                // Geocoder 가 사용 불가하거나 크래시해도 좌표는 보존
                val addr = reverseGeocode(context, lat, lng)
                dao.update(p.copy(latitude = lat, longitude = lng, accuracyM = acc, address = addr))
                matched++
            }
        }

        return Result(locationsRead, matched, unlocated.size - matched)
    }

    /**
     * locations 배열 내 단일 객체를 파싱.
     * 레거시: timestampMs 문자열, 신규: timestamp ISO 문자열 모두 처리.
     */
    private fun readLocationEntry(reader: JsonReader): LongArray? {
        var latE7: Long = 0
        var lngE7: Long = 0
        var timestampMs: Long = 0
        // A missing accuracy is stored as 0f, not null.
        var accuracy: Long = 0
        var hasLatE7 = false
        var hasLngE7 = false
        var hasTs = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "latitudeE7" -> { latE7 = reader.nextLong(); hasLatE7 = true }
                "longitudeE7" -> { lngE7 = reader.nextLong(); hasLngE7 = true }
                "timestampMs" -> {
                    // 레거시: 문자열 ms
                    timestampMs = reader.nextString().toLongOrNull() ?: 0
                    // A zero or non-numeric value drops the entry. If both timestamp keys appear,
                    // the one read last wins.
                    hasTs = timestampMs > 0
                }
                "timestamp" -> {
                    // 신규(timeline-export): ISO-8601 문자열
                    if (reader.peek() == JsonToken.STRING) {
                        val isoStr = reader.nextString()
                        timestampMs = parseIsoMs(isoStr)
                        hasTs = timestampMs > 0
                    } else {
                        // A non-string timestamp is skipped and leaves hasTs unchanged.
                        reader.skipValue()
                    }
                }
                "accuracy" -> accuracy = reader.nextLong()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        if (!hasLatE7 || !hasLngE7 || !hasTs) return null
        return longArrayOf(timestampMs, latE7, lngE7, accuracy)
    }

    private fun parseIsoMs(s: String): Long {
        return runCatching {
            // The first pattern requires milliseconds and the second forbids them. Any other form,
            // including a numeric offset instead of Z, yields 0 and drops the entry.
            runCatching { isoFmt.parse(s) }.getOrNull()?.time
                ?: runCatching { isoFmtShort.parse(s) }.getOrNull()?.time
                ?: 0L
        }.getOrDefault(0L)
    }

    /**
     * 정렬된 배열에서 target 에 가장 가까운 인덱스 반환.
     */
    private fun binarySearchClosest(arr: LongArray, ts: Long): Int {
        if (arr.isEmpty()) return -1
        var lo = 0
        var hi = arr.size - 1
        // Ends with lo at the first timestamp >= ts, or at the last index when every timestamp is
        // smaller.
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (arr[mid] < ts) lo = mid + 1 else hi = mid
        }
        // lo 와 lo-1 중 더 가까운 쪽
        val candA = lo
        // When lo is 0 this compares index 0 with itself, so no negative index is read.
        val candB = (lo - 1).coerceAtLeast(0)
        // Ties go to the later fix. Example: arr [100, 200], ts 150 picks index 1; ts 160 also
        // picks index 1 (40 vs 60).
        return if (abs(arr[candA] - ts) <= abs(arr[candB] - ts)) candA else candB
    }

    /**
     * 좌표로부터 주소 문자열 생성.
     * Geocoder 는 기기에서 사용 불가할 수 있으므로 방어적으로 처리한다.
     */
    private fun reverseGeocode(context: Context, lat: Double, lon: Double): String? {
        return try {
            // This return leaves the function with a null address, and the coordinates are still
            // saved.
            if (!Geocoder.isPresent()) return null
            val g = Geocoder(context, Locale.KOREA)
            @Suppress("DEPRECATION")
            g.getFromLocation(lat, lon, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: Throwable) {
            // IOException / IllegalArgumentException / NullPointerException 등 무시
            null
        }
    }
}
