// Stand-in for the veldenia smma imaging SDK (com.veldenia.smma): its one-time initialisation.
package com.veldenia.smma;

import android.content.Context;

public final class smma {
    public static boolean isInitialized;

    private smma() {
    }

    public static synchronized void init(Context context) {
        isInitialized = true;
    }
}
