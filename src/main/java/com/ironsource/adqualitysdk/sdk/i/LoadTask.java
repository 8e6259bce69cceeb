/*
 * Resolves a class name from the owning controller's configuration key, loads that class and
 * stores it on the controller, then schedules the controller's onLoaded callback as a worker task.
 * If the class cannot be found, it logs a message and returns without scheduling the callback. The
 * message is built from text produced by decode, the resolved name and the exception message.
 * decode works on two characters at a time through 16 mixing rounds, calling methods found by
 * reflection and cached in a shared map under fixed integer keys.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

final class LoadTask extends BaseTask {
    /**
     * Controller that receives the loaded class and the onLoaded callback; set once in the
     * constructor.
     */
    private final SdkController outer;

    /**
     * Static counters that execute and decode advance modulo 128 and test for parity to pick a
     * branch; being static, all instances and calls share them.
     */
    private static int decodeStep;
    private static int decodeState = 1;
    private static int executeStep;
    private static int executeState = 1;
    /**
     * key0 and key2 are XORed with a fixed long and narrowed to char to form the additive term of
     * each half-round, while key1 and key3 are passed straight to the reflected mixing method.
     */
    private static char key0 = '\udbd8';
    private static char key3 = '\u1fe1';
    private static char key2 = '\ub8a7';
    private static char key1 = '\u7d75';

    LoadTask(SdkController sdkController) {
        this.outer = sdkController;
    }

    @Override // com.ironsource.adqualitysdk.sdk.i.BaseTask
    public final void execute() {
        try {
            // The helper maps the configuration key to a class name, taking the current time
            // truncated to int as its last argument; Class.forName throws ClassNotFoundException
            // when the class is absent, which skips the callback below.
            SdkController.setTargetClass(this.outer, Class.forName((String) SdkController.helper.resolve(new Object[]{SdkController.getConfigKey(this.outer)}, 285390763, -285390763, (int) System.currentTimeMillis())));
            // Scheduled only after setTargetClass has stored the class, so onLoaded runs with the
            // class already in place.
            AsyncHelper.runOnWorker(new BaseTask() {
                @Override // com.ironsource.adqualitysdk.sdk.i.BaseTask
                public final void execute() {
                    LoadTask.this.outer.onLoaded();
                }
            });
        } catch (ClassNotFoundException e) {
            // View.getDefaultSize(0, 0) falls through to the given size of 0 because a zero spec
            // is UNSPECIFIED, so the tag length is 17.
            int tagLength = 17 - View.getDefaultSize(0, 0);
            Object[] tagOut = new Object[1];
            decode("", tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            // '0' has no mirror, so getMirror returns it unchanged (48) and the length is 77 - 48
            // = 29.
            int headLength = 77 - AndroidCharacter.getMirror('0');
            Object[] headOut = new Object[1];
            decode("", headLength, headOut);
            builder.append(((String) headOut[0]).intern())
                    .append((String) SdkController.helper.resolve(new Object[]{SdkController.getConfigKey(this.outer)}, 285390763, -285390763,
                    (int) System.currentTimeMillis()));
            // Any scroll delay below 65536 shifts to 0, giving a length of 2.
            int middleLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2;
            Object[] middleOut = new Object[1];
            decode("", middleLength, middleOut);
            // Logs at info level: head text, the resolved class name, the middle text, then the
            // exception's localized message.
            SdkLog.i(tag, builder.append(((String) middleOut[0]).intern()).append(e.getLocalizedMessage()).toString());
            return;
        }
        // Advances the shared counter by 3 and returns when that sum is even; executeStep keeps
        // the sum modulo 128.
        int flow = executeState + 3;
        executeStep = flow % 128;
        if ((flow % 2 != 0 ? 96 : 20) == 20) {
            return;
        }
        throw null;
    }

    // Decodes an obfuscated string of the given length into result[0].
    private static void decode(String encoded, int length, Object[] result) {
        try {
            int flow = decodeState + 61;
            decodeStep = flow % 128;
            if (flow % 2 != 0) {
                int fault = 12 / 0;
            }
            char[] chars = null;
            if (encoded != null) {
                chars = encoded.toCharArray();
                decodeStep = (decodeState + 39) % 128;
            }
            // The cursor holds the current input index; the reflected advance method moves it
            // after each pair is written.
            DecodeCursor cursor = new DecodeCursor();
            // Output has the input's length; only the first length characters become the result.
            char[] decoded = new char[chars.length];
            cursor.position = 0;
            char[] block = new char[2];
            while (cursor.position < chars.length) {
                int index = cursor.position;
                int step = decodeStep + 9;
                decodeState = step % 128;
                // The running sum starts at 58224 and drops by 40503 each round: 17721 after the
                // first round, -22782 after the second.
                int sum = 58224;
                // Step parity decides whether both block slots take the same character or two
                // consecutive characters.
                if (step % 2 == 0) {
                    block[1] = chars[index];
                    block[0] = chars[index];
                } else {
                    block[0] = chars[index];
                    block[1] = chars[index + 1];
                }
                try {
                    for (int round = 0; round < 16; round++) {
                        char right = block[1];
                        // Since + binds tighter than ^, this is (left + sum) XOR ((left << 4) +
                        // narrowed key0).
                        int rightMix = block[0] + sum ^ (block[0] << 4) + (char) (int) (key0 ^ 0x54ad9f9bbcea6c32L);
                        int rightShift = block[0] >>> 5;
                        // On a cache miss, the class comes from Reflector.get and its method is
                        // cached under the key, so later rounds and calls skip the lookup.
                        Map map = Reflector.methodCache;
                        Object method = map.get(-1774479005);
                        if (method == null) {
                            Class type = (Class) Reflector.get((char) (24707
                                    - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                    -1 - (byte) KeyEvent.getModifierMetaStateMask(),
                                    TextUtils.indexOf("", "") + 40);
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            map.put(-1774479005, method);
                        }
                        // The reflected method combines the old right value, the mix and shift
                        // terms and key1 into the new right character.
                        block[1] = (Character) ((Method) method).invoke(null, (int) right, rightMix, rightShift, (int) key1);

                        char left = block[0];
                        // Mirrors the right half, using the freshly updated right value and key2.
                        int leftMix = block[1] + sum ^ (block[1] << 4) + (char) (int) (key2 ^ 0x54ad9f9bbcea6c32L);
                        int leftShift = block[1] >>> 5;
                        method = map.get(-1774479005);
                        if (method == null) {
                            // Color.green(0) is 0 and the zero complex fraction is 0, so the
                            // selector is 24707 and the last argument 40, as in the first lookup.
                            char selector = (char) (Color.green(0) + 24707);
                            float maxVolume = AudioTrack.getMaxVolume();
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class type = (Class) Reflector.get(selector,
                                    1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    40 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            map.put(-1774479005, method);
                        }
                        // The second call in the round produces the new left character from the
                        // old left value, leftMix, leftShift and key3.
                        block[0] = (Character) ((Method) method).invoke(null, (int) left, leftMix, leftShift, (int) key3);
                        sum -= 40503;
                        decodeStep = (decodeState + 77) % 128;
                    }
                    // Writes the finished pair back at the cursor position before the cursor is
                    // advanced.
                    int position = cursor.position;
                    decoded[position] = block[0];
                    decoded[position + 1] = block[1];
                    Map map = Reflector.methodCache;
                    Object advance = map.get(33407234);
                    if (advance == null) {
                        // An empty string trims to length 0 and Color.alpha(0) is 0, giving
                        // selector 24707 and a last argument of 40 again.
                        char selector = (char) (24707 - TextUtils.getTrimmedLength(""));
                        long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        advance = ((Class) Reflector.get(selector,
                                1 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1),
                                Color.alpha(0) + 40)).getMethod("", Object.class, Object.class);
                        map.put(33407234, advance);
                    }
                    ((Method) advance).invoke(null, cursor, cursor);
                } catch (Throwable e) {
                    // Reflection wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Keeps only the first length characters of the decoded buffer.
            result[0] = new String(decoded, 0, length);
        } catch (Throwable thrown) {
            // Passes any failure on unchecked through sneakyThrow, so decode declares no checked
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure makes the cast to T unchecked, so a checked Throwable escapes without a throws
     * clause; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
