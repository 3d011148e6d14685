package meldetec.acuity.mobile.security.networking

import android.net.Uri
import meldetec.acuity.mobile.security.device.CertificatePinningTestResult

/**
 * HTTP client for the app's native calls. Requests to the app's own server are signed unless
 * signRequest is false; every response passes the certificate-pinning check.
 */
interface NetworkClient {
    suspend fun testCertPinning(): CertificatePinningTestResult

    suspend fun get(url: Uri, headers: Map<String, String> = emptyMap(), signRequest: Boolean = true): Result<NetworkResponse>

    suspend fun post(url: Uri, body: String, headers: Map<String, String> = emptyMap(), signRequest: Boolean = true): Result<NetworkResponse>

    suspend fun put(url: Uri, body: String, headers: Map<String, String> = emptyMap(), signRequest: Boolean = true): Result<NetworkResponse>

    suspend fun patch(url: Uri, body: String, headers: Map<String, String> = emptyMap(), signRequest: Boolean = true): Result<NetworkResponse>

    suspend fun delete(url: Uri, headers: Map<String, String> = emptyMap(), signRequest: Boolean = true): Result<NetworkResponse>
}
