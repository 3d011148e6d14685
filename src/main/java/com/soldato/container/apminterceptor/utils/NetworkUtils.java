package com.soldato.container.apminterceptor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.Utils.ContextUtil;

/**
 * Utility class for network-related information.
 */
public class NetworkUtils {



    /**
     * Checks if a proxy is enabled.
     *
     * @return true if a proxy is enabled, false otherwise
     */
    public static boolean isProxyEnabled() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // Only JVM system properties are read. Both host and port must be set, so a host without a
        // port (or the reverse) yields false.
        return proxyHost != null && proxyPort != null;
    }

    /**
     * Checks if the device is connected to a VPN.
     *
     * @return true if a VPN is connected, false otherwise
     */
    public static boolean isVpnConnected() {
        try {
            Context context = ContextUtil.getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Only the active network is inspected. A missing manager, no active network, no
                // capabilities or a ContainerException from the context lookup all yield false.
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } catch (ContainerException e) {
            return false;
        }
        return false;
    }
}
