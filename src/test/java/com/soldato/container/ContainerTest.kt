/*
 * Exercises the container singleton under Robolectric: keystore wrappers gated by biometrics,
 * crypto and OTP primitives against fixed vectors, encrypted file storage, biometric and device
 * checks, threat event routing, WebSocket certificate pinning, and IP geolocation with H3 cells.
 * Before each test, start calls initializeSecurityAssets(true) on the instance from getInstance.
 * enrolBiometrics shapes the shadowed keyguard and biometric manager, and subscribe registers a
 * recording subscriber for the chosen threat types.
 */
package com.soldato.container

import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.location.Location
import androidx.biometric.BiometricPrompt
import com.soldato.container.DataModels.Exceptions.KeystoreAuthException
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException
import com.soldato.container.DataModels.KeystoreUserAuthCallback
import com.soldato.container.Native.ShadowBridge
import com.soldato.container.Security.DeviceUtils
import com.soldato.container.Transport.WebSocketWrapperImpl
import com.soldato.container.Storage.Keystore.KeystoreErrorCodes
import com.soldato.container.Security.HmacAlgorithm
import com.soldato.container.apminterceptor.utils.SecurityUtils
import com.soldato.container.threatcenter.HandlingStrategy
import com.soldato.container.threatcenter.SeverityLevel
import com.soldato.container.threatcenter.ThreatCenterSubscriber
import com.soldato.container.threatcenter.ThreatEvent
import com.soldato.container.threatcenter.ThreatType
import com.soldato.container.threatcenter.h3.H3BoundarySet
import com.soldato.container.threatcenter.h3.H3IndexResultCallback
import com.soldato.container.threatcenter.h3.LocationInfo
import com.soldato.container.threatcenter.h3.LocationResultCallback
import com.neovisionaries.ws.client.WebSocketError
import com.neovisionaries.ws.client.WebSocketException
import meldetec.acuity.mobile.testing.AppHost
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContainerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val container = Container.getInstance()

    /**
     * Turns a hex string into bytes two digits at a time, so 0a0b gives 10 and 11.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    /**
     * Lower-case two-digit hex of each byte; formatting a negative Byte with %x prints its
     * unsigned value, so -1 gives ff.
     */
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

    /** A device with a screen lock, an enrolled strong biometric and the permission to use it. */
    private fun enrolBiometrics(secure: Boolean = true) {
        // secure controls whether a screen lock exists; false leaves the sensor enrolled on an
        // unsecured device.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(secure)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
    }

    /**
     * Each call adds a new subscriber and returns the list its events go to; this class never
     * unsubscribes.
     */
    private fun subscribe(vararg interest: ThreatType): MutableList<ThreatEvent> {
        val received = mutableListOf<ThreatEvent>()
        val subscriber = object : ThreatCenterSubscriber {
            override fun getInterest() = interest.toSet()
            override fun handle(event: ThreatEvent) { received.add(event) }
            override fun onH3BoundaryUpdate(boundarySet: H3BoundarySet) {}
        }
        container.threat.subscribe(subscriber)
        return received
    }

    @Before
    fun start() = container.initializeSecurityAssets(true)

    @Test
    fun biometricOnlyWrapperDecryptsAfterAuthentication() {
        enrolBiometrics()
        val wrapper = container.getKeystoreWithAuthBiometricOnlyWrapper(true)
        val encrypted = wrapper.encryptData("hotp seed".toByteArray())

        val calls = mutableListOf<Any>()
        val callback = object : KeystoreUserAuthCallback {
            override fun onSuccess(decryptedData: ByteArray) { calls.add(String(decryptedData)) }
            override fun onFailure(exception: KeystoreWrapperException) { calls.add(exception) }
            override fun onAuthRequired(exception: KeystoreAuthException) { calls.add(exception) }
        }
        // Without a crypto object, decrypting cannot finish: the wrapper answers once, through
        // onAuthRequired, with the crypto object the prompt needs.
        wrapper.decryptData(encrypted, null, callback)
        val authRequest = calls.single() as KeystoreAuthException
        val cryptoObject = authRequest.cryptoObject as BiometricPrompt.CryptoObject

        calls.clear()
        // BiometricPrompt hands the same crypto object back once the user has authenticated
        wrapper.decryptData(encrypted, cryptoObject, callback)
        // With that crypto object passed back, only onSuccess is called, with the plaintext.
        assertEquals(listOf("hotp seed"), calls)

        calls.clear()
        // Once the screen lock is removed, the failure is the only answer
        enrolBiometrics(secure = false)
        wrapper.decryptData(encrypted, null, callback)
        // Without a screen lock, decrypting reports UNSECURED_DEVICE through onFailure instead of
        // asking for authentication.
        assertEquals(KeystoreErrorCodes.UNSECURED_DEVICE.id, (calls.single() as KeystoreWrapperException).errorCode)
    }

    @Test
    fun cryptoPrimitivesGiveTheStandardResults() {
        val crypto = container.cryptoWrapper
        // SHA-256 of abc must give the standard digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            crypto.getSHA256Hash("abc".toByteArray()).hex())
        // NIST SP 800-38A F.2.5 (first block), then PKCS#5 padding
        val key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4")
        val iv = hex("000102030405060708090a0b0c0d0e0f")
        val plain = hex("6bc1bee22e409f96e93d7e117393172a")
        val encrypted = crypto.encryptAes(plain, key, iv)
        // Only the first 16 bytes are compared, because padding makes the ciphertext of one full
        // block longer than one block.
        assertEquals("f58c4c04d6e5f1ba779eabfb5f7bfbd6", encrypted.copyOf(16).hex())
        assertArrayEquals(plain, crypto.decryptAes(encrypted, key, iv))
        // A 16-byte key makes encryptAes return null rather than throw.
        assertNull(crypto.encryptAes(plain, key.copyOf(16), iv))
        // RFC 6070 and RFC 7914
        assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6",
            crypto.pbkdfv2GenerateKey("password".toByteArray(), "salt".toByteArray(), 1, 20, HmacAlgorithm.HmacSHA1).hex())
        assertEquals("fdbabe1c9d3472007856e7190d01e9fe7c6ad7cbc8237830e77376634b3731622eaf30d92e22a3886ff109279d9830dac727afb94a83ee6d8360cbdfa2cc0640",
            crypto.generateScryptKey("password".toByteArray(), "NaCl".toByteArray(), 1024, 8, 16, 64).hex())
        // Without cost arguments, generateScryptKey still gives a 64-byte key.
        assertEquals(64, crypto.generateScryptKey("pin".toByteArray(), "salt".toByteArray()).size)

        val device = crypto.generateECKeyPair()
        val server = crypto.generateECKeyPair()
        // ECDH from either side must give the same 32-byte session key.
        val session = crypto.deriveECSessionSymKey(device.privateKey, server.publicKey)
        assertEquals(32, session.size)
        assertArrayEquals(session, crypto.deriveECSessionSymKey(server.privateKey, device.publicKey))
        // The platform verifier checks the signature with the X.509-encoded public key, so
        // ecdsaSign must produce a standard SHA256withECDSA signature.
        val ecdsa = Signature.getInstance("SHA256withECDSA").apply {
            initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(device.publicKey)))
            update("body".toByteArray())
        }
        assertTrue(ecdsa.verify(crypto.ecdsaSign("body".toByteArray(), device.privateKey)))

        val rsa = crypto.generateKeyPair()
        val signature = crypto.rsaSign("message".toByteArray(), rsa.privateKey)
        assertTrue(crypto.rsaVerify("message".toByteArray(), signature, rsa.publicKey))
        // Changing one letter of the message makes verification fail.
        assertFalse(crypto.rsaVerify("massage".toByteArray(), signature, rsa.publicKey))
    }

    @Test
    fun hotpIsRfc4226WithEightDigits() {
        val seed = "12345678901234567890".toByteArray()
        val otp = container.otpWrapper
        // Counters 0, 1 and 9 with the 20-byte ASCII seed must give these eight-digit codes.
        assertEquals("84755224", otp.generateHOTP(seed, 0, HmacAlgorithm.HmacSHA1, 8))
        assertEquals("94287082", otp.generateHOTP(seed, 1, HmacAlgorithm.HmacSHA1, 8))
        assertEquals("45520489", otp.generateHOTP(seed, 9, HmacAlgorithm.HmacSHA1, 8))
    }

    @Test
    fun secureFilesAreWrittenEncryptedAndReadBack() {
        val files = container.secureFileWrapper
        val path = File(app.filesDir, "hotp_spec").path
        // The last argument allows overwriting; with false, a later write to an existing path
        // fails.
        assertTrue(files.writeDataToFileAtPathName("{\"counter\":7}".toByteArray(), path, false))
        // The plaintext must not appear in the file, so it is stored encrypted.
        assertFalse(File(path).readText().contains("counter"))
        assertEquals("{\"counter\":7}", String(files.readDataFromFileAtPathName(path)))
        assertFalse(files.writeDataToFileAtPathName("other".toByteArray(), path, false))
        // An overwrite whose encryption fails keeps the old contents readable
        assertFalse(files.writeDataToFileAtPathName(ByteArray(0), path, true))
        assertEquals("{\"counter\":7}", String(files.readDataFromFileAtPathName(path)))
        // A missing file reads as null rather than throwing.
        assertNull(files.readDataFromFileAtPathName(File(app.filesDir, "missing").path))
    }

    @Test
    fun biometricStatusNeedsSensorScreenLockAndPermission() {
        val biometrics = container.biometricUtils
        enrolBiometrics(secure = false)
        // Capability needs only the sensor, while a valid biometric also needs the screen lock.
        assertTrue(biometrics.isBiometricCapable(app))
        assertFalse(biometrics.hasValidBiometric(app))
        enrolBiometrics()
        assertTrue(biometrics.hasValidBiometric(app))
    }

    @Test
    fun deviceInfoComesFromTheDevice() {
        // These fingerprint, product and hardware values read as a real device; the generic
        // fingerprint set later makes isEmulated true.
        ShadowBuild.setFingerprint("acme/phone/phone:15/AP3A/1:user/release-keys")
        ShadowBuild.setProduct("phone")
        ShadowBuild.setHardware("qcom")
        val info = DeviceUtils().deviceInfo
        assertEquals(35, info.apiLevel)
        assertFalse(info.isEmulated)
        assertFalse(info.isRooted)
        // The device fingerprint is a 64-character value, not the raw build fingerprint.
        assertEquals(64, info.deviceFingerprint.length)
        ShadowBuild.setFingerprint("generic/sdk_phone64/emu64:15/AP3A/1:userdebug/test-keys")
        assertTrue(DeviceUtils().deviceInfo.isEmulated)
    }

    @Test
    fun threatEventsReachSubscribersWhoseInterestMatches() {
        val data = subscribe(ThreatType.DATA_SECURITY)
        val all = subscribe(ThreatType.ALL)
        val location = subscribe(ThreatType.LOCATION_SPOOFING_DETECTED)
        val device = subscribe(ThreatType.DEVICE_SECURITY_FAILURE)

        // Hashing raises one DATA_SECURITY threat; the ALL subscriber gets it as well, and the
        // location subscriber does not.
        container.cryptoWrapper.getSHA256Hash(ByteArray(0))
        assertEquals("DATA_SECURITY", data.single().type)
        assertEquals(1, all.size)
        assertTrue(location.isEmpty())

        // Robolectric's build is an emulator: the integrity check fails and the native side reports it
        assertFalse(SecurityUtils.deviceHasIntegrity())
        // The integrity failure reaches the device subscriber as exactly one event.
        assertEquals("DEVICE_SECURITY_FAILURE", device.single().type)
        assertTrue(location.isEmpty())

        // the security context an APM span carries is JSON, the description escaped
        val event = ThreatEvent("DATA_SECURITY", SeverityLevel.HIGH, "key \"k1\" missing", "", ByteArray(0), HandlingStrategy.REPORT)
        // Quotes in the description survive the round trip through the JSON attribute.
        assertEquals("key \"k1\" missing", JSONObject(SecurityUtils.createSecurityContextAttribute(event)).getString("threatDescription"))
    }

    @Test
    fun webSocketPinsTheHostItConnectsTo() {
        // AppHost.server is read first, so the local backend exists before any connect.
        AppHost.server
        // the wrapper built first connects: localhost's pin is checked, not that of the later wrapper's host
        val first = WebSocketWrapperImpl()
        WebSocketWrapperImpl()
        // connect's failure has a WebSocketException as its cause, and failure returns that
        // exception's error code.
        fun failure() = ((runCatching { first.connect("wss://localhost:8443/", null) }.exceptionOrNull()!!.cause) as WebSocketException).error
        // the pin matches: TLS passes and the backend, which speaks no WebSocket, refuses the upgrade
        assertEquals(WebSocketError.NOT_SWITCHING_PROTOCOLS, failure())
        // A pin that cannot match localhost's certificate makes the TLS handshake fail.
        ShadowBridge.setPins("localhost", "AAAA")
        try {
            // it does not: the TLS handshake fails and the socket is closed
            assertEquals(WebSocketError.SOCKET_INPUT_STREAM_FAILURE, failure())
        } finally {
            // The real pin is restored even if the assertion fails, so later connections to
            // localhost pass.
            ShadowBridge.setPins("localhost", AppHost.server.pin())
        }
    }

    /**
     * Completes with a LocationInfo when the address is found, or with the not-found message
     * string; callers wait up to 10 seconds.
     */
    private fun lookUp(ip: String): CompletableFuture<Any> {
        val result = CompletableFuture<Any>()
        container.threat.geoLocationService.checkIpAndReturnLocation(ip, object : LocationResultCallback {
            override fun onLocationFound(location: LocationInfo) { result.complete(location) }
            override fun onLocationNotFound(message: String) { result.complete(message) }
        })
        return result
    }

    @Test
    fun ipInsideARangeGivesItsLocationAndCells() {
        val found = lookUp("102.132.7.9").get(10, TimeUnit.SECONDS) as LocationInfo
        assertEquals(-33.9249, found.latitude, 1e-9)
        assertEquals(18.4241, found.longitude, 1e-9)

        val geo = container.threat.geoLocationService
        // The result is 16 H3 cells, resolutions 0 to 15 in order and joined by dots, followed by
        // .Altitude: and the altitude.
        val cells = geo.getAllResolutionsWithAltitude(Location("").apply {
            latitude = found.latitude; longitude = found.longitude; altitude = 12.5
        }).split(".Altitude:")
        assertEquals("12.5", cells[1])
        val hashes = cells[0].split(".")
        assertEquals(16, hashes.size)
        assertEquals(geo.getH3IndexAtResolution(found.latitude, found.longitude, 15), hashes[15])
        assertEquals(geo.getH3IndexAtResolution(found.latitude, found.longitude, 0), hashes[0])

        // An address outside the known ranges is answered through onLocationNotFound with this
        // message.
        assertEquals("Location not found for IP: 102.133.0.1", lookUp("102.133.0.1").get(10, TimeUnit.SECONDS))

        // a GPS fix, the IP's cells, then a fix 50 km away a second later: a jump
        val now = System.currentTimeMillis()
        // The first fix has nothing to compare with, so it is not a jump.
        assertFalse(geo.detectGpsJump(Location("gps").apply { latitude = -26.2041; longitude = 28.0473; time = now }))
        val ipCells = CompletableFuture<String>()
        geo.getH3IndexForIpWithAltitude("102.132.7.9", object : H3IndexResultCallback {
            override fun onResult(result: String) { ipCells.complete(result) }
            override fun onError(error: String) { ipCells.complete(error) }
        })
        // Waits for the IP's cells before the next fix, so the jump check can use them.
        ipCells.get(10, TimeUnit.SECONDS)
        // Compared with the earlier fix and the IP's cells, the second fix one second later counts
        // as a jump.
        assertTrue(geo.detectGpsJump(Location("gps").apply { latitude = -25.7479; longitude = 28.2293; time = now + 1_000 }))
    }
}
