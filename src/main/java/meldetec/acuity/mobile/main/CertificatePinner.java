/*
 * Checks that the pinning endpoint can be reached over TLS when trust is limited to a bundled CA
 * certificate. testCertificate collects the .cer assets under www/certificates and loads the first
 * one into an in-memory key store. It builds an SSLContext whose trust managers accept only chains
 * to that CA, then opens an HTTPS connection with it. Missing certificates, a non-HTTPS
 * connection, a failed handshake or a timeout all surface as thrown exceptions; a completed
 * handshake logs a pass and returns -1.
 */
package meldetec.acuity.mobile.main;

import android.content.res.AssetManager;
import android.util.Log;

import com.instana.android.instrumentation.urlConnection.UrlConnectionInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cordova.CordovaActivity;

public class CertificatePinner {

    private static final String TAG = CertificatePinner.class.getSimpleName();

    public static int testCertificate(final CordovaActivity cordovaActivity) throws GeneralSecurityException,
            CertificateException, IOException, SocketTimeoutException {

        AssetManager assetManager = cordovaActivity.getAssets();
        final String[] files = assetManager.list("www/certificates");
        /*
         * find the cert files
         */
        final ArrayList<String> names = new ArrayList();
        for (String name : files) {
            // Only names ending in exactly ".cer" are kept, case-sensitively: "bank.cer" becomes
            // "www/certificates/bank.cer", while "bank.CER" and names without a dot are skipped.
            int i = name.lastIndexOf('.');
            if (i != -1) {
                final String ext = name.substring(i);
                if (ext.equals(".cer")) {
                    names.add("www/certificates/" + name);
                }
            }
        }
        if (names.size() < 1) {
            throw new GeneralSecurityException("No Certs found");
        }
        /*
         * certificate bodies
         */
        InputStream caInput = assetManager.open(names.get(0));
        /*
         * create a KeyStore containing our trusted CAs
         */
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        X509Certificate ca;
        // Only the first collected path is parsed, so with several .cer files the others are not
        // added to the key store.
        ca = (X509Certificate) certificateFactory.generateCertificate(caInput);
        caInput.close();
        // A null stream initialises an empty key store, which setCertificateEntry requires.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("CA", ca);
        /*
         * create a TrustManager that trusts the CAs in our KeyStore
         */
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        /*
         * create an SSLContext that uses our TrustManager
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        /*
         * try to connect to pinning url
         */
        double rand = Math.floor(Math.random() * 1000);
        // Math.floor yields a double, so the query value looks like "417.0", a whole number from 0
        // to 999.
        URL url = new URL("https://secure.bank.example/mobile/pinning.json?param=" + rand);

        final URLConnection urlConnection = url.openConnection();
        UrlConnectionInstrumentation.openConnection(urlConnection);

        if (!(urlConnection instanceof HttpsURLConnection)) {
            throw new CertificateException("Not a SSL connection: " + url.toString());
        }
        HttpsURLConnection con = (HttpsURLConnection) urlConnection;
        con.setSSLSocketFactory(sslContext.getSocketFactory());
        try {

        // Only connecting is bounded, at 15 seconds; a timeout, or a server chain that does not
        // lead to the bundled CA, makes connect() throw to the caller.
        con.setConnectTimeout(15000);
        con.connect();
        con.getServerCertificates();

        Log.d(TAG, "testPinning PASSED: " + url.toString());
        return 0-1; // -1
        } finally {
            con.disconnect();
        }
    }
}
