/*
 * Runs a frame-by-frame liveness check: each NV21 camera frame is converted to RGB and passed,
 * with accelerometer readings, to a LivenessEngine, while a state machine (NONE, INIT, START,
 * TRACKING, ANALYZING, DONE) writes state and alert codes into a result Bundle. Engine creation
 * and the final evaluation each run as a TaskExecutor future that is polled on later analyze
 * calls, never awaited, so the caller must keep sending frames until state 5 appears. The shared
 * lock orders reset against the init and evaluation tasks. reset clears the engine, the pending
 * init and the timing, so the next frame starts a new session.
 */
package com.qualevik.sdk.face.module.analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.face.BitmapTools;
import com.qualevik.sdk.face.FileTools;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.license.License;
import com.qualevik.sdk.face.module.Analyzer;
import com.qualevik.sdk.face.util.TaskExecutor;
import com.qualevik.sdk.renderscript.Toolkit;
import com.qualevik.sdk.renderscript.YuvFormat;

import java.util.concurrent.Future;

public class LivenessAnalyzer extends Analyzer {

    /**
     * Guards engine and initFuture between reset, the init task and the evaluation task.
     */
    private final Object lock = new Object();
    private final Context context;
    private LivenessEngine engine;
    private Future<Boolean> initFuture;
    private Future<Bundle> resultFuture;
    private boolean valid = false;
    /**
     * Wall-clock time of the first START frame, or zero before it; used for the start delay and
     * for the overall timeout.
     */
    private long stateStartMillis = 0;
    /**
     * Frame timestamp that later frame times are measured from; zero means the next frame sets it.
     */
    private long startTimestamp;
    /**
     * Counts TRACKING frames with engine code 2 or -2; other codes do not clear it.
     */
    private int stableCount = 0;
    private State state = State.NONE;
    private int rotation = 0;
    private int timeoutMillis = 20000;
    private int startDelayMillis = 500;
    /**
     * Last status from processFrame, echoed as result.liveness.target in every returned bundle.
     */
    private int lastCode = 0;
    private boolean saveTemplate = false;
    private int templateQuality = 80;
    private int requiredFrames = 10;
    private double threshold = 0.5;

    private enum State {
        NONE,
        INIT,
        START,
        TRACKING,
        ANALYZING,
        DONE
    }

    public LivenessAnalyzer(Context context, int rotation) {
        this.context = context;
        // Maps the rotation in degrees to the engine's rotation code
        if (rotation == 90) {
            this.rotation = 1;
        } else if (rotation == 180) {
            this.rotation = 3;
        }
        if (rotation == 270) {
            this.rotation = 2;
        }
    }

    @Override
    public String getName() {
        return "liveness";
    }

    @Override
    public boolean isSupported(License license) {
        return false;
    }

    @Override
    public void analyze(YUV input, Bundle sensors, AnalyzerCallback callback) {
        super.startAnalyzer(input, sensors, callback);
    }

    @Override
    protected void onAnalysisStopped() {
        reset();
    }

    @Override
    public void onConfigurationChanged(Bundle bundle) {
        if (bundle != null) {
            startDelayMillis = bundle.getInt("liveness.settings.start.delay", startDelayMillis);
            // A zero or negative delay falls back to 500 ms; the other settings are taken as
            // given.
            if (startDelayMillis <= 0) {
                startDelayMillis = 500;
            }
            this.timeoutMillis = bundle.getInt("liveness.settings.timeout", timeoutMillis);
            this.templateQuality = bundle.getInt("liveness.settings.template.quality", templateQuality);
            this.requiredFrames = bundle.getInt("liveness.settings.frames", requiredFrames);
            this.saveTemplate = bundle.getBoolean("liveness.settings.template", saveTemplate);
            this.threshold = bundle.getDouble("liveness.settings.threshold", threshold);
        }
    }

    @Override
    public void reset() {
        // stop and release failures are swallowed so the init cancel and the field resets still
        // run; resultFuture is cleared later, when the next session enters INIT.
        synchronized (lock) {
            try {
                if (engine != null) {
                    engine.stop();
                    engine.release();
                    engine = null;
                }
            } catch (Exception ignored) {
            }

            if (initFuture != null) {
                initFuture.cancel(true);
            }

            initFuture = null;
        }
        state = State.NONE;
        startTimestamp = 0;
        stateStartMillis = 0;
    }

    /**
     * Builds the engine outside the lock and publishes it only under the lock, after checking for
     * the interrupt that initFuture.cancel(true) sends.
     */
    private Boolean initEngine(int height, int width) throws Exception {

        LivenessEngine created = new LivenessEngine(context.getAssets());
        created.setRotation(rotation);
        created.setFrameHeight(height);
        created.setFrameWidth(width);
        created.setVersion(2);
        created.setMode(2);

        synchronized (lock) {
            // reset() cancels this task under the lock; a cancelled init discards its engine.
            if (Thread.currentThread().isInterrupted()) {
                created.release();
                return false;
            }
            engine = created;
        }

        Log.i("DAON", "Liveness: Version: 2");

        return true;
    }

