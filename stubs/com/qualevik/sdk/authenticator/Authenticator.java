// Stand-in for the face SDK (com.qualevik.sdk, not served): authenticator lock states.
package com.qualevik.sdk.authenticator;

public class Authenticator {
    public enum Lock { UNLOCKED, TEMPORARY, PERMANENT }
}
