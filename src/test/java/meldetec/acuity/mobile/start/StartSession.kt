package meldetec.acuity.mobile.start

import meldetec.acuity.mobile.testing.AppHost
import meldetec.acuity.mobile.testing.HostCamera
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command's host (see README and start.sh): starts MainApplication and MainActivity under Robolectric, on a
 * device with a screen lock and an enrolled fingerprint whose user answers each biometric prompt with it, then plays
 * the web side: each input line is the message the web side posts to the bridge; each reply the bridge sends back is
 * printed as one JSON line.
 */
fun main(args: Array<String>) {
    System.setProperty("start.input", args.firstOrNull() ?: "-")
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartSession {
    @Test
    fun session() {
        val timeoutMs = System.getProperty("start.timeout", "15000").toLong()
        AppHost.withBiometrics()
        val activity = AppHost.start()
        // the user answers the permission dialog MainActivity opens at start, so that the plugins' dialogs reach them
        AppHost.user(activity)
        AppHost.drain { println(it) }
        val path = System.getProperty("start.input", "-")
        val reader = if (path == "-") System.`in`.bufferedReader() else File(path).bufferedReader()
        reader.lineSequence().filter { it.isNotBlank() }.forEach { line ->
            val message = JSONObject(line)
            // a host line, not a message: from then on the back camera shows a QR code of the text given
            if (message.optString("type") == "camera") {
                HostCamera.Back.shows = message.getString("shows")
                return@forEach
            }
            val callbackId = message.optString("callbackId")
            // what the app throws on the host (a screen it opens, say) is printed, and the session goes on
            val reply = runCatching { AppHost.call(activity, line, timeoutMs, AppHost::user) { println(it) } }
                .onFailure { println(JSONObject().put("callbackId", callbackId).put("hostError", it.toString())) }
            if (reply.isSuccess && reply.getOrNull() == null) println(JSONObject().put("callbackId", callbackId).put("noReplyWithinMs", timeoutMs))
            // each screen the app started (a viewer, a share sheet) is printed as its intent
            generateSequence { shadowOf(activity).nextStartedActivity }
                .forEach { println(JSONObject().put("callbackId", callbackId).put("startedActivity", it.toUri(0))) }
        }
        AppHost.drain { println(it) }
    }
}
