/*
 * Stand-in for the native library libjackpot-core.so that com.mellelia.jackpot.JackpotActivityCallback
 * loads. isSuBinaryPresent() reports whether an su binary is present in one of the places where
 * rooted Android devices put it.
 */
#include <jni.h>
#include <unistd.h>

static const char *const su_paths[] = {
    "/system/bin/su",
    "/system/xbin/su",
    "/sbin/su",
    "/su/bin/su",
    "/system/sd/xbin/su",
    "/system/bin/failsafe/su",
    "/data/local/su",
    "/data/local/bin/su",
    "/data/local/xbin/su",
};

JNIEXPORT jboolean JNICALL
Java_com_mellelia_jackpot_JackpotActivityCallback_isSuBinaryPresent(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    for (size_t i = 0; i < sizeof(su_paths) / sizeof(su_paths[0]); i++) {
        if (access(su_paths[i], F_OK) == 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}
