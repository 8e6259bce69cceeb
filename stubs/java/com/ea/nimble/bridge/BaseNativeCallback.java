// Stand-in for the Nimble SDK's com.ea.nimble.bridge.BaseNativeCallback: hands Java results to the
// native callback registered under an id (stubs/native/Nimble.c prints each call).
package com.ea.nimble.bridge;

public class BaseNativeCallback {
    public static native void nativeFinalize(int id);

    public static native void sendNativeCallback(int id, Object... args);
}
