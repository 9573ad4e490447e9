/*
 * Helpers shared by the Robolectric tests. launch and startApp open MainActivity and record its
 * controller, and resetApp undoes that and clears static caches after each test. payment builds
 * rows with fixed defaults, and waitUntil polls for the results of background work.
 */
package com.elrelor.app

import android.os.Looper
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.elrelor.app.data.AppDatabase
import com.elrelor.app.data.Payment
import com.elrelor.app.data.Prefs
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Holds every controller that launch creates, so resetApp can tear each one down.
 */
private val started = mutableListOf<ActivityController<MainActivity>>()

/**
 * Robolectric gives each test a new Application and files, but static singletons outlive it: the activities
 * that a test started are destroyed, and the singletons that hold the old Application are cleared.
 */
fun resetApp() {
    // Runs the lifecycle in order, so the activities release what they hold before the singletons
    // are dropped.
    started.forEach { it.pause().stop().destroy() }
    started.clear()
    (static(AppDatabase::class.java, "instance").get(null) as AppDatabase?)?.close()
    static(AppDatabase::class.java, "instance").set(null, null)
    static(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance").set(null, null)
    // These are private static fields inside the libraries. If a name is absent, getDeclaredField
    // throws and the teardown fails.
    static(WorkManagerImpl::class.java, "sDefaultInstance").set(null, null)
}

private fun static(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

/**
 * The default key is built from the time, so payment(1_000) gets "k1000". Two payments at the same
 * time share a key unless one is given.
 */
fun payment(occurredAt: Long, amount: Long = 12_000, merchant: String? = "Starbucks", key: String = "k$occurredAt") = Payment(
    occurredAt = occurredAt, amount = amount, merchant = merchant, cardLast4 = "1234", sourceType = "SMS",
    sourceApp = "15881688", rawText = "raw", latitude = null, longitude = null, accuracyM = null,
    address = null, userNote = null, dedupKey = key
)

/** Runs the main looper until [done] holds; background work (Room, OkHttp) goes on meanwhile. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Advances the paused main looper by 20 ms and runs the tasks that fall due. The sleep
        // below gives other threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    // Reached only after 10 s of polling without success.
    fail("condition not met in 10 s")
}

/** A later launch: onboarding done, the tabs showing. */
fun startApp(): MainActivity {
    // Set before launch, so the activity starts on the tabs instead of onboarding.
    Prefs(ApplicationProvider.getApplicationContext()).onboardingDone = true
    return launch()
}

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()
