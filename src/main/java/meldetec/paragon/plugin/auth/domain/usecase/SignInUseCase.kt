/*
 * Turns a sign-in request into an Attestation, with every failure caught into the returned Result.
 * PIN and biometric paths scrypt-hash a secret with a random salt, wrap it with a sign-in label in
 * JSON and Base64-encode it. The business-bank PIN path is a plain SHA-256 hex digest. Biometric
 * sign-in first derives an HOTP from the stored spec as its secret, then advances the counter.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import meldetec.acuity.mobile.security.crypto.Crypto
import meldetec.paragon.plugin.auth.data.repository.HotpSpec
import meldetec.paragon.plugin.auth.data.repository.HotpSpecRepository
import meldetec.paragon.plugin.auth.domain.entity.Attestation
import meldetec.paragon.plugin.auth.domain.exception.AuthenticationError
import meldetec.paragon.plugin.auth.domain.exception.AuthenticationServiceError
import meldetec.paragon.plugin.auth.domain.extensions.reportScryptError
import meldetec.paragon.plugin.auth.domain.extensions.reportScryptPerformance
import meldetec.paragon.plugin.auth.domain.utils.Constants
import meldetec.paragon.plugin.auth.domain.utils.buildAttestation
import com.instana.android.Instana
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimedValue
import kotlin.time.measureTimedValue
import kotlinx.serialization.json.Json

class SignInUseCase(private val crypto: Crypto, private val hotpSpecRepository: HotpSpecRepository?) {

    /**
     * A fresh random salt per call means the same secret gives a different attestation each time.
     */
    private fun generateAttestation(secret: String, signInType: String): Result<Attestation> {
        return runCatching {
            val salt = crypto.generateRandomBytes(Constants.SALT_LENGTH).getOrThrow()
            val digest = crypto.generateScryptKey(secret.toByteArray(Charsets.UTF_8), salt).getOrThrow()

            // These hold Base64 text, not hex.
            val saltHex: String = Base64.encodeToString(salt, Base64.NO_WRAP)
            val digestHex: String = Base64.encodeToString(digest, Base64.NO_WRAP)

            val stringAttestation = buildAttestation(saltHex, digestHex)

            val authRequestSecret = AuthRequestSecret(stringAttestation, signInType)

            // The JSON's UTF-8 bytes are Base64-encoded to form the final value.
            val serializationFormat = Json.encodeToString(
                AuthRequestSecret.serializer(),
                authRequestSecret
            ).toByteArray(Charsets.UTF_8)

            val encodedAttestation: String = Base64.encodeToString(
                serializationFormat,
                Base64.NO_WRAP
            )

            Attestation(encodedAttestation)
        }
    }

    private fun generateBusinessBankPinAttestation(secret: String): Result<Attestation> {
        return runCatching {
            val digest = crypto.generateSha256Hash(secret.toByteArray(Charsets.UTF_8)).getOrThrow()
            // Each byte becomes two lowercase hex digits. For example, 0x0a gives "0a", so a
            // 32-byte digest yields 64 characters.
            val hexDigest = digest.joinToString("") { "%02x".format(it) }
            Attestation(hexDigest)
        }
    }

    private fun generateHOTP(hotpSpec: HotpSpec): Result<String> {
        return runCatching {
            // The stored secret is Base64 text; a decode failure lands in the Result.
            val key = Base64.decode(hotpSpec.secret, Base64.NO_WRAP)

            crypto.generateHOTP(key, hotpSpec.counterValue)
        }
    }

    /**
     * Reports only the error on failure; on success it reports the elapsed whole milliseconds.
     */
    private fun logScryptPerformance(duration: Duration, attestation: Result<Attestation>) {
        attestation
            .exceptionOrNull()
            ?.let { error ->
                Instana.reportScryptError(error)
            }
            ?: Instana.reportScryptPerformance(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    }

    // Biometric sign-in uses the next HOTP value as the secret, then advances the stored counter.
    @OptIn(ExperimentalTime::class)
    private suspend fun readHotpSpecAndGenerateAttestation(activity: AppCompatActivity): Result<TimedValue<Result<Attestation>>> =
        runCatching {
            // A null repository becomes HOTP_GENERATION_ERROR. A failed read returns its own
            // failure, and the counter is left untouched.
            val hotpSpec =
                hotpSpecRepository?.getHOTPSpec(activity)?.getOrElse { return Result.failure(it) }
                    ?: return Result.failure(
                        AuthenticationServiceError(
                            AuthenticationError.HOTP_GENERATION_ERROR
                        )
                    )

            val hotp = generateHOTP(hotpSpec).getOrThrow()

            val timedAttestation = measureTimedValue {
                generateAttestation(
                    hotp,
                    "biometric-sign-in"
                )
            }
            // This runs even if the attestation failed, so each used counter value is consumed.
            // Its result is ignored.
            hotpSpecRepository.incrementHOTPCounter(hotpSpec)
            timedAttestation
        }

    @OptIn(ExperimentalTime::class)
    suspend fun execute(signInType: SignInType, activity: AppCompatActivity): Result<Attestation> {
        return runCatching {
            // with exposes duration and value, so all three branches share one logging and
            // unwrapping step.
            with(
                when (signInType) {
                    is SignInType.Pin -> {
                        measureTimedValue {
                            generateAttestation(
                                signInType.secret,
                                "pin-sign-in"
                            )
                        }
                    }

                    is SignInType.BusinessBankPin -> {
                        measureTimedValue {
                            generateBusinessBankPinAttestation(signInType.secret)
                        }
                    }

                    SignInType.Biometric -> {
                        readHotpSpecAndGenerateAttestation(activity).getOrThrow()
                    }
                }
            ) {
                // This path hashes with SHA-256, not scrypt, so it stays out of the scrypt
                // metrics.
                if (signInType !is SignInType.BusinessBankPin) {
                    logScryptPerformance(duration, value)
                }

                // A failed inner Result is rethrown and caught by the outer runCatching. Biometric
                // failures before timing skip logging.
                value.getOrThrow()
            }
        }
    }
}
