// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): hands out a group's face controller.
package com.qualevik.fido.client.ixuaf;

import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

public class ControllerAccessor {
    public static FaceControllerProtocol getFaceController(AuthenticatorChoiceGroup group) throws Exception {
        if (group.faceController == null) {
            throw new Exception("no face authenticator in this group");
        }
        return group.faceController;
    }
}
