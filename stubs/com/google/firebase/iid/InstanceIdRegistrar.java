// Stand-in for Google's instance-ID service (firebase-iid, whose tokens come from Google's servers): hands FirebaseMessaging a token minted here.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registered through the manifest's ComponentDiscoveryService meta-data; FirebaseMessaging takes its tokens from it. */
public final class InstanceIdRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new InstanceId(container.get(FirebaseApp.class).getOptions().getGcmSenderId()))
                .build());
    }

    /** One app instance: its id, and a token for the sender, minted on first use and kept until deleted. */
    static final class InstanceId implements FirebaseInstanceIdInternal {
        private final String id = UUID.randomUUID().toString();
        private final String senderId;
        private final List<NewTokenListener> listeners = new CopyOnWriteArrayList<>();
        private String token;

        InstanceId(String senderId) {
            this.senderId = senderId;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public synchronized String getToken() {
            if (token == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                token = id + ":" + senderId + ":" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                for (NewTokenListener listener : listeners) {
                    listener.onNewToken(token);
                }
            }
            return token;
        }

        /**
         * Completes at once; firebase-iid's task waits for its server to issue the token.
         */
        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        /**
         * Both arguments are ignored and the one token is dropped, unlike firebase-iid, which
         * deletes only the token for that sender and scope.
         */
        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            token = null;
        }

        @Override
        public void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }
    }
}