    private boolean startInitAsync(int height, int width) throws Exception {

        // Submits the init task once; until it finishes this returns false. get() rethrows an init
        // failure, and since the finished future stays stored, each later call fails the same way
        // until reset.
        if (initFuture == null) {
            initFuture = TaskExecutor.submit(() -> initEngine(height, width));
        }

        if (initFuture != null && initFuture.isDone()) {
            return initFuture.get();
        }

        return false;
    }

    @Override
    public Bundle analyze(YUV input, Bundle sensors) {

        Bundle result = new Bundle();

        try {
            // DONE skips all engine work; only reset, which sets NONE, starts a new run.
            if (state == State.DONE) {
                setState(State.DONE, -1, result);
                return result;
            }

            valid = startInitAsync(input.getHeight(), input.getWidth());

            if (!valid) {
                result.putInt("result.liveness.target", lastCode);
                return result;
            }

            Result sensorResult = new Result(sensors);

            double accX = sensorResult.getBundle().getFloat("result.sensor.acc.x");
            double accY = sensorResult.getBundle().getFloat("result.sensor.acc.y");
            double accZ = sensorResult.getBundle().getFloat("result.sensor.acc.z");

            // No timeout applies before START. When it fires, alert 15 stays in the bundle, the
            // frame is not processed, and the DONE branch below adds state 5.
            if (stateStartMillis != 0 && System.currentTimeMillis() - stateStartMillis >= timeoutMillis) {
                setState(State.DONE, 15, result);
            }

            if (startTimestamp == 0) {
                startTimestamp = input.getTimestamp();
            }

            // With a first frame at 1000 and the next at 1033, the engine sees 0 and then 33. The
            // first frame gives 0, so NONE waits for a second frame, then clears startTimestamp so
            // the INIT timeline begins again at 0.
            long timestamp = input.getTimestamp() - startTimestamp;

            if (state != State.ANALYZING && state != State.DONE) {
                // Frames reach the engine only before ANALYZING, so no processFrame call runs
                // after the evaluation task is submitted.
                byte[] inputRgb = Toolkit.INSTANCE.yuvToRgb(input.getData(), input.getWidth(), input.getHeight(), YuvFormat.NV21);
                engine.addSensorData(accX, accY, accZ, timestamp);
                int status = engine.processFrame(inputRgb, timestamp);
                lastCode = status;
            }

            if (state == State.NONE && timestamp != 0) {
                resultFuture = null;
                startTimestamp = 0;
                stateStartMillis = 0;
                stableCount = 0;
                setState(State.INIT, 1, result);
            } else if (state == State.INIT) {
                // Codes 4 and -4 stay in INIT with alert 2; 1 or -3 go to START with alert 8, 2 or
                // -2 with alert 0, 3 or -1 with alert 7; 0 stays with alert 1; any other code
                // writes no state or alert.
                switch (lastCode) {
                    case -4:
                    case 4:
                        setState(State.INIT, 2, result);
                        break;
                    case -3:
                    case 1:
                        setState(State.START, 8, result);
                        break;
                    case -2:
                    case 2:
                        setState(State.START, 0, result);
                        break;
                    case -1:
                    case 3:
                        setState(State.START, 7, result);
                        break;
                    case 0:
                        setState(State.INIT, 1, result);
                        break;
                    default:
                        break;
                }
            } else if (state == State.START) {
                // Alert 0 is written every frame; with the default 500 ms delay, the first frame
                // at least 500 ms after START began moves to TRACKING without a new alert.
                setState(State.START, 0, result);
                if (stateStartMillis == 0) {
                    stateStartMillis = System.currentTimeMillis();
                }
                if ((System.currentTimeMillis() - stateStartMillis) >= startDelayMillis) {
                    setState(State.TRACKING, -1, result);
                }
            } else if (state == State.TRACKING) {
                // Alert 0 is a default that each case overwrites; the codes map as in INIT, except
                // that 2 or -2 counts toward stableCount.
                setState(State.TRACKING, 0, result);
                switch (lastCode) {
                    case -4:
                    case 4:
                        setState(State.TRACKING, 2, result);
                        break;
                    case -3:
                    case 1:
                        setState(State.TRACKING, 8, result);
                        break;
                    case -2:
                    case 2:
                        // With requiredFrames 10, the eleventh such frame starts the analysis.
                        if (++stableCount > requiredFrames) {
                            setState(State.ANALYZING, 0, result);
                            startResultTask();
                        } else {
                            setState(State.TRACKING, 0, result);
                        }
                        break;
                    case -1:
                    case 3:
                        setState(State.TRACKING, 7, result);
                        break;
                    case 0:
                        setState(State.TRACKING, 1, result);
                        break;
                    default:
                        break;
                }
            } else if (state == State.ANALYZING) {
                setState(State.ANALYZING, 0, result);
                // Polls without blocking. Once done, the task's bundle replaces result, so its
                // alert from alertCode is kept and state 5 is added.
                if (resultFuture != null && resultFuture.isDone()) {
                    result = resultFuture.get();
                    setState(State.DONE, -1, result);
                }
            } else if (state == State.DONE) {
                setState(State.DONE, -1, result);
            }
        } catch (Exception | Error ex) {
            // Errors and exceptions both land here; result.liveness.target is still added below.
            result.putString("result.message", ex.getMessage());
        }

        result.putInt("result.liveness.target", lastCode);

        return result;
    }

