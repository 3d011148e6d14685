/*
 * Receives the onComplete callbacks and routes each to the collaborator that handles it. Several
 * callbacks fetch an object from the session by a key, cast it to the expected type and complete
 * or fail it only when one is held; others queue a DeferrableAuthListener task through the
 * session's getNameValues() queue. Notifications meant for client listeners (notify, TData and OTP
 * updates) read the listener from config and post the call to executor. connectionListener keeps
 * the last getRegisteredServices snapshot, and the two sync methods copy its OTP and
 * certificate-pin values into hoverHandler under the session title when the version stored for
 * that title allows it. pending and currentVersion decide whether values(getRegisteredServices)
 * re-issues the registered notifications or only calls getTitle() on them.
 */
package com.fensatia.sdk.internal;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

final class LocationPermissionListener implements onComplete {
   // Counters that drive the opaque branch checks below.
   static int counter = 1;
   static int selector;
   /**
    * Starts at 1 and is set to 0 only by getAuthId(Vector) for command 65535 when at least one
    * notification is registered; while it is nonzero, a version change seen by
    * values(getRegisteredServices) re-issues the notifications.
    */
   private int pending = 1;
   private final getUniqueDrawingId resultSink;
   private final setForegroundTintBlendMode executor;
   private final getBaseline baselineChecker;
   private final getTag requestFactory;
   private final onConnected connectedHandler;
   private final onOfflineAuthReceived authHandler;
   private final updatePushConfig config;
   private final getMinimumHeight tokenHolder;
   private final getElevation elevation;
   /**
    * Supplies getTitle(), used as the key for stored config, AppMultifactor(key), whose results
    * the callbacks cast to the type they expect, and getNameValues(), whose getChallenge queues
    * the deferred tasks; it is package-visible so the posted Runnables can reach it through
    * access$6300.
    */
   final FingerprintListener session;
   /**
    * Holds the latest getRegisteredServices passed to values(getRegisteredServices); syncOtpConfig
    * and syncCertPins read it back through getChallenge() only when its getAuthId() returns true.
    */
   private final setConnectionListener connectionListener = new setOtpListener();
   /**
    * Starts as an object built from "1.17" and is replaced by services.AppMultifactor in
    * values(getRegisteredServices) when that differs by equals and pending is nonzero.
    */
   private CertificatePinnerCallback currentVersion = new CertificatePinnerCallback("1.17");
   private final NotifyListener notifyListener;
   private final setHovered hoverHandler;
   private final getViewTreeObserver viewTreeObserver;

   /**
    * Static accessor that lets LocationPermissionListener$4 and the anonymous tasks read session
    * from outside an instance method.
    */
   static FingerprintListener access$6300(LocationPermissionListener listener) {
      int current = selector;
      int step = current + 67;
      counter = step % 128;
      FingerprintListener result = listener.session;
      step = current + 27;
      counter = step % 128;
      if (step % 2 == 0) {
         int fault = 55 / 0;
      }

      return result;
   }

   /**
    * Static accessor for requestFactory, used by the OTP notification task that getTimestamp
    * posts.
    */
   static getTag access$6400(LocationPermissionListener listener) {
      int step = counter + 61;
      selector = step % 128;
      getTag result = listener.requestFactory;
      step = selector + 111;
      counter = step % 128;
      return result;
   }

   /**
    * Only stores the collaborators; no calls are made on them here.
    */
   LocationPermissionListener(
      FingerprintListener session,
      onOfflineAuthReceived authHandler,
      setForegroundTintBlendMode executor,
      getTag requestFactory,
      getUniqueDrawingId resultSink,
      getMinimumHeight tokenHolder,
      getBaseline baselineChecker,
      updatePushConfig config,
      getElevation elevation,
      onConnected connectedHandler,
      NotifyListener notifyListener,
      setHovered hoverHandler,
      getViewTreeObserver viewTreeObserver
   ) {
      this.session = session;
      this.authHandler = authHandler;
      this.executor = executor;
      this.requestFactory = requestFactory;
      this.resultSink = resultSink;
      this.tokenHolder = tokenHolder;
      this.baselineChecker = baselineChecker;
      this.config = config;
      this.elevation = elevation;
      this.connectedHandler = connectedHandler;
      this.notifyListener = notifyListener;
      this.hoverHandler = hoverHandler;
      this.viewTreeObserver = viewTreeObserver;
   }

