/*
 * Holder implementing com.fensatia.sdk.AppMultifactor whose getters return the auth id and
 * challenge strings given to the constructor, unchanged, including null.
 */
package com.fensatia.sdk.internal;

final class CallToActionType implements com.fensatia.sdk.AppMultifactor {
	
	private final java.lang.String authId;
	private final java.lang.String challenge;
	
	CallToActionType(java.lang.String authId, java.lang.String challenge){
        this.authId = authId;
        this.challenge = challenge;
	}	
	
	@Override
	public final java.lang.String getChallenge() {
		return challenge;
	}

	@Override
	public final java.lang.String getAuthId() {
		return authId;
	}

}
