/*
 * Keeps one FIDO client instance in a static field shared across the process. It is created lazily
 * by getFidoSDK, initialised through initFidoSdk or initOrGetFidoSdk, and discarded by
 * invalidateFidoSdk so the next call creates a fresh one.
 */
package com.elvarix.meldetec.daonfido.helpers;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.ixuaf.Fido;
import com.qualevik.fido.client.ixuaf.IXUAF;
import com.qualevik.fido.client.ixuaf.IXUAFCommService;
import com.qualevik.fido.client.ixuaf.IXUAFDeregisterEventListener;
import com.qualevik.fido.client.ixuaf.IXUAFInitialiseListener;

public class FidoSdkHelper {

    private static String TAG = "FidoSdkHelper";
    private static IXUAF fido;

    public static IXUAF getFidoSDK(Context context) {
        if ( FidoSdkHelper.fido == null ) {
            FidoSdkHelper.fido = Fido.getInstance(context);
        }

        return FidoSdkHelper.fido;
    }

    /**
     * Throws IllegalStateException when the cached instance reports it is already initialised.
     * Otherwise it calls initWithService on the new or cached instance.
     */
    public static IXUAF initFidoSdk( Context context, Bundle init, IXUAFCommService service, IXUAFInitialiseListener listener ) {
        if ( FidoSdkHelper.fido == null ) {
            FidoSdkHelper.fido = FidoSdkHelper.getFidoSDK( context );
        } else if ( FidoSdkHelper.fido.isInitialised() ){
            throw new IllegalStateException( "Tried to initialize a fido instance that is already initialised");
        }

        FidoSdkHelper.fido.initWithService( init, service, listener );

        return FidoSdkHelper.fido;
    }

    public static IXUAF initOrGetFidoSdk( Context context, Bundle init, IXUAFCommService service, IXUAFInitialiseListener listener ) {
        try {
            return FidoSdkHelper.initFidoSdk( context, init, service, listener );
        } catch (IllegalStateException ignored) {
            return FidoSdkHelper.fido;
        }
    }

    public static void invalidateFidoSdk( IXUAFDeregisterEventListener listener ) {
        if ( FidoSdkHelper.fido != null ) {
            // The instance is reset with the listener before the reference is dropped.
            FidoSdkHelper.fido.reset( listener );
            FidoSdkHelper.fido = null;
        }
    }

    public static boolean isInitialised() {
        if ( FidoSdkHelper.fido == null ) {
            return false;
        }

        return FidoSdkHelper.fido.isInitialised();
    }
}
