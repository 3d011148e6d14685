/*
 * Deferred task that delivers one TData payload to a TDataListener.
 * LocationPermissionListener.valueOf(get) fills the payload, wraps it with the listener in this
 * Runnable and posts it to its executor. run() later calls onTData with a new isRect built from
 * the owner's session.
 */
package com.fensatia.sdk.internal;

final class LocationPermissionListener$4 implements Runnable {
   private static int taskCounter = 1;
   private static int taskSelector;
   final LocationPermissionListener owner;
   final com.fensatia.sdk.listener.TDataListener listener;
   final com.fensatia.sdk.TData data;

   LocationPermissionListener$4(LocationPermissionListener owner, com.fensatia.sdk.listener.TDataListener listener, com.fensatia.sdk.TData data) {
      this.owner = owner;
      this.listener = listener;
      this.data = data;
   }

   @Override
   public final void run() {
      this.listener.onTData(new isRect(LocationPermissionListener.access$6300(this.owner)), this.data);
      int step = taskSelector + 77;
      taskCounter = step % 128;
      if (step % 2 == 0) {
         throw null;
      }
   }
}
