package meldetec.acuity.mobile.testing

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.concurrent.Executor

/**
 * The device's biometric prompt with the user at the sensor: each prompt shown is answered at once, with the
 * enrolled finger (the result carries the prompt's crypto object, as on a device) or with [error].
 * Listed in robolectric.properties.
 */
@Implements(BiometricPrompt::class)
class HostBiometricPrompt {
    @RealObject
    private lateinit var prompt: BiometricPrompt

    @Implementation
    protected fun authenticate(
        crypto: BiometricPrompt.CryptoObject?, cancel: CancellationSignal, executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback
    ) {
        shown.add(prompt.subtitle.toString())
        val answer = error
        executor.execute {
            if (answer == null) callback.onAuthenticationSucceeded(
                BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
            ) else callback.onAuthenticationError(answer, "error $answer")
        }
    }

    @Implementation
    protected fun authenticate(cancel: CancellationSignal, executor: Executor, callback: BiometricPrompt.AuthenticationCallback) =
        authenticate(null, cancel, executor, callback)

    companion object {
        /** Subtitles of the prompts shown, in order. */
        val shown = mutableListOf<String>()

        /** The user's next answers: null for the enrolled finger, else the prompt's error code. */
        @Volatile
        var error: Int? = null
    }
}
