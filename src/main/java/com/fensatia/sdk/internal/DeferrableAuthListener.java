/*
 * Runs a synchronized state machine for authentication prompts, with three states: Idle, Pending
 * and Responding. Each incoming Event goes to the active State's next, and the State it returns is
 * stored in current. Idle turns a Request into a delivered auth and moves to Pending. Pending
 * accepts a matching Prompt and moves to Responding. Responding closes out on a matching Response
 * or Result. Every step reports status strings through AuthUi, and Idle consults Registry to
 * decide whether the requesting service is available.
 */
package com.fensatia.sdk.internal;

import com.fensatia.sdk.Error;
import com.fensatia.sdk.callback.AuthAnswerCallback;

public final class DeferrableAuthListener implements AuthListener {
    private static int seed = 1;
    private static int slot = 0;
    private final AuthUi authUi;
    private final Registry registry;
    /**
     * Holds the active state. handle overwrites it with each transition's result, and Pending's
     * Request branch also assigns it directly before replaying the request into a fresh Idle.
     */
    State current;

    /**
     * A new listener begins in Idle, with no auth pending.
     */
    DeferrableAuthListener(AuthUi authUi, Registry registry) {
        this.authUi = authUi;
        this.registry = registry;
        this.current = this.createIdle();
    }

    private State createIdle() {
        State state = this.new Idle();
        int step = seed + 35;
        slot = step % 128;
        int parity = step % 2;
        return state;
    }

    /**
     * Synchronized so that only one event at a time reads current, runs its transition and stores
     * the resulting state.
     */
    @Override
    public final synchronized void handle(Event event) {
        int step = seed + 29;
        slot = step % 128;

        if (step % 2 == 0) {
            this.current = this.current.next(event);
            step = slot + 71;
            seed = step % 128;
            if (step % 2 != 0) {
                return;
            }
            throw null;
        }
        this.current = this.current.next(event);
        throw null;
    }