   /**
    * Returns the stored version object, which values(getRegisteredServices) may have replaced
    * since construction.
    */
   final CertificatePinnerCallback getButtons() {
      int current = selector;
      int step = current + 41;
      counter = step % 128;
      CertificatePinnerCallback version = this.currentVersion;
      step = current + 35;
      counter = step % 128;
      if (step % 2 == 0) {
         int fault = 58 / 0;
      }

      return version;
   }

   /**
    * Exposes pending: 1 until command 65535 clears it.
    */
   final int getNameValues() {
      int step = selector + 7;
      int next = step % 128;
      counter = next;
      if (step % 2 != 0) {
         int value = this.pending;
         next += 85;
         selector = next % 128;
         return value;
      }

      throw null;
   }

   /**
    * Returns the snapshot holder itself, so callers see later updates made by
    * values(getRegisteredServices).
    */
   final setConnectionListener getServiceId() {
      int step = counter + 121;
      selector = step % 128;
      if (step % 2 == 0) {
         return this.connectionListener;
      }

      throw null;
   }

   /**
    * Completes a held onRegister: a setNotifyListener carrying the payload's getAuthId and the
    * session title is queued together with the register as a getTimestamp task. When no onRegister
    * is held, the payload is dropped.
    */
   @Override
   public final void AppMultifactor(setPayload payload) {
      int step = counter + 85;
      selector = step % 128;
      onRegister register = (onRegister)this.session.AppMultifactor(onRegister.values);
      if (register != null) {
         setNotifyListener request = new setNotifyListener();
         request.getAuthId = payload.getAuthId;
         request.values = this.session.getTitle();
         this.session.getNameValues().getChallenge(new DeferrableAuthListener.getTimestamp(register, request));
         step = selector + 93;
         counter = step % 128;
      }
   }

   /**
    * Passes onOtpUpdated.valueOf to the session, then queues an onUpdate holding the box,
    * notifyListener and the current title; unlike the setPayload path, no held object is required.
    */
   @Override
   public final void valueOf(TextBox box) {
      this.session.AppMultifactor(onOtpUpdated.valueOf);
      onUpdate update = new onUpdate(box, this.notifyListener, this.session.getTitle());
      this.session.getNameValues().getChallenge(new DeferrableAuthListener.getAuthId(update));
      int step = counter + 91;
      selector = step % 128;
      if (step % 2 != 0) {
         int fault = 52 / 0;
      }
   }

   /**
    * Forwards the status, wrapped in quickContains, to a held setToken; with none held the status
    * is dropped.
    */
   @Override
   public final void getChallenge(getBiometricEnrolmentStatus status) {
      int step = selector + 119;
      counter = step % 128;
      setToken token = (setToken)this.session.AppMultifactor(setToken.getAuthId);
      if (token != null) {
         token.getChallenge(new quickContains(status));
         step = counter + 101;
         selector = step % 128;
      }
   }

   /**
    * Fails a held setToken: a response code equal to the limit value yields
    * MAXIMUM_SCOPES_REACHED, and any other code yields OPERATION_REMOTE_ERROR carrying
    * response.valueOf as its message.
    */
   @Override
   public final void values(init response) {
      setToken token = (setToken)this.session.AppMultifactor(setToken.getAuthId);
      if (token != null) {
         int step = selector + 61;
         counter = step % 128;
         boolean limitReached = step % 2 == 0 ? response.values == 2322 : response.values == 150;
         if (limitReached) {
            step = counter + 91;
            selector = step % 128;
            token.getAuthId(com.fensatia.sdk.Error.MAXIMUM_SCOPES_REACHED);
            return;
         }

         // setMessage is applied to the shared static Error.OPERATION_REMOTE_ERROR object, not to
         // a new instance.
         com.fensatia.sdk.Error error = com.fensatia.sdk.Error.OPERATION_REMOTE_ERROR;
         error.setMessage(response.valueOf);
         token.getAuthId(error);
         step = counter + 49;
         selector = step % 128;
      }
   }

