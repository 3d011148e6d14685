/*
 * Builds an SSLContext whose only trust manager runs the platform's default X509 validation and
 * then asks a registered pin checker to approve the server chain. If the checker refuses, the
 * handshake fails with a CertificateException. The static getInstance overloads create the
 * SSLContext and pass it through init to the private constructor, which initialises it straight
 * away, so the context is ready when returned. Callers register the checker afterwards with
 * setCertPinChecker. It is read again on each server check, so a checker set before the handshake
 * takes part in it.
 */
package com.soldato.container.Transport;

import com.soldato.container.ContainerRuntimeErrorCodes;
import com.soldato.container.DataModels.Exceptions.ContainerRuntimeException;
import com.soldato.container.Security.Strings;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps an SSLContext whose trust manager adds certificate pinning checks
 * to the default trust validation
 */
public class WebSocketSSLContext {

    /**
     * Held weakly, so this context does not keep the checker alive. Once the checker is collected,
     * get returns null and server checks fall back to default validation alone.
     */
    private WeakReference<WebSocketCertificatePinChecker> certPinChecker = null;
    public final SSLContext sslContext;
    private X509TrustManager finalTm;

    private WebSocketSSLContext(SSLContext context){
        this.sslContext = context;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            trustManagerFactory.init((KeyStore)null);
            X509TrustManager tm = null;
            // The first X509TrustManager the factory returns becomes the delegate for default
            // validation.
            for (TrustManager tmCandidate : trustManagerFactory.getTrustManagers()) {
                if (tmCandidate instanceof X509TrustManager) {
                    tm = (X509TrustManager)tmCandidate;
                    break;
                }
            }
            // Null key managers and a null random source leave those at the SSLContext defaults,
            // while the wrapper trust manager takes the place of the default trust managers.
            context.init(null, new TrustManager[]{new WebSocketWrapperTrustManager(tm)}, null);
        }catch (Exception ex){
            // Any failure here, including factory lookup or context init, surfaces as an unchecked
            // ContainerRuntimeException carrying the pinning failure code.
            throw new ContainerRuntimeException(ContainerRuntimeErrorCodes.WEBSOCKET_CERTIFICATE_PIN_FAILURE, ex);
        }
    }

    public static WebSocketSSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol);
        return init(context);
    }

    public WebSocketCertificatePinChecker getCertPinChecker() {
        return certPinChecker.get();
    }

    public void setCertPinChecker(WebSocketCertificatePinChecker certPinChecker) {
        this.certPinChecker = new WeakReference<>(certPinChecker);
    }

    public static WebSocketSSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);

    }

    public static WebSocketSSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    /**
     * Each call builds its own instance, so each wrapper's checker pins the host it connects to.
     */
    private static WebSocketSSLContext init(SSLContext context){
        return new WebSocketSSLContext(context);
    }

    /**
     * Inner class so it can read the enclosing context's current checker at handshake time, not at
     * construction.
     */
    private class WebSocketWrapperTrustManager implements X509TrustManager {

        private X509TrustManager finalTm;

        WebSocketWrapperTrustManager(X509TrustManager tm){
            this.finalTm = tm;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            finalTm.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Default chain validation runs first, so the pin checker is only asked about chains
            // the platform already trusts; a failure here throws before the checker is reached.
            finalTm.checkServerTrusted(x509Certificates, s);
            // The weak reference is read per handshake, so a checker replaced through
            // setCertPinChecker applies to the next connection.
            WebSocketCertificatePinChecker checker = WebSocketSSLContext.this.certPinChecker.get();
            if(checker != null){
                if(!checker.checkCertificatePinning(x509Certificates)){
                    throw new CertificateException(Strings.SSL_PINNING_ERR);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return finalTm.getAcceptedIssuers();
        }
    }
}
