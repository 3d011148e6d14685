// Stand-in for the face SDK (com.qualevik.sdk, not served): a module licence; the stand-in grants no module.
package com.qualevik.sdk.face.license;

public class License {
}
