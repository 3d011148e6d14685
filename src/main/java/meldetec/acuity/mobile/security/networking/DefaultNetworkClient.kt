/*
 * Sends HTTP requests through OkHttp and returns each outcome as a Result. Every verb method
 * builds its request inside a lambda that execute runs under runCatching, so header errors,
 * network failures and pinning rejections all come back as failures rather than thrown exceptions.
 * getSignedHeaders adds signature headers only for the baseUri host, and testCertPinning maps a
 * probe GET's outcome to a CertificatePinningTestResult.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import android.util.Log
import meldetec.acuity.mobile.security.auth.RequestSigner
import meldetec.acuity.mobile.security.device.CertificatePinningTestResult
import com.soldato.container.Native.NativeWebWrapper
import com.soldato.container.Security.Strings
import java.io.IOException
import java.security.GeneralSecurityException
import javax.net.ssl.SSLHandshakeException
import javax.security.cert.CertificateException
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class DefaultNetworkClient(
    private val client: OkHttpClient,
    private val baseUri: Uri,
    private val requestSigner: RequestSigner
) : NetworkClient {

    override suspend fun testCertPinning(): CertificatePinningTestResult {
        // Math.floor returns a Double, so the query value has a decimal part: 0.4567 gives 456.7,
        // floored to 456.0, and the URL ends in param=456.0; values run from 0.0 to 999.0.
        val randomInt = Math.floor((Math.random() * 1000))
        val url = "$baseUri$MOBILE_PINNING_REQUEST_PATH$randomInt"
        val request = Uri.parse(url)
        val headers = mapOf("Content-Type" to "application/json")
        val nwResponse: Result<NetworkResponse> = get(request, headers)
        return nwResponse.fold({ response ->
            if (response.code == 200) {
                Log.d(this::class.java.simpleName, "certpinning success, body: $response")
                CertificatePinningTestResult.PASS
            } else {
                CertificatePinningTestResult.UNKNOWN
            }
        }, { throwable ->
            Log.e(this::class.java.simpleName, throwable.toString())
            throwable.printStackTrace()
            when (throwable) {
                is SSLHandshakeException, is GeneralSecurityException -> {
                    CertificatePinningTestResult.INSECURE_CONNECTION
                }

                is IOException -> {
                    CertificatePinningTestResult.NO_CONNECTION
                }

                else -> {
                    CertificatePinningTestResult.UNEXPECTED_EXCEPTION
                }
            }
        })
    }

    override suspend fun get(
        url: Uri,
        headers: Map<String, String>,
        signRequest: Boolean
    ): Result<NetworkResponse> {
        // Building inside the lambda lets execute turn errors from the URL or headers into a
        // failed Result.
        return execute {
            Request.Builder()
                .url(url.toString())
                .method(HTTPMethod.GET.toString(), null)
                .headers(getSignedHeaders(url, headers, signRequest))
                .build()
        }
    }

    override suspend fun post(
        url: Uri,
        body: String,
        headers: Map<String, String>,
        signRequest: Boolean
    ): Result<NetworkResponse> {
        return execute {
            Request.Builder()
                .url(url.toString())
                .method(HTTPMethod.POST.toString(), body.toRequestBody())
                .headers(getSignedHeaders(url, headers, signRequest, body.toByteArray()))
                .build()
        }
    }

    override suspend fun put(
        url: Uri,
        body: String,
        headers: Map<String, String>,
        signRequest: Boolean
    ): Result<NetworkResponse> {
        return execute {
            Request.Builder()
                .url(url.toString())
                .method(HTTPMethod.PUT.toString(), body.toRequestBody())
                .headers(getSignedHeaders(url, headers, signRequest, body.toByteArray()))
                .build()
        }
    }

    override suspend fun patch(
        url: Uri,
        body: String,
        headers: Map<String, String>,
        signRequest: Boolean
    ): Result<NetworkResponse> {
        return execute {
            Request.Builder()
                .url(url.toString())
                .method(HTTPMethod.PATCH.toString(), body.toRequestBody())
                .headers(getSignedHeaders(url, headers, signRequest, body.toByteArray()))
                .build()
        }
    }

    override suspend fun delete(
        url: Uri,
        headers: Map<String, String>,
        signRequest: Boolean
    ): Result<NetworkResponse> {
        return execute {
            Request.Builder()
                .url(url.toString())
                .method(HTTPMethod.DELETE.toString(), null)
                .headers(getSignedHeaders(url, headers, signRequest))
                .build()
        }
    }

    private fun getSignedHeaders(
        url: Uri,
        headers: Map<String, String>,
        signRequest: Boolean,
        body: ByteArray = byteArrayOf()
    ): Headers {
        // Copying leaves the caller's map unchanged; signature headers go in afterwards, so on a
        // name clash they replace the caller's value.
        val newHeaders = mutableMapOf<String, String>()
        newHeaders.putAll(headers)

        if (signRequest) {
            // Sign the request only if its calling Acuity.
            // Do not sign external calls.
            if (url.host == baseUri.host){
                newHeaders.putAll(requestSigner.createSignatureHeaders(body))
            }
        }

        // Invalid header names or values throw here, while execute builds the request, so they
        // become a failed Result.
        return newHeaders.toHeaders()
    }

    private fun execute(buildRequest: () -> Request): Result<NetworkResponse> = runCatching {
        val request = buildRequest()
        // This blocks the calling thread until a response arrives; HTTP error statuses still
        // return a response here, not an exception.
        val response = client.newCall(request).execute()

        // handshake is null on a plain HTTP connection, so a null array reaches the pinning check
        // and its result decides.
        val peerCertificates = response.handshake?.peerCertificates
        val isPinningValid =
            NativeWebWrapper.nativeCheckCertificatePinning(
                peerCertificates?.map { it.encoded }?.toTypedArray(),
                request.url.host
            )

        if (!isPinningValid) {
            // The body is unread on this path, so closing it releases the connection before the
            // exception leaves.
            response.close()
            throw CertificateException(Strings.SSL_PINNING_ERR)
        }

        // body?.string() reads the whole body into memory and closes it; toMultimap gives
        // lowercased header names with all values for each.
        NetworkResponse(response.code, response.message, response.headers.toMultimap(), response.body?.string())
    }

    companion object {
        private const val MOBILE_PINNING_REQUEST_PATH =
            "/mobile/pinning.json?param="
    }
}
