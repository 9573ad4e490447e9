package com.elrelor.app.data

import android.content.Context
import java.util.UUID

/**
 * 가벼운 설정 저장소(SharedPreferences). SMS 캡처는 기본 꺼짐(OFF)이다.
 */
class Prefs(context: Context) {
    /**
     * The application context is used so this object never holds a reference to an Activity.
     */
    private val sp = context.applicationContext.getSharedPreferences("elrelor_prefs", Context.MODE_PRIVATE)

    /**
     * Defaults to false, so SMS capture stays off until the user turns it on.
     */
    var smsCaptureEnabled: Boolean
        get() = sp.getBoolean(K_SMS, false)
        set(v) = sp.edit().putBoolean(K_SMS, v).apply()

    /** 자동 백업 사용 여부. */
    var backupEnabled: Boolean
        get() = sp.getBoolean(K_BACKUP_ENABLED, false)
        set(v) = sp.edit().putBoolean(K_BACKUP_ENABLED, v).apply()

    /**
     * Trailing slashes are stripped on write, so "base//" is stored as "base". An empty string
     * means no URL is set.
     */
    var backupUrl: String
        get() = sp.getString(K_BACKUP_URL, "") ?: ""
        set(v) = sp.edit().putString(K_BACKUP_URL, v.trimEnd('/')).apply()

    var backupToken: String
        get() = sp.getString(K_BACKUP_TOKEN, "") ?: ""
        set(v) = sp.edit().putString(K_BACKUP_TOKEN, v).apply()

    /** 기기 식별 id. 비어 있으면 최초 1회 생성해 저장한다. */
    var deviceId: String
        get() {
            // The id is created lazily on the first read that finds no stored value. After that,
            // every read returns the stored id.
            val cur = sp.getString(K_DEVICE_ID, "") ?: ""
            if (cur.isNotEmpty()) return cur
            // For example, "elrelor-" plus the first 12 characters of a UUID, which are 8 hex
            // digits, a hyphen and 3 hex digits, gives a 22-character id.
            val gen = "elrelor-" + UUID.randomUUID().toString().take(12)
            sp.edit().putString(K_DEVICE_ID, gen).apply()
            return gen
        }
        set(v) = sp.edit().putString(K_DEVICE_ID, v).apply()

    /** 지출 보관 기간(일). 기본 180일. */
    var retentionDays: Int
        get() = sp.getInt(K_RETENTION, 180)
        set(v) = sp.edit().putInt(K_RETENTION, v).apply()

    var onboardingDone: Boolean
        get() = sp.getBoolean(K_ONBOARDING, false)
        set(v) = sp.edit().putBoolean(K_ONBOARDING, v).apply()

    /** Pro 잠금해제 상태. */
    var isPro: Boolean
        get() = sp.getBoolean(K_IS_PRO, false)
        set(v) = sp.edit().putBoolean(K_IS_PRO, v).apply()

    var testProUnlock: Boolean
        get() = sp.getBoolean(K_TEST_PRO, false)
        set(v) = sp.edit().putBoolean(K_TEST_PRO, v).apply()

    /** 사용자가 고른 백업 문서 URI. 없으면 빈 문자열. */
    var cloudBackupUri: String
        get() = sp.getString(K_CLOUD_URI, "") ?: ""
        set(v) = sp.edit().putString(K_CLOUD_URI, v).apply()

    /**
     * An empty string means no language has been chosen.
     */
    var languageTag: String
        get() = sp.getString(K_LANGUAGE, "") ?: ""
        set(v) = sp.edit().putString(K_LANGUAGE, v).apply()

    /** 디버그 로그 기록 여부(기본 OFF). */
    var debugLogsEnabled: Boolean
        get() = sp.getBoolean(K_DEBUG_LOGS, false)
        set(v) = sp.edit().putBoolean(K_DEBUG_LOGS, v).apply()

    /** 자동 기록할 결제 앱 패키지명 집합. 저장된 값이 없으면 기본값. */
    var notifWhitelist: Set<String>
        get() = sp.getStringSet(K_NOTIF_WHITELIST, DEFAULT_WHITELIST) ?: DEFAULT_WHITELIST
        set(v) = sp.edit().putStringSet(K_NOTIF_WHITELIST, v).apply()

    /**
     * These strings are the stored key names. Renaming one makes existing installs lose that saved
     * value and read the default.
     */
    companion object {
        const val K_SMS = "sms_capture_enabled"
        const val K_BACKUP_ENABLED = "backup_enabled"
        const val K_BACKUP_URL = "backup_url"
        const val K_BACKUP_TOKEN = "backup_token"
        const val K_DEVICE_ID = "device_id"
        const val K_RETENTION = "retention_days"
        const val K_ONBOARDING = "onboarding_done"
        const val K_IS_PRO = "is_pro"
        const val K_TEST_PRO = "test_pro_unlock"
        const val K_CLOUD_URI = "cloud_backup_uri"
        const val K_LANGUAGE = "language_tag"
        const val K_DEBUG_LOGS = "debug_logs_enabled"
        const val K_NOTIF_WHITELIST = "notification_whitelist"

        /** 기본 허용 결제/카드사 앱 패키지. */
        val DEFAULT_WHITELIST = setOf(
            "viva.republica.toss",
            "com.kakaobank.channel",
            "com.kbcard.cxh.appcard",
            "com.shcard.smartpay",
            "com.samsung.android.spay",
            "com.hyundaicard.appcard",
        )
    }
}
