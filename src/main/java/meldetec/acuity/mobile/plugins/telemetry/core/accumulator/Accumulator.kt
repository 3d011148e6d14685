package meldetec.acuity.mobile.plugins.telemetry.core.accumulator

import android.os.Build
import android.util.Log
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryState
import meldetec.acuity.mobile.plugins.telemetry.core.network.TelemetryApi
import meldetec.acuity.mobile.security.storage.SecureFileStorage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [Accumulator] is responsible for collecting [TelemetryEvent]s from given list of [TelemetryProvider]'s,
 * persisting them for if sending request fails and then sending them to the server. If sending request
 * fails, those [TelemetryEvent]s are not cleared, just persisted and will be send alongside new
 * [TelemetryEvent]s once connection is reestablished
 */
internal class Accumulator(
    private val providers: List<TelemetryProvider>,
    private val secureFileStorage: SecureFileStorage,
    private val telemetryApi: TelemetryApi,
    private val file: File,
) {
    /**
     * [stateFlow] this is "cache" of all [TelemetryEvent]s coming from [TelemetryProvider]s. Just like
     * mentioned above, contents of [stateFlow] are saved to [File] to be send again once connection
     * is reestablished
     */
    private val stateFlow: MutableStateFlow<TelemetryState> = MutableStateFlow(TelemetryState())

    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    // Gson for serializing/deserializing objects
    private val gson: Gson =
        GsonBuilder()
            .setDateFormat(getDateFormat())
            .create()

    // Mutex for excluding multiple coroutines modifying the state at the same time
    private val mutex: Mutex = Mutex()

    /**
     * Collect data sent by providers
     */
    private fun collect(provider: TelemetryProvider) {
        // There is one coroutine per provider, and they share the mutex, so events from different
        // providers are applied one at a time. Undispatched, it subscribes before the providers start.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            provider.events.collect { event ->
                mutex.withLock {
                    // Update state with given [TelemetryEvent], then save state to file so it can
                    // be flushed again once [flush] was called
                    stateFlow.value = updateStateWithEventData(provider, event)
                    saveStateSnapshot(stateFlow.value)
                }
            }
        }
    }

    /**
     * Flush [stateFlow] cache and send its  [TelemetryEvent]s to [Acuity]
     */
    private suspend fun flush() {
        var isFlushNeeded = true
        do {
            val old = stateFlow.value
            // This might fail if e.g. there's no connection at the moment
            val result = telemetryApi.postTelemetryEvents(old.events)
            // Clear cache if the request succeeded, otherwise keep the current state
            val new =
                if (result.exceptionOrNull() == null && result.getOrNull() == true) {
                    // Delete telemetry cache
                    secureFileStorage.deleteFile(file.path)
                    // Only a completed request whose answer is true empties the cache and its
                    // file.
                    TelemetryState()
                } else {
                    // The events stay cached and go out with the next flush or checkCache.
                    old
                }
            // MutableStateFlow compares by equals, so a failed send that returns old ends the loop
            // at once. After a success, the loop runs again only if stateFlow changed during the
            // request, and then posts the newer state.
            isFlushNeeded = !stateFlow.compareAndSet(old, new)
        } while (isFlushNeeded)
    }

    /**
     * Parsing [TelemetryState] contents from [File]. This is the array of bytes stored through
     * [SecureFileStorage]. This property stored on disk is [TelemetryState]
     * @return deserialized [TelemetryState] or `null`
     */
    private fun getStateFromFileContent(fileContent: ByteArray): TelemetryState? {
        var result: TelemetryState? = null
        // Any decoding or parsing exception is swallowed and leaves null, which checkCache reports
        // as "Nothing to flush".
        kotlin.runCatching {
            // Converting byte array file data to json string then parsing it as [TelemetryState]
            val json = fileContent.decodeToString()
            result = gson.fromJson(json, object : TypeToken<TelemetryState?>() {}.type)
        }
        return result
    }

    /**
     * Save state snapshot to disk. If the file reaches [MAX_FILE_SIZE_KB] call [flush]. This
     * will be readable by [checkCache] method
     */
    private suspend fun saveStateSnapshot(state: TelemetryState) {
        // Try to save current state to file, failures are ignored
        kotlin.runCatching {
            // Convert TelemetryState to json string
            val json = gson.toJson(state)
            // Convert json string to byte array
            val bytes = json.encodeToByteArray()
            // Write file to disk
            secureFileStorage.writeFile(
                data = bytes,
                path = file.path,
                override = true
            )

            // Flush contents to [Acuity] if [state] size is more than [MAX_FILE_SIZE_KB]
            if (bytes.size >= MAX_FILE_SIZE_KB) {
                // This runs inside the collecting coroutine's mutex lock, so no other provider's
                // event can change stateFlow while the request is in flight. Exceptions from the
                // send are swallowed by the surrounding runCatching.
                flush()
            }
        }
    }

    /**
     * Update [stateFlow] with [TelemetryEvent] data from [TelemetryProvider]s
     */
    private fun updateStateWithEventData(
        provider: TelemetryProvider,
        event: TelemetryEvent
    ): TelemetryState {
        // Get current state then modify it
        val state = stateFlow.value
        // Convert [event] to json string
        val json = kotlin.runCatching { gson.toJson(event) }.getOrNull()
        if (json != null) {
            // Assign eventList with previous contents
            val eventList = state.events.toMutableMap()

            // Add JSON as [TelemetryEvent] as a JSON under [TelemetryProvider]#[name]
            // If [provider] already exists as key extend the list of [eventList]
            eventList[provider.name] = eventList[provider.name].orEmpty() + json

            // This builds a new map and a new state instead of mutating the current one, so flush
            // can tell by comparison whether the state moved on.
            return state.copy(events = eventList)
        }
        // If the event cannot be serialized, it is dropped and the state is left unchanged.
        return stateFlow.value
    }

    /**
     * Checks if cache contains any contents, if it does any contents it tries to send request to
     * the server, report back success or failure of this request through [onComplete].
     */
    suspend fun checkCache(onComplete: ((Result<String>) -> Unit)?) {
        // Reading file or cache from [File]. If there will be any exceptions, we will only able to
        // notify, and should not retry since problem might be with reading of the cache
        val cacheResult = secureFileStorage.readFile(file.path)

        if (cacheResult.isSuccess) {
            // It's ok to call getOrThrow since we've already made sure that [cacheResult] was successful
            val fileContent = cacheResult.getOrThrow()
            val state = getStateFromFileContent(fileContent)
            state?.let {
                // This sends the state read from the file, and stateFlow is not touched here.
                val result = telemetryApi.postTelemetryEvents(state.events)
                result.fold(
                    onSuccess = {
                        if (it) {
                            // When the API answers false, the file is kept, but onComplete still
                            // gets a success result.
                            secureFileStorage.deleteFile(file.path)
                        }
                        onComplete?.invoke(Result.success("Successfully flushed cache"))
                    },
                    onFailure = {
                        val message = it.message ?: "Failed to flush cache"
                        Log.e(javaClass.name, message)
                        onComplete?.invoke(Result.failure(Throwable(message)))
                    }
                )
            } ?: run {
                // There's no data in the cache
                onComplete?.invoke(Result.success("Nothing to flush"))
            }
        } else {
            // If cacheResult is unsuccessful, there was an exception thrown and that will only be
            // returned through callback to app using this method
            cacheResult.exceptionOrNull()?.let {
                // A read failure reaches onComplete as a success result that carries the exception
                // message, which may be empty.
                onComplete?.invoke(Result.success(it.message.orEmpty()))
            }
        }
    }

    /**
     * Start module that collects [TelemetryEvent]s
     */
    fun initModule() {
        // Each call launches another collector per provider, so calling this twice records every
        // event twice.
        providers.forEach { collect(it) }
    }

    /**
     * This method returns different date formats because Android `API 23` does not support full ISO-8601 and offset not
     * formatted correctly, which will cause crash.
     * @return returns Date pattern based on current device version
     */
    private fun getDateFormat(): String {
        val VERSION_CODE_M = Build.VERSION_CODES.M
        // Only API 24 and above get the X offset pattern, and API 23 itself uses the millisecond
        // pattern with Z.
        return if (Build.VERSION.SDK_INT > VERSION_CODE_M) {
            "yyyy-MM-dd'T'HH:mm:ssX"
        } else {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        }
    }

    companion object {
        /**
         * This is compared with the byte count of one serialized snapshot, so a flush starts once
         * that JSON reaches 5 * 1024 = 5120 bytes.
         */
        private const val MAX_FILE_SIZE_KB: Int = 5 * 1024
    }
}