    /**
     * NONE writes no state key, and a negative alert leaves any alert already in the bundle
     * unchanged.
     */
    private void setState(State state, int alert, Bundle result) {
        this.state = state;
        switch (state) {
            case INIT:
                result.putInt("result.liveness.state", 1);
                break;
            case START:
                result.putInt("result.liveness.state", 2);
                break;
            case TRACKING:
                result.putInt("result.liveness.state", 3);
                break;
            case ANALYZING:
                result.putInt("result.liveness.state", 4);
                break;
            case DONE:
                result.putInt("result.liveness.state", 5);
                break;
            default:
                break;
        }
        if (alert >= 0) {
            result.putInt("result.liveness.alert", alert);
        }
    }

    private void startResultTask() {
        // Only one evaluation task per session. The task holds the lock, so reset cannot release
        // the engine while buildResult runs.
        if (resultFuture != null) {
            return;
        }
        synchronized (lock) {
            resultFuture = TaskExecutor.submit(() -> {
                synchronized (lock) {
                    return buildResult();
                }
            });
        }
    }

    private int alertCode(int code) {
        // Maps evaluation codes 0, 1, 2 and 3 to alerts 10, 12, 11 and 13; any other code gives 0.
        switch (code) {
            case 0:
                return 10;
            case 1:
                return 12;
            case 2:
                return 11;
            case 3:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Packs interleaved RGB bytes into opaque ARGB ints, e.g. bytes 0x10, 0x20, 0x30 become
     * 0xFF102030; the pixel count, bytes divided by 3, must equal width times height for
     * createBitmap.
     */
    private byte[] encodeImage() throws LivenessException {
        byte[] rgb = engine.getResultImage();
        if (rgb != null) {
            int[] pixels = new int[rgb.length / 3];
            int counter = 0;
            for (int index = 0; index < rgb.length; index += 3) {
                int R = (rgb[index] & 0xff);
                int G = (rgb[index + 1] & 0xff);
                int B = (rgb[index + 2] & 0xff);
                pixels[counter++] = 0xff000000 | (R << 16) | (G << 8) | B;
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, engine.getResultWidth(), engine.getResultHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                byte[] data = BitmapTools.compress(bitmap, 100);
                bitmap.recycle();
                return data;
            }
        }
        return null;
    }

    /**
     * Returns an empty bundle when init did not succeed. With saveTemplate on, a non-null template
     * is evaluated instead of the engine's stored frames.
     */
    private Bundle buildResult() throws Exception {
        Bundle result = new Bundle();
        if (valid) {
            byte[] templateData = null;
            if (saveTemplate) {
                templateData = engine.createTemplate(templateQuality);
            }
            int code;
            if (templateData != null) {
                code = engine.evaluateTemplate(templateData);
            } else {
                code = engine.evaluate();
            }
            double score = 0.0;
            // The score is read only when evaluation returns 0, otherwise it stays 0.0, so passive
            // is then true only if threshold is 0 or below.
            if (code == 0) {
                score = engine.getScore();
            }

            Log.d("DAON", "SCORE: " + score);

            result.putFloat("result.liveness.score", (float) score);
            result.putBoolean("result.liveness.passive", score >= threshold);
            result.putInt("result.liveness.alert", alertCode(code));

            // Each file goes under the app files directory, and its full path is put in the bundle
            // before the write.
            String dir = context.getFilesDir().getAbsolutePath() + "/";

            if (templateData != null) {
                result.putString("result.liveness.template", dir + "result.liveness.template");
                FileTools.write(context, "result.liveness.template", templateData);
            }

            byte[] image = encodeImage();
            if (image != null) {
                result.putString("result.liveness.image", dir + "result.liveness.image");
                FileTools.write(context, "result.liveness.image", image);
            }
        }
        return result;
    }
}
