/*
 * Drives the Auth plugin's jobs through the app's Capacitor bridge in a started MainActivity and
 * checks each reply against values recomputed here: scrypt keys inside attestations, a SHA-256 hex
 * digest, an ECDSA signature verified with the public key the host server holds for the
 * installation, and HOTP codes from the enrolled secret. Every test starts the app with
 * AppHost.start(); the biometric test first calls AppHost.withBiometrics(). Answers to the system
 * prompt come from HostBiometricPrompt, whose shown list the test reads and whose error field it
 * sets.
 */
package meldetec.paragon.plugin.auth

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.provider.Settings
import android.util.Base64
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.testing.AppHost
import meldetec.acuity.mobile.testing.HostBiometricPrompt
import org.bouncycastle.crypto.generators.SCrypt
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.io.File
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The Auth plugin's jobs through the bridge, on devices without and with biometrics. */
@RunWith(RobolectricTestRunner::class)
class AuthPluginJobsTest {
    @After
    fun tearDown() {
        // Koin's context is global to the JVM, so stopping it here keeps one test's definitions
        // from reaching the next.
        stopKoin()
    }

    /**
     * Sends one call to plugin "Auth" with the given id, method and options; the !! fails the test
     * at once if no reply comes back.
     */
    private fun MainActivity.auth(id: String, method: String, options: JSONObject = JSONObject()) =
        AppHost.call(this, AppHost.capacitor(id, "Auth", method, options))!!

    /**
     * A reply without "data" fails with the whole reply as the message, so an unexpected error
     * reply shows its text.
     */
    private fun JSONObject.data() = optJSONObject("data") ?: throw AssertionError(toString())

    /**
     * Error replies carry their code under error.data, such as "USER_NOT_ENROLLED".
     */
    private fun JSONObject.errorData() = getJSONObject("error").data()

    /** The attestation's credential "$e0801$salt$key" must hold the scrypt key of [secret] with its salt. */
    private fun assertAttestation(reply: JSONObject, secret: String, authType: String) {
        val decoded = JSONObject(String(Base64.decode(reply.data().getString("attestation"), Base64.NO_WRAP)))
        assertEquals(authType, decoded.getString("authType"))
        // Splitting "$e0801$salt$key" on "$" gives ["", "e0801", salt, key]; drop(1) removes the
        // empty string before the first "$".
        val (encoding, salt, key) = decoded.getString("credential").split("$").drop(1)
        assertEquals("e0801", encoding)
        // N=16384, r=8, p=1 and a 64-byte key must match the plugin's parameters, or the arrays
        // differ.
        val expected = SCrypt.generate(secret.toByteArray(), Base64.decode(salt, Base64.NO_WRAP), 16384, 8, 1, 64)
        assertArrayEquals(expected, Base64.decode(key, Base64.NO_WRAP))
    }

