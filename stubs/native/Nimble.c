/*
 * Stand-in for the Nimble SDK's native libraries (libNimble.so and its NimbleCInterface* parts),
 * which the game's native code links. The native side is not here: each call that Java makes into
 * it is printed as one line "NimbleNative <call> <arguments>" on Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *call, jobject detail)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    char prefix[160];
    snprintf(prefix, sizeof prefix, detail == NULL ? "NimbleNative %s" : "NimbleNative %s ", call);
    jobject line = (*env)->NewStringUTF(env, prefix);
    if (detail != NULL) {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jobject text = (*env)->CallStaticObjectMethod(env, string,
                (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), detail);
        line = (*env)->CallObjectMethod(env, line,
                (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;"), text);
    }
    (*env)->CallVoidMethod(env, out,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"), line);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_BaseNativeCallback_nativeFinalize(JNIEnv *env, jclass clazz, jint id)
{
    char call[64];
    snprintf(call, sizeof call, "nativeFinalize %d", (int) id);
    print(env, call, NULL);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_BaseNativeCallback_sendNativeCallback(JNIEnv *env, jclass clazz, jint id, jobjectArray args)
{
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jobject text = (*env)->CallStaticObjectMethod(env, arrays,
            (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), args);
    char call[64];
    snprintf(call, sizeof call, "sendNativeCallback %d", (int) id);
    print(env, call, text);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationLaunch(JNIEnv *env, jobject self, jobject map)
{
    print(env, "onApplicationLaunch", map);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationResume(JNIEnv *env, jobject self, jobject map)
{
    print(env, "onApplicationResume", map);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onUpdateLaunchMethod(JNIEnv *env, jobject self, jobject map)
{
    print(env, "onUpdateLaunchMethod", map);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationSuspend(JNIEnv *env, jobject self)
{
    print(env, "onApplicationSuspend", NULL);
}

JNIEXPORT void JNICALL
Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationQuit(JNIEnv *env, jobject self)
{
    print(env, "onApplicationQuit", NULL);
}

/* The Google sign-in component's state changed: the native side reads the new state. */
JNIEXPORT void JNICALL
Java_com_ea_nimble_NimbleAndroidGoogleServiceImpl_notifyStateChange(JNIEnv *env, jobject self)
{
    jobject state = (*env)->CallObjectMethod(env, self,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "getState",
                    "()Lcom/ea/nimble/INimbleAndroidGoogleService$State;"));
    print(env, "notifyStateChange", state);
}
