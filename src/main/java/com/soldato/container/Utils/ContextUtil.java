/*
 * Returns the application context held by ContextContentProvider, throwing a ContainerException
 * with CTX_EXTRACT instead of ever handing a null context to callers.
 */
package com.soldato.container.Utils;

import android.content.Context;

import com.soldato.container.ContainerRuntimeErrorCodes;
import com.soldato.container.ContextContentProvider;
import com.soldato.container.DataModels.Exceptions.ContainerException;

public class ContextUtil {
    public static Context getContext() throws ContainerException {
        Context ctx = ContextContentProvider.getApplicationContext();
        if (ctx == null) {
            throw new ContainerException(ContainerRuntimeErrorCodes.CTX_EXTRACT);
        }
        return ctx;
    }
}
