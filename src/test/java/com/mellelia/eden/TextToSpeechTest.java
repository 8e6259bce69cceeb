/*
 * Checks that the static TextToSpeech wrapper speaks only after its engine reports a successful
 * init, and that destroy stops speech and shuts the engine down.
 */
package com.mellelia.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

    @Test
    public void speaksOnceTheEngineIsReadyAndNotAfterDestroy() {
        // As JointApplication ends and starts it (the class keeps one engine for the process).
        TextToSpeech.destroy();
        TextToSpeech.initialize(RuntimeEnvironment.getApplication());
        // The engine is the last one created, which is the one initialize made.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Text sent before onInit is dropped rather than queued, since it never shows in the
        // spoken list.
        TextToSpeech.speech("too early", 1f);
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        TextToSpeech.speech("Welcome back", 0.8f);
        TextToSpeech.speech("You won", 1f);
        TextToSpeech.destroy();
        TextToSpeech.speech("after destroy", 1f);

        assertEquals(List.of("Welcome back", "You won"), engine.getSpokenTextList());
        assertTrue(engine.isShutdown());
    }
}
