/*
 * Holds the single TransaktSDK instance for the process together with Cordova's thread pool.
 * getInstance creates the holder on first use, initialising the SDK from that call's
 * CordovaInterface; later calls ignore their argument and return the same holder.
 */
package com.fensatia.cordova.transaktsdk;

import android.app.Application;

import com.fensatia.sdk.Service;
import com.fensatia.sdk.TransaktSDK;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;

class TransaktSdkWrapper {

    private final ExecutorService executor;
    private final TransaktSDK sdk;

    private static TransaktSdkWrapper transaktSdkWrapper;

    private TransaktSdkWrapper(final CordovaInterface cordova) {
        this.executor = cordova.getThreadPool();
        // The cast requires the activity's application context to be an Application.
        this.sdk = TransaktSDK.init((Application) cordova.getActivity().getApplicationContext());
    }

    static synchronized TransaktSdkWrapper getInstance(CordovaInterface cordova) {
        if (transaktSdkWrapper == null) {
            transaktSdkWrapper = new TransaktSdkWrapper(cordova);
        }
        return transaktSdkWrapper;
    }


    void service(final Callback<Service> callback, final String serviceID) {
        // Runs the callback on the calling thread with whatever getService returns for the id.
        callback.result(sdk.getService(serviceID));
    }

    synchronized TransaktSDK getSdk() {
        return sdk;
    }

    synchronized void execute(Runnable run) {
        // Work runs on Cordova's thread pool, not on the caller's thread.
        executor.execute(run);
    }

}