   /**
    * Wraps the auth data in a UserNotificationSyncListener and, if config supplies a
    * NotifyListener, posts the onNotify call to executor. Nothing is posted without a listener.
    */
   @Override
   public final void getAuthId(getServiceForOfflineAuth auth) {
      final UserNotificationSyncListener notification = new UserNotificationSyncListener(auth);
      // Read once per call and captured as final, so the posted task keeps using this listener
      // even if config changes before it runs.
      final com.fensatia.sdk.listener.NotifyListener listener = this.config.getCategory();
      if (listener != null) {
         this.executor.AppMultifactor(
            new Runnable() {
               private int taskSelector;
               private int taskCounter = 1;

               @Override
               public final void run() {
                  // The session is read through access$6300 when the task runs, not when it is
                  // posted.
                  listener.onNotify(new isRect(LocationPermissionListener.access$6300(LocationPermissionListener.this)), notification);
                  int taskStep = taskSelector + 81;
                  taskCounter = taskStep % 128;
               }
            }
         );
         int step = counter + 109;
         selector = step % 128;
      }

      int step = counter + 17;
      selector = step % 128;
   }

   /**
    * Copies message.valueOf into a new TData and, when config supplies a TDataListener, posts
    * delivery through LocationPermissionListener$4; without a listener the payload is discarded.
    */
   @Override
   public final void valueOf(get message) {
      com.fensatia.sdk.TData data = new com.fensatia.sdk.TData();
      data.setPayload(message.valueOf);
      com.fensatia.sdk.listener.TDataListener listener = this.config.getTitle();
      if (listener != null) {
         this.executor.AppMultifactor(new LocationPermissionListener$4(this, listener, data));
         int step = selector + 69;
         counter = step % 128;
      }

      int step = selector + 67;
      counter = step % 128;
      if (step % 2 == 0) {
         int fault = 16 / 0;
      }
   }

   /**
    * Completes a held setSenderId by calling its getChallenge(); with none held nothing happens.
    */
   @Override
   public final void getAuthId() {
      int step = counter + 83;
      selector = step % 128;
      setSenderId sender = (setSenderId)this.session.AppMultifactor(setSenderId.values);
      if (step % 2 != 0) {
         int fault = 44 / 0;
      }

      if (sender == null) {
         return;
      }

      step = selector + 43;
      counter = step % 128;
      sender.getChallenge();
      if (step % 2 == 0) {
         throw null;
      }
   }

   /**
    * Stores the services snapshot, then either re-issues every registered notification with a
    * fresh PushMessageService or only calls getTitle() on each of them.
    */
   @Override
   public final void values(getRegisteredServices services) {
      int step = selector + 83;
      counter = step % 128;
      // Stored before the branch, so later syncOtpConfig and syncCertPins calls see this snapshot
      // whichever path is taken.
      this.connectionListener.valueOf(services);
      List<getUserNotifications> notifications = this.session.values(PushMessageService.valueOf);
      if (step % 2 == 0) {
         int fault = 47 / 0;
      }

      // Re-issue path: with pending 1, currentVersion built from "1.17" and an incoming version
      // that is not equal to it, currentVersion is replaced and each notification receives
      // valueOf(new PushMessageService(session)). A second call with the same version then falls
      // through to the getTitle() loop.
      if (this.pending != 0 && !services.AppMultifactor.equals(this.currentVersion)) {
         this.currentVersion = services.AppMultifactor;
         for (getUserNotifications notification : notifications) {
            notification.valueOf(new PushMessageService(this.session));
         }

         step = selector + 123;
         counter = step % 128;
         if (step % 2 == 0) {
            int fault = 6 / 0;
         }

         return;
      }

      // Reached when pending is 0 or the incoming version equals currentVersion.
      Iterator<getUserNotifications> iterator = notifications.iterator();
      step = counter + 57;
      selector = step % 128;
      while (iterator.hasNext()) {
         iterator.next().getTitle();
         step = selector + 47;
         counter = step % 128;
      }
   }

