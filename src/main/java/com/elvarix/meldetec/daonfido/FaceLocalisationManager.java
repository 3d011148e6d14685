/*
 * Keeps one table of user-facing text for the face capture and FIDO screens, keyed by the string
 * constants below. The constructor fills in English defaults, importLocalisationString lays
 * caller-supplied text over them, and localisedMessage reads an entry back. The single instance is
 * built when the class loads, so every getInstance caller shares one map and sees every import
 * made earlier in the process.
 */
package com.elvarix.meldetec.daonfido;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLocalisationManager {

    public static final String FACE_FEEDBACK_NO_FACE_DETECTED = "face_feedback_no_face_detected";
    public static final String FACE_FEEDBACK_FACE_NOT_CENTRED = "face_feedback_face_not_centred";
    public static final String FACE_FEEDBACK_MOTION_TOO_FAST = "face_feedback_motion_too_fast";
    public static final String FACE_FEEDBACK_MOTION_SWING_TO_FAST = "face_feedback_motion_swing_to_fast";
    public static final String FACE_FEEDBACK_MOTION_TOO_FAR = "face_feedback_motion_too_far";
    public static final String FACE_FEEDBACK_FACE_TOO_CLOSE_TO_EDGE = "face_feedback_face_too_close_to_edge";
    public static final String FACE_FEEDBACK_FACE_TOO_CLOSE_TO_CAMERA = "face_feedback_face_too_close_to_camera";
    public static final String FACE_FEEDBACK_FACE_TOO_FAR = "face_feedback_face_too_far";
    public static final String FACE_FEEDBACK_SPOOF_DETECTED = "face_feedback_spoof_detected";
    public static final String FACE_FEEDBACK_NON_UNIFORM_LIGHT = "face_feedback_non_uniform_light";
    public static final String FACE_FEEDBACK_NON_UPRIGHT_DEVICE = "face_feedback_non_upright_device";

    public static final String LIVELINESS_INSTRUCTIONS = "liveliness_instructions";
    public static final String LIVELINESS_TITLE = "liveliness_title";
    public static final String LIVELINESS_SUCCESS = "liveliness_success";

    public static final String SELFIE_TITLE = "selfie_title";
    public static final String SELFIE_INSTRUCTIONS = "selfie_instructions";
    public static final String SELFIE_SUCCESS = "selfie_success";

    /**
     * Keys are the constants above plus any extra key an import brings in. Nothing here clears or
     * resets the map, so imported text replaces a default for the rest of the process.
     */
    Map<String,String> mLocalisationStrings;

    /**
     * Built during class initialisation, so the defaults are in place before the first getInstance
     * call returns.
     */
    private static final FaceLocalisationManager ourInstance = new FaceLocalisationManager();

    private FaceLocalisationManager() {
        initDefaultMessages();
    }

    /**
     * Several keys share text: both motion-speed keys map to "Please slow down", and the
     * not-centred and too-close-to-edge keys give the same sentence.
     */
    private void initDefaultMessages(){
        mLocalisationStrings = new HashMap<>();
        mLocalisationStrings.put(FACE_FEEDBACK_NO_FACE_DETECTED, "Position face in the middle of the frame");
        mLocalisationStrings.put(FACE_FEEDBACK_FACE_NOT_CENTRED, "Please position your face in the middle of the frame");
        mLocalisationStrings.put(FACE_FEEDBACK_MOTION_TOO_FAST, "Please slow down");
        mLocalisationStrings.put(FACE_FEEDBACK_MOTION_SWING_TO_FAST, "Please slow down");
        mLocalisationStrings.put(FACE_FEEDBACK_MOTION_TOO_FAR, "A little more subtle/ Please slow down");
        mLocalisationStrings.put(FACE_FEEDBACK_FACE_TOO_CLOSE_TO_EDGE, "Please position your face in the middle of the frame");
        mLocalisationStrings.put(FACE_FEEDBACK_FACE_TOO_CLOSE_TO_CAMERA, "Too close");
        mLocalisationStrings.put(FACE_FEEDBACK_FACE_TOO_FAR, "Too far");
        mLocalisationStrings.put(FACE_FEEDBACK_SPOOF_DETECTED, "Liveness not detected");
        mLocalisationStrings.put(FACE_FEEDBACK_NON_UNIFORM_LIGHT, "Poor lighting conditions");
        mLocalisationStrings.put(FACE_FEEDBACK_NON_UPRIGHT_DEVICE, "Please hold phone upright");

        mLocalisationStrings.put(LIVELINESS_TITLE,"Take a Selfie");
        mLocalisationStrings.put(LIVELINESS_INSTRUCTIONS,"Blink twice");
        mLocalisationStrings.put(LIVELINESS_SUCCESS,"Success");

        mLocalisationStrings.put(SELFIE_TITLE, "Take a Selfie");
        mLocalisationStrings.put(SELFIE_INSTRUCTIONS, "Hold still");
        mLocalisationStrings.put(SELFIE_SUCCESS, "Success");

    }

    /**
     * Each key in the JSON object is stored, overwriting any default with the same name; unknown
     * keys are kept as well. If getString throws JSONException for a key, that key is skipped and
     * its earlier text stays.
     */
    public void importLocalisationString(JSONObject jsonLocStrs){

        Iterator<String> keys = jsonLocStrs.keys();
        while(keys.hasNext()){
            String key = keys.next();
            try {
                mLocalisationStrings.put(key,jsonLocStrs.getString(key));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * There is no fallback, so a key that is neither a default nor imported gives null.
     */
    public String localisedMessage(String key){
        return mLocalisationStrings.get(key);
    }

    public static FaceLocalisationManager getInstance() {
        return ourInstance;
    }
}
