package com.elvarix.meldetec.daonfido.events;

/**
 * Analytics record of one face registration: the authentication fields plus the retake count.
 */
public class RegistrationEvent extends AuthenticateEvent {

    private int retries;

    public void setRetries(int retries) {
        this.retries = retries;
    }
}