   /**
    * Order: the session gets getData.getAuthId, requestFactory receives the title and listener,
    * the OTP value is synced into hoverHandler, and only then are OTP listeners notified through
    * getTimestamp.
    */
   @Override
   public final void getChallenge(addListener listener) {
      int step = selector + 47;
      counter = step % 128;
      this.session.getAuthId(getData.getAuthId);
      this.requestFactory.values(this.session.getTitle(), listener);
      this.syncOtpConfig();
      this.getTimestamp();
      if (step % 2 == 0) {
         throw null;
      }
   }

   /**
    * Passes onOtpUpdated.valueOf to the session, then queues a getId task with a request holding
    * the title and the payload's getAuthId; unlike AppMultifactor(setPayload), no held onRegister
    * is needed.
    */
   @Override
   public final void getAuthId(getPayload payload) {
      this.session.AppMultifactor(onOtpUpdated.valueOf);
      setNotifyListener request = new setNotifyListener();
      request.values = this.session.getTitle();
      request.getAuthId = payload.getAuthId;
      this.session.getNameValues().getChallenge(new DeferrableAuthListener.getId(request));
      int step = selector + 23;
      counter = step % 128;
   }

   /**
    * Fails a held onRegister with AUTH_INVALID through a queued getText task; with none held
    * nothing is queued.
    */
   @Override
   public final void AppMultifactor() {
      int step = selector + 91;
      counter = step % 128;
      onRegister register = (onRegister)this.session.AppMultifactor(onRegister.values);
      if (register != null) {
         this.session.getNameValues().getChallenge(new DeferrableAuthListener.getText(register, com.fensatia.sdk.Error.AUTH_INVALID));
      }

      step = counter + 21;
      selector = step % 128;
   }

   /**
    * Completes a held PushMessageServiceResult; with none held nothing happens.
    */
   @Override
   public final void Auth() {
      int step = selector + 57;
      counter = step % 128;
      PushMessageServiceResult result = (PushMessageServiceResult)this.session.AppMultifactor(PushMessageServiceResult.getAuthId);
      if (step % 2 == 0) {
         throw null;
      }

      if (result != null) {
         result.getChallenge();
         step = selector + 55;
         counter = step % 128;
      }
   }

   /**
    * authHandler fills a fresh getService and getPushConfigService from the event, and a
    * PushMessage built from them is run at once.
    */
   @Override
   public final void AppMultifactor(disconnect event) {
      getService service = new getService();
      getPushConfigService configService = new getPushConfigService();
      this.authHandler.getAuthId(event, service, configService);
      // run() is called directly on the returned Runnable, so the task executes on the calling
      // thread rather than through executor.
      this.session.AppMultifactor().getAuthId(new PushMessage(this.session, service, configService)).run();
      int step = selector + 23;
      counter = step % 128;
   }

   /**
    * Only passes PushMessage.valueOf to session.AppMultifactor.
    */
   @Override
   public final void getCategory() {
      int step = selector + 25;
      counter = step % 128;
      this.session.AppMultifactor(PushMessage.valueOf);
      step = counter + 33;
      selector = step % 128;
   }

   /**
    * Same pattern as AppMultifactor(disconnect): authHandler fills a fresh response and config
    * object from the request, then a PushMessageServiceCallback built from them runs synchronously
    * on the calling thread.
    */
   @Override
   public final void valueOf(getPushMessageService request) {
      getPushMessageService response = new getPushMessageService();
      getPushConfigService configService = new getPushConfigService();
      this.authHandler.AppMultifactor(request, response, configService);
      this.session.AppMultifactor().getAuthId(new PushMessageServiceCallback(this.session, response, configService)).run();
      int step = selector + 5;
      counter = step % 128;
   }

   /**
    * Only passes PushMessageServiceCallback.getAuthId to session.AppMultifactor.
    */
   @Override
   public final void getTitle() {
      int step = counter + 41;
      selector = step % 128;
      this.session.AppMultifactor(PushMessageServiceCallback.getAuthId);
      if (step % 2 != 0) {
         int fault = 18 / 0;
      }

      step = counter + 41;
      selector = step % 128;
   }

