// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): the authenticators offered for one operation.
package com.qualevik.fido.client.ixuaf;

import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

public class AuthenticatorChoiceGroup {
    private final String aaid;
    final FaceControllerProtocol faceController;

    AuthenticatorChoiceGroup(String aaid, FaceControllerProtocol faceController) {
        this.aaid = aaid;
        this.faceController = faceController;
    }

    public boolean containsAaid(String aaid) {
        return this.aaid.equals(aaid);
    }
}
