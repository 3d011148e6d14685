/*
 * Keeps the auths received from the SDK by id, along with the most recently added auth and the
 * single current offline auth, so later calls can look them up.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Auth;

import java.util.HashMap;
import java.util.Map;

class PluginAuthCache {

    private final Map<String, Auth> auths = new HashMap<>();
    private Auth currentAuth;
    private Auth currentOfflineAuth;

    void setCurrentOfflineAuth(Auth offlineAuth) {
        currentOfflineAuth = offlineAuth;
    }

    Auth getCurrentOfflineAuth() {
        return currentOfflineAuth;
    }

    Auth getAuth(String authId) {
        Auth auth = auths.get(authId);
        // Unknown ids fall back to the latest added auth: after adding "a" then "b", getAuth("x")
        // returns "b".
        return auth == null ? currentAuth : auth;
    }

    void removeAuth(String authId) {
        // currentAuth is cleared only when the ids match, so removing "a" while "b" is current
        // leaves "b". Once the current auth is removed, unknown ids return null even if other
        // auths remain in the map.
        if (currentAuth != null && currentAuth.getId().equals(authId)) currentAuth = null;
        auths.remove(authId);
    }

    void addAuth(Auth auth) {
        String authId = auth.getId();
        auths.put(authId, auth);
        currentAuth = auth;
    }
}
