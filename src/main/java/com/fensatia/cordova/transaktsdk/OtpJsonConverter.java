/*
 * Packs an OTP and its service id into JSON: the code value, the time left before expiry in
 * milliseconds, the time step in seconds and whether a PIN is enabled.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Otp;
import com.fensatia.sdk.Service;

import org.json.JSONObject;

class OtpJsonConverter {

    private OtpJsonConverter() {
    }

    static JSONObject convert(Service service, Otp otp) {
        return JsonHelper.json(Entry.get("value", otp.getValue()),
                Entry.get("expiresInMillis", otp.expiresInMillis()),
                Entry.get("timestepSeconds", otp.getTimestepSeconds()),
                Entry.get("pinEnabled", otp.isPinEnabled()),
                Entry.get("serviceId", service.getServiceId()));
    }
}