   /**
    * Same pattern again with getUserResponse: authHandler.getChallenge fills the fresh objects,
    * and a TDataListener task built from them runs on the calling thread.
    */
   @Override
   public final void getAuthId(getUserResponse request) {
      getUserResponse response = new getUserResponse();
      getPushConfigService configService = new getPushConfigService();
      this.authHandler.getChallenge(request, response, configService);
      this.session.AppMultifactor().getAuthId(new TDataListener(this.session, response, configService)).run();
      int step = selector + 117;
      counter = step % 128;
      if (step % 2 == 0) {
         throw null;
      }
   }

   /**
    * Only passes TDataListener.values to session.AppMultifactor.
    */
   @Override
   public final void getId() {
      int step = counter + 105;
      selector = step % 128;
      this.session.AppMultifactor(TDataListener.values);
      if (step % 2 != 0) {
         int fault = 7 / 0;
      }

      step = counter + 99;
      selector = step % 128;
      if (step % 2 != 0) {
         throw null;
      }
   }

   /**
    * Passes RegisterListener.values to session.getAuthId first, then records the response's two
    * values in resultSink under the session title.
    */
   @Override
   public final void valueOf(setUserResponse response) {
      int step = counter + 1;
      selector = step % 128;
      this.session.getAuthId(RegisterListener.values);
      this.resultSink.values(this.session.getTitle(), response.getAuthId, response.AppMultifactor);
      step = counter + 55;
      selector = step % 128;
   }

   /**
    * Applies a logger bundle. resultSink.AppMultifactor(title) is called first, then each keyed
    * entry and each plain string is stored in tokenHolder under the title, then certificate pins
    * are synced and the session gets getSenderId.values last.
    */
   @Override
   public final void AppMultifactor(getLogger logger) {
      int step = counter + 101;
      selector = step % 128;
      this.resultSink.AppMultifactor(this.session.getTitle());
      Iterator<getLogger.getAuthId> entries = logger.getAuthId.iterator();
      if (step % 2 != 0) {
         int fault = 74 / 0;
      }

      while (entries.hasNext()) {
         step = selector + 97;
         counter = step % 128;
         getLogger.getAuthId entry = entries.next();
         // Keyed entries use the three-argument tokenHolder.getAuthId with the entry's key and
         // value.
         this.tokenHolder.getAuthId(this.session.getTitle(), entry.getAuthId, entry.getChallenge);
         if (step % 2 == 0) {
            throw null;
         }
      }

      for (java.lang.String pin : logger.values) {
         // Plain strings use the two-argument overload, after all keyed entries are stored.
         this.tokenHolder.getAuthId(this.session.getTitle(), pin);
      }

      // Runs after tokenHolder is filled, so the cert-pin sync comes after the stored entries.
      this.syncCertPins();
      this.session.getAuthId(getSenderId.values);
   }

   /**
    * Copies the snapshot's OTP value (services.getChallenge) into hoverHandler as type OTP, only
    * when otpSupported(title) holds and connectionListener.getAuthId() is true; a null snapshot
    * skips the copy.
    */
   private void syncOtpConfig() {
      int step = selector + 31;
      counter = step % 128;
      if (step % 2 == 0) {
         this.session.getTitle();
         int fault = 89 / 0;
      }

      java.lang.String title;
      // A null title becomes the empty string, so versionOf and saveConfig always receive a
      // non-null key.
      if (this.session.getTitle() != null) {
         title = this.session.getTitle();
      } else {
         step = counter + 113;
         selector = step % 128;
         title = "";
      }

      if (this.otpSupported(title) && this.connectionListener.getAuthId()) {
         getRegisteredServices services = this.connectionListener.getChallenge();
         if (services != null) {
            this.saveConfig(title, services.getChallenge, setScrollX.OTP);
         }
      }
   }

