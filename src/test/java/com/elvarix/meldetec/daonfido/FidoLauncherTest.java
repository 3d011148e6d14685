package com.elvarix.meldetec.daonfido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FidoLauncherTest {

    private static final String APP_ID = "https://bank.example/facets";

    /** The callback context Cordova hands a plugin, recording what it would send to JavaScript. */
    static class Reply extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Reply() {
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        boolean ok() {
            return results.get(0).getStatus() == PluginResult.Status.OK.ordinal();
        }

        JSONObject json() throws Exception {
            return new JSONObject(results.get(0).getMessage());
        }
    }

    private AppCompatActivity host;
    private FidoLauncher plugin;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        host = controller.setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(host);
        for (PluginEntry entry : config.getPluginEntries()) {
            if (entry.service.equals("FidoLauncher")) {
                plugin = (FidoLauncher) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            }
        }
        plugin.privateInitialize("FidoLauncher", new CordovaInterfaceImpl(host), null, new CordovaPreferences());
        AnalyticsStore.start();
    }

    @After
    public void tearDown() {
        // Android destroys the screens that finished (which unbinds the camera from them); Robolectric leaves that to us
        opened.forEach(controller -> controller.pause().stop().destroy());
        AnalyticsStore.stop();
    }

    private static String uafRequest(String op, String challenge) {
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op + "\",\"appID\":\"" + APP_ID
                + "\",\"serverData\":\"sd-" + challenge + "\"},\"challenge\":\"" + challenge + "\",\"policy\":{}}]";
    }

    private int id(String name, String type) {
        return host.getResources().getIdentifier(name, type, host.getPackageName());
    }

    /** Opens the activity the plugin started, on screen: its selfie screen starts the (host's) camera. */
    private <T extends AppCompatActivity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the display draws the screen once: the selfie HUD lays out its oval, which the face must sit in
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Runs the main looper until [done] holds: the camera's frames and picture arrive from other threads. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Fragment selfieScreen(FidoActivity activity) {
        Fragment nav = activity.getSupportFragmentManager().findFragmentById(id("nav_host_fragment", "id"));
        return nav.getChildFragmentManager().getFragments().get(0);
    }

    private FidoActivity register(String user, Reply request) throws Exception {
        plugin.execute("RequestRegistration", new JSONArray().put(user).put(uafRequest("Reg", "c-reg")).put(new JSONObject()), request);
        FidoActivity activity = startedActivity(FidoActivity.class);
        Fragment screen = selfieScreen(activity);
        assertEquals("PassiveSelfieRegistrationFragment", screen.getClass().getSimpleName());
        // the camera's frames pass the quality check, the photo is taken and shown for confirmation
        View accept = screen.requireView().findViewById(id("accept_photo_button", "id"));
        await("the photo", accept::isShown);
        accept.performClick();
        return activity;
    }

    @Test
    public void registrationSendsSelfieAndFidoResponseThenCompletes() throws Exception {
        Reply request = new Reply();
        FidoActivity activity = register("alice@bank.example", request);

        assertTrue(request.ok());
        JSONObject answer = request.json();
        assertEquals("ADOS_REGISTRATION", answer.getString("resultType"));
        assertFalse(answer.getBoolean("spoofDetected"));
        assertTrue(Base64.decode(answer.getString("selfieImage"), Base64.DEFAULT).length > 0);
        JSONObject response = new JSONArray(answer.getString("fidoResponse")).getJSONObject(0);
        assertEquals("Reg", response.getJSONObject("header").getString("op"));
        JSONObject fc = new JSONObject(new String(Base64.decode(response.getString("fcParams"), Base64.URL_SAFE)));
        assertEquals("c-reg", fc.getString("challenge"));
        assertEquals(1, response.getJSONArray("assertions").length());

        Reply service = new Reply();
        plugin.execute("ServiceRegistration", new JSONArray().put("[]").put(1200).put("OK"), service);
        assertTrue(service.ok());
        assertEquals("REGISTRATION_COMPLETE", service.json().getString("resultType"));
        assertTrue(activity.isFinishing());
        assertEquals("SUCCESS", new JSONObject(AnalyticsStore.savedEvent(host, "registerEvent")).getString("status"));
    }

    @Test
    public void registrationRejectedByTheServerAnswersTheError() throws Exception {
        FidoActivity activity = register("bob", new Reply());

        Reply service = new Reply();
        plugin.execute("ServiceRegistration", new JSONArray().put("").put(1498).put("Invalid assertion"), service);
        assertFalse(service.ok());
        assertEquals("Error code: (1498) Score:0.0", service.results.get(0).getStrMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authenticationSendsSelfieAndSignedDescriptionThenCompletes() throws Exception {
        register("carol", new Reply());
        plugin.execute("ServiceRegistration", new JSONArray().put("[]").put(1200).put("OK"), new Reply());

        Reply request = new Reply();
        plugin.execute("RequestAuthentication", new JSONArray().put("carol").put("Pay 100 to Dave").put(uafRequest("Auth", "c-auth")), request);
        FidoActivity activity = startedActivity(FidoActivity.class);
        Fragment screen = selfieScreen(activity);
        assertEquals("PassiveSelfieAuthenticationFragment", screen.getClass().getSimpleName());
        // the photo is taken and submitted without a confirmation
        await("the answer", () -> !request.results.isEmpty());

        assertTrue(request.ok());
        JSONObject answer = request.json();
        assertEquals("ADOS_AUTHENTICATION", answer.getString("resultType"));
        assertTrue(answer.getString("selfieImage").length() > 0);
        JSONObject response = new JSONArray(answer.getString("fidoResponse")).getJSONObject(0);
        String assertion = response.getJSONArray("assertions").getJSONObject(0).getString("assertion");
        assertTrue(new JSONObject(new String(Base64.decode(assertion, Base64.URL_SAFE))).has("tcHash"));

        Reply service = new Reply();
        plugin.execute("ServiceAuthentication", new JSONArray().put("[]").put(1200).put("OK"), service);
        assertEquals("AUTHENTICATION_COMPLETE", service.json().getString("resultType"));
        assertTrue(activity.isFinishing());
        assertEquals("SUCCESS", new JSONObject(AnalyticsStore.savedEvent(host, "authenticateEvent")).getString("status"));
    }

    @Test
    public void verifyModeExtensionTurnsRegistrationIntoVerify() throws Exception {
        String verify = uafRequest("Reg", "c-v").replace("\"serverData\"", "\"exts\":[{\"id\":\"com.qualevik.D409#8201.ados.mode\",\"data\":\"verify\"}],\"serverData\"");
        plugin.execute("RequestRegistration", new JSONArray().put("frank").put(verify), new Reply());
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FidoActivity.FIDO_OPERATION_VERIFY, intent.getStringExtra(FidoActivity.FIDO_OPERATION_TYPE));
    }

    @Test
    public void cancelledCaptureAnswersUserCancelled() throws Exception {
        Reply request = new Reply();
        plugin.execute("RequestRegistration", new JSONArray().put("erin").put(uafRequest("Reg", "c-x")), request);
        FidoActivity activity = startedActivity(FidoActivity.class);
        selfieScreen(activity).requireView().findViewById(id("cancel_button", "id")).performClick();

        assertFalse(request.ok());
        assertEquals("User Cancelled", request.results.get(0).getStrMessage());
        assertTrue(activity.isFinishing());
        assertEquals("CANCELLED", new JSONObject(AnalyticsStore.savedEvent(host, "registerEvent")).getString("status"));
    }

    @Test
    public void cameraPermissionAnswersGrantedOrDenied() throws Exception {
        int[][] outcomes = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}};
        String[] expected = {"GRANTED", "DENIED"};
        for (int i = 0; i < 2; i++) {
            Reply reply = new Reply();
            plugin.execute("RequestCameraPermissions", new JSONArray(), reply);
            RequestPermissionsActivity activity = startedActivity(RequestPermissionsActivity.class);
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.CAMERA}, outcomes[i]);
            assertEquals(i == 0, reply.ok());
            assertEquals(expected[i], reply.json().getString("resultType"));
            assertTrue(activity.isFinishing());
        }
    }
}
