/*
 * Runs AsyncCallable work off the calling thread and hands the result back on the main thread.
 * executeAsync calls the pre-work hook on the caller's thread, then queues a RunnableTask on this
 * runner's own single-thread executor. Tasks from one runner therefore run one at a time, in
 * submission order. Each task calls call() and posts a RunnableTaskForHandler to the main-looper
 * Handler, which passes the result to setUiForLoading(result).
 */
package meldetec.acuity.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import meldetec.acuity.mobile.config.MainConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTaskRunner {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final static String TAG = "AsyncTaskRunner";

    public <R> void executeAsync(
            final AsyncCallable<R> callable) {

        try {
            // If this hook throws, the task is never queued; the exception is only logged.
            callable.setUiForLoading();
            executor.execute(new RunnableTask<R>(handler, callable));
        } catch (Exception ex) {
            Log.e(TAG, "executeAsync: " + ex.getLocalizedMessage());
            if (MainConfig.DEBUG) {
                ex.printStackTrace();
            }
        }
    }

    public static class RunnableTask<R> implements Runnable {
        private final AsyncCallable<R> callable;
        private final Handler handler;

        public RunnableTask(Handler handler, AsyncCallable<R> callable) {
            this.handler = handler;
            this.callable = callable;
        }

        @Override
        public void run() {
            try {
                final R result = callable.call();

                handler.post(new RunnableTaskForHandler<R>(callable, result));

            } catch (final Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    public static class RunnableTaskForHandler<R> implements Runnable {

        private AsyncCallable<R> callable;
        private R result;

        public RunnableTaskForHandler(AsyncCallable<R> callable, R result) {
            this.callable = callable;
            this.result = result;
        }

        public void run() {
            callable.setUiForLoading(result);
        }
    }
}
