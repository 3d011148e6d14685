package com.soldato.container.apminterceptor.utils;

import com.soldato.container.Container;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.Security.snet.SafetyNetHandler;
import com.soldato.container.Security.snet.SafetyNetResult;
import com.soldato.container.Security.snet.SafetyNetWrapper;
import com.soldato.container.Utils.ContextUtil;
import com.soldato.container.threatcenter.ThreatEvent;

import org.json.JSONObject;

/**
 * Utility class for performing security-related operations.
 */
public class SecurityUtils {

    /**
     * Checks if the device is rooted using DeviceUtils from the Container SDK.
     *
     * @return true if the device is rooted, false otherwise
     */
    public static boolean checkJailbrokenStatus() {
        // Reports the rooted flag held by the container's device info; no new check is run here.
        return Container.getInstance().getDeviceUtils().getDeviceInfo().getIsRooted();
    }


    /**
     * Creates a security context string based on the provided security event.
     *
     * @param securityEvent The security event to create the context from.
     * @return The security context string.
     */
    public static String createSecurityContextAttribute(ThreatEvent securityEvent) {
        // Requires a non-null event with a non-null severity. Type is inserted as-is, the
        // description as an escaped JSON string. Jailbroken and integrity are bare JSON booleans,
        // while the vpn, proxy and phone-call flags are quoted strings. Every call reruns all
        // checks, including a device integrity check.
        return "{" +
                "\"jailbrokenStatus\":" + checkJailbrokenStatus() + "," +
                "\"deviceIntegrityStatus\":" + deviceHasIntegrity() + "," +
                "\"threatType\":\"" + securityEvent.getType() + "\"," +
                "\"threatDescription\":" + JSONObject.quote(securityEvent.getDescription()) + "," +
                "\"threatSeverity\":\"" + securityEvent.getSeverity().toString() + "\"," +
                "\"vpn_enabled\":\"" + (NetworkUtils.isVpnConnected() ? "true" : "false") + "\"," +
                "\"proxy_enabled\":\"" + (NetworkUtils.isProxyEnabled() ? "true" : "false") + "\"," +
                "\"on_a_phone_call\":\"" + (PhoneStateUtils.isOnPhoneCall() ? "true" : "false") + "\"" +
                "}";
    }
    /**
     * Checks if the device has integrity.
     *
     * @return true if the device has integrity, false otherwise.
     */
    public static boolean deviceHasIntegrity() {
        // A one-element array lets the anonymous handler write the result, since captured locals
        // must be effectively final. It starts false, so if no callback runs the device counts as
        // not verified.
        final boolean[] deviceIsSafe = {false};
        SafetyNetWrapper snetwrapper = Container.getInstance().getSafetyNetWrapper();


        SafetyNetHandler safetyNetHandler = new SafetyNetHandler() {
            @Override
            public void onDeviceCompromised(SafetyNetResult data) {
                deviceIsSafe[0] = false;
            }

            @Override
            public void onDeviceVerified() {
                deviceIsSafe[0] = true;
            }

            @Override
            public void onVerificationError(SafetyNetResult data) {
                deviceIsSafe[0] = false;
            }
        };

        try {
            snetwrapper.verifyDeviceIntegrity(ContextUtil.getContext(), safetyNetHandler);
        } catch (ContainerException e) {
            deviceIsSafe[0] = false;
        }


        // Returns whatever the handler had set when verifyDeviceIntegrity returned; a callback
        // arriving afterwards does not change this value.
        return deviceIsSafe[0];
    }
}
