// Stand-in for the face SDK (com.qualevik.sdk, not served): a capture controller's settings.
package com.qualevik.sdk.authenticator.controller;

public interface ControllerConfiguration {
}
