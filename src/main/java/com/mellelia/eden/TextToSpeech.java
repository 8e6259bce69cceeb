/*
 * Wraps one shared Android text-to-speech engine in static state. initialize creates it once, and
 * an asynchronous init callback marks it ready. speech speaks text on the music stream at the
 * given volume, and destroy shuts the engine down and clears both fields. Calls to speech before
 * the callback reports success do nothing.
 */
package com.mellelia.eden;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeech {
    private static android.speech.tts.TextToSpeech textToSpeech;
    /**
     * Set only by the init callback on success; cleared by destroy.
     */
    private static boolean isInitialized;

    public static void destroy() {
        if (null != textToSpeech) {
            textToSpeech.shutdown();
            // Clearing both fields lets a later initialize build a fresh engine.
            isInitialized = false;
            textToSpeech = null;
        }
    }

    public static void initialize(Context context) {
        // Repeated calls keep the existing engine, so the first context given is the one used.
        if (null != textToSpeech)
            return;

        textToSpeech = new android.speech.tts.TextToSpeech(context, new android.speech.tts.TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than SUCCESS leaves isInitialized false, so speech keeps
                // returning early.
                if (android.speech.tts.TextToSpeech.SUCCESS == status) {
                    isInitialized = true;
                }
            }
        });
    }

    public static void speech(String text, float volume) {
        if (null == textToSpeech || !isInitialized)
            return;

        // Language follows the device's current default locale on every call.
        textToSpeech.setLanguage(Locale.getDefault());

        // From Lollipop on, parameters go in a Bundle and the text doubles as the utterance id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = new Bundle();
            bundle.putInt(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            bundle.putFloat(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);

            // QUEUE_FLUSH drops anything still queued, so each call cuts off the speech before it.
            textToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, bundle, text);
        } else {
            @SuppressWarnings("deprecation")
            HashMap<String, String> parameters = new HashMap<>();
            // Older platforms take string-valued parameters, so the stream and volume go through
            // String.valueOf.
            parameters.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            parameters.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            parameters.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

            textToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, parameters);
        }
    }
}