    /**
     * True only when pending is non-null and both its serviceId and authId equal the given ones;
     * for example, pending (svcA, a1) against (svcA, a2) is false.
     */
    private static boolean matches(AuthState pending, String serviceId, String authId) {
        int step = seed + 27;
        slot = step % 128;
        int parity = step % 2;

        if (pending == null || !pending.serviceId.equals(serviceId)) {
            return false;
        } else {
            step = slot + 101;
            seed = step % 128;
            parity = step % 2;

            if (pending.authId.equals(authId)) {
                step = seed + 107;
                slot = step % 128;
                parity = step % 2;
                step = slot + 19;
                seed = step % 128;
                if (step % 2 == 0) {
                    int trap = 48 / 0;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A notified state for a different auth is started, and true is returned so the caller drops
     * back to Idle; a notify for the active auth returns false and the caller keeps its state.
     */
    private boolean handleResponse(AuthState active, AuthState response) {
        int step = slot + 111;
        seed = step % 128;

        if (step % 2 != 0) {
            if (!matches(active, response.serviceId, response.authId)) {
                this.start(response);
                return true;
            }
            step = seed + 87;
            slot = step % 128;
            int parity = step % 2;
            return false;
        }
        matches(active, response.serviceId, response.authId);
        throw null;
    }

    // True when the update belongs to another auth than the active one.
    private static boolean differs(AuthState active, AuthUpdate update) {
        int step = slot + 29;
        seed = step % 128;

        if (step % 2 != 0) {
            if (!matches(active, update.getServiceId(), update.getId())) {
                step = seed + 71;
                slot = step % 128;
                if (step % 2 == 0) {
                    return true;
                }
                throw null;
            }

            step = slot + 57;
            seed = step % 128;
            if (step % 2 != 0) {
                return false;
            }
            throw null;
        }
        matches(active, update.getServiceId(), update.getId());
        throw null;
    }

    /**
     * Mutates the given AuthState to "started". It then sends setStatus a Constraints carrying the
     * authId, and only after that shows the auth.
     */
    private void start(AuthState authState) {
        authState.status = "started";
        Constraints constraints = new Constraints();
        constraints.value = authState.authId;
        this.authUi.setStatus(authState.serviceId, constraints);
        this.authUi.showAuth(authState);
        int step = seed + 73;
        slot = step % 128;
        int parity = step % 2;
    }

    /**
     * A caller's answer attempt; a non-null error given here is reported in Pending without
     * checking the ids.
     */
    public static final class Prompt implements Event {
        public final AuthUpdate update;
        final AuthAnswerCallback callback;
        final Error error;

        public Prompt(AuthUpdate update, AuthAnswerCallback callback, Error error) {
            this.update = update;
            this.callback = callback;
            this.error = error;
        }

        /**
         * Leaves error null, so Pending decides validity by matching ids.
         */
        public Prompt(AuthUpdate update, AuthAnswerCallback callback) {
            this.update = update;
            this.callback = callback;
            this.error = null;
        }
    }

    /**
     * An externally supplied auth state; Idle always starts it, while Pending and Responding start
     * it only when it belongs to another auth.
     */
    public static final class Notify implements Event {
        public final AuthState state;

        public Notify(AuthState authState) {
            this.state = authState;
        }
    }

    /**
     * An incoming update that Idle turns into a new AuthState and delivers.
     */
    static final class Request implements Event {
        final AuthUpdate update;

        Request(AuthUpdate update) {
            this.update = update;
        }
    }

    /**
     * Only Idle reacts to this event, by marking the state "auth_unavailable".
     */
    static final class Unavailable implements Event {
        final AuthState state;

        Unavailable(AuthState state) {
            this.state = state;
        }
    }

    /**
     * Responding finishes the session only when this state's ids match its own.
     */
    static final class Response implements Event {
        final Session session;
        final AuthState state;

        Response(Session session, AuthState state) {
            this.session = session;
            this.state = state;
        }
    }

    /**
     * A null error means the session succeeded.
     */
    static final class Result implements Event {
        final Session session;
        final Error error;

        Result(Session session, Error error) {
            this.session = session;
            this.error = error;
        }
    }

    /**
     * next returns the state to install; returning this leaves the machine where it is.
     */
    abstract class State {
        abstract State next(Event event);
    }

    final class Idle extends State {
        private static int mark = 0;
        private static int slot = 1;

        Idle() {
        }

        @Override
        final State next(Event event) {
            int step = slot + 37;
            mark = step % 128;
            int parity = step % 2;

            if (parity != 0) {
                boolean isNotify = event instanceof Notify;
                int trap = 93 / 0;
                if (isNotify) {
                    DeferrableAuthListener.this.start(((Notify) event).state);
                    return this;
                }
            } else if (event instanceof Notify) {
                Notify notify = (Notify) event;
                DeferrableAuthListener.this.start(notify.state);
                return this;
            }

            // The new AuthState takes its serviceId and authId from the update; the registry is
            // queried by the update's source and serviceId.
            if (event instanceof Request) {
                Request request = (Request) event;
                AuthUpdate update = request.update;
                AuthState authState = new AuthState();
                authState.serviceId = update.getServiceId();
                authState.authId = update.getId();
                PushService serviceInfo = DeferrableAuthListener.this.registry.find(update.getSource(), update.getServiceId());

                // A non-zero code is treated as the service being unavailable; the answer is shown
                // with a null callback, and the machine stays Idle.
                if (serviceInfo.code != 0) {
                    step = mark + 115;
                    slot = step % 128;
                    parity = step % 2;

                    authState.status = "auth_unavailable";
                    DeferrableAuthListener.this.authUi.showAuth(authState);
                    DeferrableAuthListener.this.authUi.showAnswer(update, serviceInfo, null);
                    return this;
                } else {
                    // A started update first shows "started", so the UI sees "started" before
                    // "delivered".
                    if (update.isStarted()) {
                        authState.status = "started";
                        DeferrableAuthListener.this.authUi.showAuth(authState);
                    }

                    DeferrableAuthListener.this.authUi.showMessage(authState.serviceId, update);
                    authState.status = "delivered";
                    DeferrableAuthListener.this.authUi.showAuth(authState);
                    return DeferrableAuthListener.this.new Pending(authState);
                }
            } else if (event instanceof Prompt) {
                Prompt prompt = (Prompt) event;
                PushService serviceInfo = new PushService();
                DeferrableAuthListener.this.authUi.showError(prompt.update, serviceInfo, prompt.callback, Error.AUTH_INVALID);
                return this;
            } else {
                if (event instanceof Unavailable) {
                    step = mark + 119;
                    slot = step % 128;
                    parity = step % 2;
                    AuthState authState = ((Unavailable) event).state;
                    authState.status = "auth_unavailable";
                    DeferrableAuthListener.this.authUi.showAuth(authState);
                }

                // Any other event, such as Response or Result, is ignored while Idle.
                return this;
            }
        }
    }

    /**
     * Holds the delivered auth until a matching prompt answers it.
     */
    final class Pending extends State {
        private static int mark = 0;
        private static int seed = 1;
        final AuthState state;

        Pending(AuthState authState) {
            this.state = authState;
        }

        @Override
        final State next(Event event) {
            if (event instanceof Prompt) {
                Prompt prompt = (Prompt) event;
                PushService serviceInfo = new PushService();
                // A preset error on the prompt takes precedence; ids are compared only when it is
                // null.
                Error callbackError = prompt.error;
                if (callbackError == null) {
                    int step = seed + 93;
                    mark = step % 128;
                    int parity = step % 2;

                    if (!matches(this.state, prompt.update.getServiceId(), prompt.update.getId())) {
                        callbackError = Error.AUTH_INVALID;
                    }
                }

                if (callbackError == null) {
                    // The answer goes into a copy, so the Pending's own state keeps its status;
                    // for example, a "delivered" state yields an "answered" copy that Responding
                    // then owns.
                    AuthState answerState = new AuthState();
                    answerState.serviceId = this.state.serviceId;
                    answerState.authId = this.state.authId;
                    answerState.status = this.state.status;
                    answerState.payload = this.state.payload;
                    answerState.status = "answered";
                    DeferrableAuthListener.this.authUi.showAnswer(prompt.update, serviceInfo, prompt.callback);
                    DeferrableAuthListener.this.authUi.showAuth(answerState);
                    return DeferrableAuthListener.this.new Responding(answerState);
                } else {
                    // On error the machine stays Pending, so a later correct prompt can still
                    // answer.
                    DeferrableAuthListener.this.authUi.showError(prompt.update, serviceInfo, prompt.callback, callbackError);
                    return this;
                }
            } else if (event instanceof Notify) {
                if (DeferrableAuthListener.this.handleResponse(this.state, ((Notify) event).state)) {
                    return DeferrableAuthListener.this.new Idle();
                } else {
                    return this;
                }
            } else {
                // A request for another auth resets current to Idle and replays the request there,
                // which delivers it and returns a new Pending; a request for the same auth is
                // ignored.
                if (event instanceof Request) {
                    int step = mark + 9;
                    seed = step % 128;
                    if (step % 2 != 0) {
                        if (differs(this.state, ((Request) event).update)) {
                            DeferrableAuthListener.this.current = DeferrableAuthListener.this.new Idle();
                            State next = DeferrableAuthListener.this.current.next(new Request(((Request) event).update));
                            step = mark + 29;
                            seed = step % 128;
                            int parity = step % 2;
                            return next;
                        }
                    } else {
                        differs(this.state, ((Request) event).update);
                        throw null;
                    }
                }

                return this;
            }
        }
    }

    /**
     * Waits for the session outcome of an answered auth.
     */
    final class Responding extends State {
        private static int mark = 0;
        private static int slot = 1;
        final AuthState state;

        Responding(AuthState authState) {
            this.state = authState;
        }

        @Override
        final State next(Event event) {
            if (event instanceof Prompt) {
                Prompt prompt = (Prompt) event;
                PushService serviceInfo = new PushService();
                Error callbackError;
                // A repeat prompt for the same auth gets AUTH_ALREADY_ANSWERED, and any other gets
                // AUTH_INVALID; the state does not change either way.
                if (matches(this.state, prompt.update.getServiceId(), prompt.update.getId())) {
                    callbackError = Error.AUTH_ALREADY_ANSWERED;
                    int step = mark + 49;
                    slot = step % 128;
                    int parity = step % 2;
                } else {
                    callbackError = Error.AUTH_INVALID;
                }

                DeferrableAuthListener.this.authUi.showError(prompt.update, serviceInfo, prompt.callback, callbackError);
                return this;
            } else if (event instanceof Notify) {
                if (DeferrableAuthListener.this.handleResponse(this.state, ((Notify) event).state)) {
                    return DeferrableAuthListener.this.new Idle();
                }

                return this;
            } else if (event instanceof Response) {
                int step = slot + 89;
                mark = step % 128;
                Response response = (Response) event;
                if (step % 2 == 0) {
                    // On a match, the session is finished and the status is set to "responded" in
                    // place, and then the machine returns to Idle.
                    if (matches(this.state, response.state.serviceId, response.state.authId)) {
                        response.session.finish();
                        this.state.status = "responded";
                        DeferrableAuthListener.this.authUi.showAuth(this.state);
                        return DeferrableAuthListener.this.new Idle();
                    } else {
                        step = slot + 13;
                        mark = step % 128;
                        int parity = step % 2;
                        return this;
                    }
                }
                matches(this.state, response.state.serviceId, response.state.authId);
                throw null;
            } else if (event instanceof Result) {
                int step = slot + 35;
                mark = step % 128;
                int parity = step % 2;
                Result result = (Result) event;
                // The session token is compared with the authId. complete runs before the switch,
                // and a null error returns to Idle once the session was completed.
                if (matches(this.state, result.session.getServiceId(), result.session.getToken())) {
                    result.session.complete(result.error);
                    if (result.error == null) {
                        return DeferrableAuthListener.this.new Idle();
                    }
                    // AUTH_INVALID ends the auth as unavailable. OPERATION_TIMED_OUT returns the
                    // same state to Pending, so a new prompt can answer again. Other errors keep
                    // Responding.
                    switch (result.error) {
                        case AUTH_INVALID:
                            this.state.status = "auth_unavailable";
                            DeferrableAuthListener.this.authUi.showAuth(this.state);
                            return DeferrableAuthListener.this.new Idle();
                        case OPERATION_TIMED_OUT:
                            return DeferrableAuthListener.this.new Pending(this.state);
                        default:
                            return this;
                    }
                } else {
                    step = mark + 3;
                    slot = step % 128;
                    if (step % 2 == 0) {
                        int trap = 56 / 0;
                    }
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    /**
     * The UI callbacks through which every transition reports its status, answers and errors.
     */
    interface AuthUi {
        void setStatus(String serviceId, Constraints constraints);

        void showAnswer(AuthUpdate update, PushService serviceInfo, AuthAnswerCallback callback);

        void showAuth(AuthState authState);

        void showError(AuthUpdate update, PushService serviceInfo, AuthAnswerCallback callback, Error error);

        void showMessage(String serviceId, AuthUpdate update);
    }

    /**
     * Resolves a service for Idle, where a code of 0 means the service is available.
     */
    interface Registry {
        PushService find(String source, String serviceId);
    }

    /**
     * A marker type; states pick their behaviour by checking the event's concrete class.
     */
    public interface Event {
    }
}
