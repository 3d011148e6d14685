/*
 * Implements the client SDK's communication-service callbacks by passing each message and listener
 * to FidoSession.getSession(). The calls act on whatever session FidoLauncher most recently set up
 * with FidoSession.init. serviceUpdate parses a UAF response and sends it down the register or
 * authenticate path, depending on the operation in its first message.
 */
package com.elvarix.meldetec.daonfido;

import android.os.Bundle;
import android.util.Log;

import com.qualevik.fido.client.ixuaf.IXUAFCommService;
import com.qualevik.fido.client.ixuaf.IXUAFCommServiceListener;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

public class FidoCustomCommService implements IXUAFCommService {

	private static String TAG = "FidoCustomCommService";

	@Override
	public void serviceAuthenticate(String username, String message, String sessionKey, IXUAFCommServiceListener listener) {
		Log.d(TAG, "serviceRegister: " + username + " - " + message);
		// sessionKey is not passed on; only username, message and listener reach the session.
		FidoSession.getSession().serviceAuthenticate(username, message, listener);
	}

	@Override
	public void serviceRegister(String message, IXUAFCommServiceListener listener) {
		Log.d(TAG, "serviceRegister: " + message);
		FidoSession.getSession().serviceRegisterRequest(message, listener);
	}

	@Override
	public void serviceRequestAuthenticationWithParams(Bundle params, IXUAFCommServiceListener listener) {
		Log.d(TAG, "serviceRequestAuthenticationWithParams: ");
		FidoSession.getSession().serviceRequestAuthenticationWithParams(params, listener);
	}

	@Override
	public void serviceRequestDeregistration(String username,IXUAFCommServiceListener listener) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public void serviceRequestRegistrationPolicy(IXUAFCommServiceListener listener) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public void serviceRequestRegistrationWithUsername(String username, IXUAFCommServiceListener listener) {
		Log.d(TAG, "serviceRequestRegistrationWithUsername: ");
		// The username argument is dropped; the session gets only the listener.
		FidoSession.getSession().serviceRequestRegistrationWithUsernameRequest(listener);
	}

	@Override
	public void serviceSubmitFailedAuthData(Bundle errorResponseData, IXUAFCommServiceListener listener) {
		// Only the int stored under "errorCode" is forwarded. Bundle.getInt gives 0 when that key
		// is absent, and username, message and callback are passed as null.
		FidoSession.getSession().serviceAuthenticationRequestResponse(null, errorResponseData.getInt("errorCode"), null, null);
	}

	@Override
	public void serviceUpdate(String message, String updateData, IXUAFCommServiceListener listener) {
		// Parses the message as a response-direction UAF message; only the header operation of the
		// first element is used.
		UafProtocolMessageBase[] messages = UafMessageUtils.validateUafMessage(message, UafMessageUtils.OpDirection.Response, null);
		// An operation that is neither Reg nor Auth matches neither branch, so nothing is
		// forwarded and the listener is not called.
		if (messages[0].header.op == Operation.Reg) {
			serviceRegister(message, listener);
		}
		if (messages[0].header.op == Operation.Auth) {
			serviceAuthenticate(null, message, null, listener);
		}
	}

}
