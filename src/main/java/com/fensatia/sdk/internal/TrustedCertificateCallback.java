/*
 * Overloaded methods that each take one kind of message, several together with a
 * getPushConfigService, and return an Object. Nine of the fifteen declare AttestationService. The
 * three no-argument methods, getChallenge(getConstraints),
 * AppMultifactor(setAutoHandwritingEnabled) and getAuthId(TData, ...) declare nothing.
 */
package com.fensatia.sdk.internal;

public interface TrustedCertificateCallback extends isDebug {

    java.lang.Object getAuthId();

    java.lang.Object valueOf();

    java.lang.Object values();

    java.lang.Object getChallenge(getConstraints message);

    java.lang.Object AppMultifactor(setAutoHandwritingEnabled message);

    java.lang.Object values(get message) throws AttestationService;

    java.lang.Object getChallenge(getUserResponse message, 
                        getPushConfigService challengeInfo) throws AttestationService;

    java.lang.Object AppMultifactor(getService message,
                        getPushConfigService challengeInfo) throws AttestationService;

    java.lang.Object valueOf(setFingerprintListener message) throws AttestationService;

    java.lang.Object values(getConnectionContext message,
                        getPushConfigService challengeInfo) throws AttestationService;

    java.lang.Object AppMultifactor(getPushMessageService message,
                        getPushConfigService challengeInfo) throws AttestationService;

    java.lang.Object getChallenge(setUserResponse message) throws AttestationService;

    java.lang.Object values(initiateCallToAction message) throws AttestationService;

    java.lang.Object getAuthId(TData message, 
                        getPushConfigService challengeInfo);

    /**
     * This is the only method that takes a plain string rather than a message object.
     */
    java.lang.Object valueOf(java.lang.String result) throws AttestationService;
}
