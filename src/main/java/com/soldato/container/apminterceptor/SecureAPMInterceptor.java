/*
 * Chooses one APM backend by name and wires threat-center events into it, as a lazily created
 * process-wide singleton. Embrace and Firebase are driven entirely through reflection: each span
 * or trace made here gets device security attributes and becomes the target of later threat
 * events. NewRelic and Instana instead delegate to an APMInterceptor subclass, reached through a
 * single threat-center subscription. setActiveAPM switches the backend by rerunning
 * initialization.
 */
package com.soldato.container.apminterceptor;

import android.content.Context;

import com.soldato.container.Container;
import com.soldato.container.apminterceptor.utils.SecurityUtils;
import com.soldato.container.threatcenter.ThreatCenterSubscriber;
import com.soldato.container.threatcenter.ThreatEvent;
import com.soldato.container.threatcenter.ThreatType;
import com.soldato.container.threatcenter.h3.H3BoundarySet;

import io.embrace.android.embracesdk.Embrace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SecureAPMInterceptor {
    /**
     * Once this exists, the Context passed to later getInstance calls is ignored.
     */
    private static SecureAPMInterceptor shared;

    private String activeAPM = "Instana";  // デフォルトは Instana
    /**
     * Set only by the Embrace branch; endSession, start and spanCreated call methods on it, so
     * they need Embrace to have been selected.
     */
    private Object apmInstance;
    private Method endSessionMethod;
    private APMInterceptor apmInterceptor;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Method setupMethod;
    private Method startMethod;
    private Method startSpanMethod;
    /**
     * Set only by the Firebase branch; startFirebaseTrace reads it.
     */
    private Object firebasePerformanceInstance;
    /**
     * Stops a second subscription when setActiveAPM reinitializes with a delegating backend.
     */
    private boolean threatCenterSubscribed;
    /**
     * Subscriber tied to the most recent span or trace; injectSecurityContext replaces it on each
     * call.
     */
    private ThreatCenterSubscriber spanSubscriber;


    private SecureAPMInterceptor(Context context) {
        initializeAPM(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SecureAPMInterceptor getInstance(Context context) {
        if (shared == null) {
            shared = new SecureAPMInterceptor(context);
        }
        return shared;
    }

    private void initializeAPM(Context context) {
        try {
            // A name matching no case sets nothing; fields from an earlier selection keep their
            // values, so an existing apmInterceptor is initialized again below.
            switch (activeAPM) {
                case "Embrace":
                    int enc = Embrace.ᤞᶌᇺコ㟲Ὡเ㑺ᰠЎ㻷ᅙ㞅䀺㾈ۦ㸚ᄨ㿯ეᄳ䇺㫠㵻㶋ᘋ䆹ђᑱӶ㘚Ι㠄ᜡ䀒ݘ㿦㴆;
                    // Invoked with a null receiver as a static method; the returned instance is
                    // the receiver for the later start, endSession and startSpan calls.
                    apmInstance = Embrace.class.getMethod("getInstance").invoke(null);
                    startMethod = Embrace.class.getMethod("start", Context.class);
                    endSessionMethod = Embrace.class.getMethod("endSession");
                    startSpanMethod = Embrace.class.getMethod("startSpan", String.class);

                    // 初期化時に初期化のスパンを作成
                    Object span = startSpanMethod.invoke(apmInstance, "container-initialization");
                    // Attaches security attributes and makes this span the threat-event target
                    // until another span or trace replaces it.
                    injectSecurityContext(span);

                    // ライフサイクルのスタート
                    startMethod.invoke(apmInstance, context);
                    break;

                case "NewRelic":
                    apmInterceptor = new NewRelicAPMInterceptor();
                    break;

                case "Firebase":
                    // Loaded by name, so a missing Firebase Performance library surfaces as
                    // ClassNotFoundException, which the catch prints.
                    Class<?> firebasePerformanceClass = Class.forName("com.google.firebase.perf.FirebasePerformance");
                    Method getInstanceMethod = firebasePerformanceClass.getMethod("getInstance");
                    firebasePerformanceInstance = getInstanceMethod.invoke(null);

                    // 初期化時に初期化のトレースを作成
                    startFirebaseTrace("AppInitialization");

                    break;

                case "Instana":
                    apmInterceptor = new InstanaAPMInterceptor();
                    break;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Only reflective failures are caught; an unchecked exception escapes to the caller of
            // getInstance or setActiveAPM.
            e.printStackTrace();
        }

        // Only the NewRelic and Instana branches set apmInterceptor, and it is never cleared. The
        // threat center subscription is made once and reads the field at event time.
        if (apmInterceptor != null) {
            // Runs on every initialization, so each switch to NewRelic builds a new interceptor
            // that sends another session request.
            apmInterceptor.initialize(context);
            if (!threatCenterSubscribed) {
                subscribeToThreatCenter();
                threatCenterSubscribed = true;
            }
        }
    }

    private void injectSecurityContext(Object span) {
        try {
            Method addAttributeMethod;

            // Embrace spans use addAttribute, Firebase traces putAttribute. Any other backend
            // throws IllegalStateException, which the catch below prints and ignores, so the span
            // gets no attributes.
            switch (activeAPM) {
                case "Embrace":
                    addAttributeMethod = span.getClass().getMethod("addAttribute", String.class, String.class);
                    break;

                case "Firebase":
                    addAttributeMethod = span.getClass().getMethod("putAttribute", String.class, String.class);
                    break;

                default:
                    throw new IllegalStateException("No supported APM tool is initialized.");
            }
            // 属性を追加
            addAttributeMethod.invoke(span, "jailbrokenStatus", Boolean.toString(SecurityUtils.checkJailbrokenStatus()));
            addAttributeMethod.invoke(span, "deviceIntegrityStatus", Boolean.toString(SecurityUtils.deviceHasIntegrity()));

            // The newest span or trace replaces the previous one's subscriber, so each later event
            // writes its type, description and severity onto that span only.
            Container.getInstance().getThreat().unsubscribe(spanSubscriber);
            spanSubscriber = new ThreatCenterSubscriber() {
                @Override
                public Set<ThreatType> getInterest() {
                    return new HashSet<>(Collections.singletonList(ThreatType.ALL));
                }

                @Override
                public void handle(ThreatEvent threatEvent) {
                    try {
                        // span and addAttributeMethod are captured by this subscriber; reflection
                        // errors are swallowed, so a failed write does not stop later events.
                        addAttributeMethod.invoke(span, "threatType", threatEvent.getType().toString());
                        addAttributeMethod.invoke(span, "threatDescription", threatEvent.getDescription());
                        addAttributeMethod.invoke(span, "threatSeverity", threatEvent.getSeverity().toString());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                    }
                }

                @Override
                public void onH3BoundaryUpdate(H3BoundarySet h3BoundarySet) {

                }
            };
            Container.getInstance().getThreat().subscribe(spanSubscriber);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the subscriber looks up apmInterceptor only when an event arrives, switching between
     * NewRelic and Instana redirects events with no new subscription.
     */
    private void subscribeToThreatCenter() {
        Container.getInstance().getThreat().subscribe(new ThreatCenterSubscriber() {
            @Override
            public Set<ThreatType> getInterest() {
                return new HashSet<>(Arrays.asList(ThreatType.ALL));
            }

            @Override
            public void handle(ThreatEvent threatEvent) {
                apmInterceptor.handleThreatEvent(threatEvent);
            }

            @Override
            public void onH3BoundaryUpdate(H3BoundarySet h3BoundarySet) {
                apmInterceptor.handleH3BoundaryUpdate(h3BoundarySet);
            }
        });
    }

    /**
     * endSessionMethod and apmInstance are set only by the Embrace branch.
     */
    public void endSession() {
        try {
            endSessionMethod.invoke(apmInstance);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields from the previous backend are not cleared, so an earlier span subscriber stays
     * subscribed after the switch.
     */
    public synchronized void setActiveAPM(String apmType, Context context) {
        this.activeAPM = apmType;
        initializeAPM(context);  // 選択したAPMツールに基づいて再初期化
    }

    /**
     * Creates an Embrace span with the given name and attaches the security context; reflection
     * errors are ignored without logging.
     */
    public void spanCreated(String method) {
        try {
            Object span = startSpanMethod.invoke(apmInstance, method);
            injectSecurityContext(span);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }
    }

    /**
     * Starts the Embrace lifecycle again with the given context; reflection errors are ignored.
     */
    public void start(Context context) {
        try {
            startMethod.invoke(apmInstance, context);
        } catch (IllegalAccessException | InvocationTargetException e) {
        }
    }


    public void startFirebaseTrace(String traceName) {
        try {
            // Firebase Performanceのトレースを作成
            Class<?> traceClass = firebasePerformanceInstance.getClass();
            // newTrace then start are called by reflection, giving the trace the same attributes
            // and threat subscription as an Embrace span; if no Firebase instance exists, the
            // resulting exception is printed.
            Method newTraceMethod = traceClass.getMethod("newTrace", String.class);
            Object trace = newTraceMethod.invoke(firebasePerformanceInstance, traceName);

            // トレースを開始
            Method startTraceMethod = trace.getClass().getMethod("start");
            startTraceMethod.invoke(trace);

            // セキュリティコンテキストを注入
            injectSecurityContext(trace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
