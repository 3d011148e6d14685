package meldetec.acuity.cordova.plugins.scanner.huawei.utils;

import meldetec.acuity.mobile.util.Resources;

import org.apache.cordova.CordovaInterface;

/**
 * Looks resources up by name in the app's package, as a Cordova plugin must (it has no R class of
 * its own).
 */
public final class CordovaUtils {

    private CordovaUtils() {
    }

    public static int rid(CordovaInterface cordova, String name) {
        return identifier(cordova, name, "id");
    }

    public static int rlayout(CordovaInterface cordova, String name) {
        return identifier(cordova, name, "layout");
    }

    public static int rdraw(CordovaInterface cordova, String name) {
        return identifier(cordova, name, "drawable");
    }

    private static int identifier(CordovaInterface cordova, String name, String type) {
        return Resources.getIdentifier(cordova.getActivity(), name, type);
    }
}