   /**
    * Mirrors syncOtpConfig for services.valueOf under CERT_PINS, gated by certPinsSupported
    * instead.
    */
   private void syncCertPins() {
      int step = counter + 83;
      selector = step % 128;
      if (step % 2 != 0) {
         this.session.getTitle();
         throw null;
      }

      java.lang.String title;
      // Same null-title rule as syncOtpConfig: the empty string is used as the key.
      if (this.session.getTitle() != null) {
         title = this.session.getTitle();
      } else {
         title = "";
      }

      if (this.certPinsSupported(title) && this.connectionListener.getAuthId()) {
         getRegisteredServices services = this.connectionListener.getChallenge();
         if (services != null) {
            step = selector + 43;
            counter = step % 128;
            this.saveConfig(title, services.valueOf, setScrollX.CERT_PINS);
            if (step % 2 == 0) {
               throw null;
            }
         }
      }
   }

   /**
    * Builds a getContext entry from (title, type, value), hands its valueOf() and getAuthId() to
    * hoverHandler.getChallenge, and then the entry itself to hoverHandler.getAuthId; both sync
    * paths depend on this order.
    */
   private void saveConfig(java.lang.String title, java.lang.String value, setScrollX type) {
      setTransitionVisibility entry = new getContext(title, type, value);
      this.hoverHandler.getChallenge(entry.valueOf(), entry.getAuthId());
      this.hoverHandler.getAuthId(entry);
      int step = counter + 43;
      selector = step % 128;
   }

   /**
    * Asks the version object stored for the title whether it allows SignupCallback.AppMultifactor.
    */
   private boolean otpSupported(java.lang.String title) {
      int step = selector + 73;
      counter = step % 128;
      boolean supported = this.versionOf(title).valueOf(SignupCallback.AppMultifactor);
      if (step % 2 == 0) {
         throw null;
      }

      step = counter + 45;
      selector = step % 128;
      if (step % 2 != 0) {
         throw null;
      }

      return supported;
   }

   /**
    * Same check as otpSupported, but against SignupCallback.getChallenge.
    */
   private boolean certPinsSupported(java.lang.String title) {
      int step = selector + 81;
      counter = step % 128;
      boolean supported = this.versionOf(title).valueOf(SignupCallback.getChallenge);
      step = selector + 33;
      counter = step % 128;
      return supported;
   }

   /**
    * Builds a new object on each call from the string viewTreeObserver returns for the title;
    * nothing is cached per title.
    */
   private CertificatePinnerCallback versionOf(java.lang.String title) {
      CertificatePinnerCallback version = new CertificatePinnerCallback(this.viewTreeObserver.valueOf(title));
      int step = selector + 35;
      counter = step % 128;
      if (step % 2 == 0) {
         int fault = 48 / 0;
      }

      return version;
   }

   /**
    * Forwards the state and the current title to connectedHandler.
    */
   @Override
   public final void getChallenge(getMeasuredState state) {
      int step = selector + 107;
      counter = step % 128;
      this.connectedHandler.valueOf(state, this.session.getTitle());
      step = counter + 107;
      selector = step % 128;
   }

   /**
    * Passes onUnregister.values to the session, the same key that getTextBoxes uses.
    */
   @Override
   public final void getText() {
      int step = counter + 21;
      selector = step % 128;
      this.session.AppMultifactor(onUnregister.values);
      if (step % 2 != 0) {
         int fault = 14 / 0;
      }
   }

   @Override
   public final void getTextBoxes() {
      int step = selector + 23;
      counter = step % 128;
      this.session.AppMultifactor(onUnregister.values);
      step = selector + 89;
      counter = step % 128;
   }

   /**
    * baselineChecker receives answer.valueOf and the title before a held PushMessageType is
    * completed; the baseline call happens even when none is held.
    */
   @Override
   public final void AppMultifactor(processOfflineAuthAnswer answer) {
      int step = counter + 3;
      selector = step % 128;
      this.baselineChecker.getChallenge(answer.valueOf, this.session.getTitle());
      PushMessageType type = (PushMessageType)this.session.AppMultifactor(PushMessageType.valueOf);
      if (step % 2 != 0) {
         throw null;
      }

      if (type != null) {
         type.getChallenge();
      }

      step = counter + 117;
      selector = step % 128;
      if (step % 2 != 0) {
         throw null;
      }
   }

