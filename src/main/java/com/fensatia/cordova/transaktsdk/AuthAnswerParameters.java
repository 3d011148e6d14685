/*
 * Immutable holder for one auth answer as read from the Cordova arguments: the chosen button text,
 * an optional PIN, the text-box responses as a JSON array, and the id of the auth being answered.
 */
package com.fensatia.cordova.transaktsdk;

import org.json.JSONArray;

class AuthAnswerParameters {
    private final String buttonText;
    private final String pin;
    private final JSONArray textBoxes;
    private final String authId;

    AuthAnswerParameters(String buttonText, String pin, JSONArray textBoxes, String authId) {
        this.buttonText = buttonText;
        this.pin = pin;
        this.textBoxes = textBoxes;
        this.authId = authId;
    }

    String getButtonText() {
        return buttonText;
    }

    String getPin() {
        return pin;
    }

    JSONArray getTextBoxes() {
        return textBoxes;
    }

    String getAuthId() {
        return authId;
    }
}
