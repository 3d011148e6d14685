/*
 * Test fixture that starts Koin with a map-backed SecureDataStorage, resets Koin and the cached
 * analytics database, and polls the analytics database until a named event appears. A test calls
 * start before the code under test resolves SecureDataStorage, and stop after it, so the next test
 * begins with a fresh Koin and no leftover database instance.
 */
package com.elvarix.meldetec.daonfido

import android.content.Context
import androidkeystore.AndroidKeyStoreProvider
import meldetec.acuity.cordova.plugins.analytics.AnalyticsAdapterImpl
import meldetec.acuity.cordova.plugins.analytics.database.AnalyticsDatabase
import meldetec.acuity.cordova.plugins.analytics.model.AppEvent
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The analytics store as MainApplication's Koin graph gives it, for the analytics and FIDO tests. */
object AnalyticsStore {
    /** Starts Koin with an in-memory SecureDataStorage; returns what it stores. */
    @JvmStatic
    fun start(): Map<String, String> {
        AndroidKeyStoreProvider.install()
        // The map is both the storage's backing state and the return value, so a test sees every
        // write the code under test makes.
        val stored = HashMap<String, String>()
        startKoin {
            modules(module {
                single<SecureDataStorage> {
                    object : SecureDataStorage {
                        override fun clear() = stored.clear()
                        override fun get(key: String) = stored[key]
                        override fun remove(key: String) { stored.remove(key) }
                        override fun set(key: String, value: String) { stored[key] = value }
                    }
                }
            })
        }
        return stored
    }

    @JvmStatic
    fun stop() {
        stopKoin()
        // Sets the static INSTANCE field of AnalyticsDatabase to null through reflection, dropping
        // the instance this test left behind.
        AnalyticsDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Waits for FidoActivity's background write of the named event and returns its Gson metadata. */
    @JvmStatic
    fun savedEvent(context: Context, name: String): String {
        // Polls for up to 10 seconds, pausing 20 ms between passes; each pass reads all events on
        // a new single-thread executor, and that read is itself bounded to 10 seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            val events: List<AppEvent> = Executors.newSingleThreadExecutor().submit<List<AppEvent>> {
                AnalyticsAdapterImpl().getAllEvents(context)
            }.get(10, TimeUnit.SECONDS)
            // The first event with that name wins; its metaData is Base64 text, decoded with flags
            // 0 into the JSON string.
            events.firstOrNull { it.name == name }?.let { return String(android.util.Base64.decode(it.metaData, 0)) }
            Thread.sleep(20)
        }
        throw AssertionError("no $name event saved")
    }
}