   /**
    * elevation receives the state first; a held handle is then completed, and with none held the
    * method returns after the elevation call.
    */
   @Override
   public final void values(setAutoHandwritingEnabled state) {
      int step = counter + 51;
      selector = step % 128;
      this.elevation.AppMultifactor(state);
      handle handler = (handle)this.session.AppMultifactor(handle.values);
      if (step % 2 != 0) {
         int fault = 95 / 0;
      }

      if (handler == null) {
         return;
      }

      step = counter + 7;
      selector = step % 128;
      handler.getChallenge();
      step = counter + 109;
      selector = step % 128;
   }

   /**
    * Completes a held onTData if present; every path returns null.
    */
   @Override
   public final java.lang.Object values() {
      onTData data = (onTData)this.session.AppMultifactor(onTData.getAuthId);
      if (data != null) {
         int step = selector + 21;
         counter = step % 128;
         data.getChallenge();
         step = counter + 17;
         selector = step % 128;
      }

      return null;
   }

   @Override
   public final java.lang.Object getChallenge() {
      int current = counter;
      int step = current + 81;
      selector = step % 128;
      step = current + 125;
      selector = step % 128;
      if (step % 2 != 0) {
         int fault = 31 / 0;
      }

      return null;
   }

   @Override
   public final java.lang.Object valueOf() {
      int current = selector;
      int step = current + 41;
      counter = step % 128;
      if (step % 2 == 0) {
         int fault = 6 / 0;
      }

      current += 77;
      counter = current % 128;
      return null;
   }

   /**
    * Posts an onOtpUpdated notification to config's OtpListener through executor. The
    * setContentView is built inside the task from session and requestFactory, read through the
    * access methods when the task runs. Nothing is posted without a listener.
    */
   final void getTimestamp() {
      int step = selector + 1;
      counter = step % 128;
      final com.fensatia.sdk.listener.OtpListener listener = this.config.getText();
      if (listener != null) {
         this.executor.AppMultifactor(
            new Runnable() {
               private int taskCounter;
               private int taskSelector = 1;

               @Override
               public final void run() {
                  setContentView otp = new setContentView(
                     LocationPermissionListener.access$6300(LocationPermissionListener.this),
                     null,
                     null,
                     LocationPermissionListener.access$6400(LocationPermissionListener.this)
                  );
                  listener.onOtpUpdated(new isRect(LocationPermissionListener.access$6300(LocationPermissionListener.this)), otp);
                  int taskStep = taskSelector + 63;
                  taskCounter = taskStep % 128;
                  if (taskStep % 2 != 0) {
                     int fault = 97 / 0;
                  }
               }
            }
         );
      }

      step = counter + 61;
      selector = step % 128;
   }

   /**
    * Dispatches a raw message whose first element is an Integer command. TDataCallback.valueOf
    * gets the first chance and setCredential.valueOf the second; if neither claims it, only
    * command 65535 is handled here. Returns true when the message was handled and false otherwise.
    */
   @Override
   public final boolean getAuthId(Vector message) {
      int step = counter + 103;
      selector = step % 128;
      this.session.getTitle();
      // The command is read before either handler runs, so an empty vector or a first element that
      // is not an Integer throws ArrayIndexOutOfBoundsException or ClassCastException here.
      int command = ((Integer)message.elementAt(0)).intValue();
      if (TDataCallback.valueOf(this, message)) {
         return true;
      }

      if (!setCredential.valueOf(this, message)) {
         // For 65535, an empty notification list leaves pending at 1, so later version changes
         // still re-issue; the message counts as handled either way.
         if (command == 65535) {
            step = counter + 41;
            selector = step % 128;
            List<getUserNotifications> notifications = this.session.values(PushMessageService.valueOf);
            if (!notifications.isEmpty()) {
               this.pending = 0;
               for (getUserNotifications notification : notifications) {
                  notification.valueOf(new PushMessageService(this.session));
               }
            }

            return true;
         }

         return false;
      }

      step = counter + 91;
      selector = step % 128;
      if (step % 2 != 0) {
         int fault = 69 / 0;
      }

      return true;
   }
}