    @Test
    fun pinAttestationsAndTheSessionToken() {
        val activity = AppHost.start()
        assertAttestation(activity.auth("p1", "generatePinAttestation", JSONObject().put("secret", "2580")), "2580", "pin-sign-in")
        // A secret of only whitespace counts as blank and is refused.
        assertEquals("Param [secret] must not be blank",
            activity.auth("p2", "generatePinAttestation", JSONObject().put("secret", " ")).getJSONObject("error").getString("message"))
        // The business bank attestation is the lower-case hex of SHA-256 of the PIN; a byte of -1
        // formats as "ff".
        val hex = MessageDigest.getInstance("SHA-256").digest("2580".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(hex, activity.auth("p3", "generateBusinessBankPinAttestation", JSONObject().put("secret", "2580"))
            .data().getString("attestation"))

        assertTrue(activity.auth("t1", "storeAuthorizationToken", JSONObject().put("token", "session-1")).getBoolean("success"))
        // A call without a token replies success false and leaves "session-1" stored, as the next
        // line shows.
        assertEquals(false, activity.auth("t2", "storeAuthorizationToken").getBoolean("success"))
        assertEquals("session-1", activity.auth("t3", "getAuthorizationToken").data().getString("token"))
    }

    @Test
    fun appIdAndRequestSigning_biometricsOnADeviceWithout() {
        val activity = AppHost.start()
        // Before AppInstallation has run there is no appId to fetch.
        assertEquals("No appId found", activity.auth("a1", "fetchAppId").getJSONObject("error").getString("message"))
        val appId = AppHost.call(activity, AppHost.capacitor("a2", "AppInstallation", "getAppInstallation"))!!
            .data().getString("appId")
        assertEquals(appId, activity.auth("a3", "fetchAppId").data().getString("appId"))

        val headers = activity.auth("s1", "signRequestBody", JSONObject().put("requestBody", "{\"a\":1}"))
            .data().getJSONObject("headers")
        assertEquals(appId, headers.getString("appid"))
        // The signed text is the appid and nonce JSON followed directly by the request body.
        val signed = "{\"appid\":\"$appId\",\"nonce\":\"${headers.getString("nonce")}\"}{\"a\":1}"
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(
            java.util.Base64.getDecoder().decode(AppHost.server.installations().getValue(appId).devicePublicKey)))
        assertTrue(Signature.getInstance("SHA256withECDSA").run {
            initVerify(key); update(signed.toByteArray()); verify(java.util.Base64.getDecoder().decode(headers.getString("signature")))
        })

        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        assertEquals(false, activity.auth("b1", "isDeviceBiometricsCapable").data().getBoolean("biometricsCapable"))
        assertEquals(false, activity.auth("b2", "deviceHasBiometrics").data().getBoolean("hasBiometrics"))
        assertEquals("USER_NOT_ENROLLED", activity.auth("b3", "hasBiometricsChanged").errorData().getString("error"))

        // Drains every activity started so far, so the next read sees only the one
        // openDeviceSettings starts.
        while (shadowOf(activity).nextStartedActivity != null) continue
        assertEquals(true, activity.auth("o1", "openDeviceSettings").getBoolean("success"))
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).nextStartedActivity?.action)
    }

    @Test
    fun biometricEnrolmentAndAttestation() {
        // Biometrics are set up before the app starts.
        AppHost.withBiometrics()
        val activity = AppHost.start()
        assertTrue(activity.auth("b1", "isDeviceBiometricsCapable").data().getBoolean("biometricsCapable"))
        assertTrue(activity.auth("b2", "deviceHasBiometrics").data().getBoolean("hasBiometrics"))
        assertEquals(false, activity.auth("b3", "hasBiometricsChanged").data().getBoolean("hasBiometricsChanged"))
        // Before enrolment no HOTP file exists to read.
        assertEquals("HOTP_FILE_COULD_NOT_BE_READ", activity.auth("b4", "generateBiometricsAttestation").errorData().getString("error"))

        val appId = AppHost.call(activity, AppHost.capacitor("a1", "AppInstallation", "getAppInstallation"))!!
            .data().getString("appId")
        activity.auth("t1", "storeAuthorizationToken", JSONObject().put("token", "session-1"))
        // Enrolment turns on biometricPreference on the server and writes hotp_spec into the app's
        // files.
        assertTrue(activity.auth("e1", "enrolBiometrics").getBoolean("success"))
        val installation = AppHost.server.installations().getValue(appId)
        assertTrue(installation.biometricPreference)
        assertTrue(File(activity.filesDir, "hotp_spec").isFile)

        val secret = Base64.decode(installation.hotpSecret!!, Base64.NO_WRAP)
        // Successive attestations use counters 0 then 1, so each one advances the HOTP counter.
        assertAttestation(activity.auth("g1", "generateBiometricsAttestation"), hotp(secret, 0), "biometric-sign-in")
        assertAttestation(activity.auth("g2", "generateBiometricsAttestation"), hotp(secret, 1), "biometric-sign-in")
        // One prompt for enrolment, then one for each sign-in attestation, in order.
        assertEquals(listOf("Confirm your identity to turn on biometric sign-in", "Confirm your identity to sign in",
            "Confirm your identity to sign in"), HostBiometricPrompt.shown)

        // The prompt now answers with a user cancel, which the plugin reports as
        // BIOMETRIC_AUTHENTICATION_CANCELLED.
        HostBiometricPrompt.error = BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
        assertEquals("BIOMETRIC_AUTHENTICATION_CANCELLED", activity.auth("g3", "generateBiometricsAttestation").errorData().getString("error"))
    }

    /** RFC 4226 HOTP, HmacSHA1 and 8 digits. */
    private fun hotp(secret: ByteArray, counter: Long): String {
        val hash = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
            .doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        // The low four bits of the last byte pick the offset: a last byte of 0x5a gives offset 10,
        // so bytes 10 to 13 are read, the sign bit is masked off, and the value is taken modulo
        // 100000000 and zero-padded to eight digits.
        val offset = hash.last().toInt() and 0x0f
        return "%08d".format((ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff) % 100_000_000)
    }
}
