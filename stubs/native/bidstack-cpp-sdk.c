/*
 * Stand-in for libbidstack-cpp-sdk.so, the game's native ads library: BidStack's C++ SDK and the
 * native side of GluAdsNativeBridge, through which the Java side also drives Anzu's native ads. The
 * Unity engine loads it with the game (and BidStackAdapter loads it to know BidStack is there).
 *
 * The game creates one native ad network (initNativeAdImpl for Anzu, initNativeAdImplBidStack for
 * BidStack), the network's SDK starts (initAnzuSDK, initBidStackSDK), and the placements' native
 * ads then load, show in the game's scene and are discarded, each step reported to the listener
 * that the Java side sets as a "nativeAd" placement event. Anzu fills every placement; BidStack
 * fills the placements mapped to an ad (insertNativeAdMappingBidStack). There is no revenue. Each
 * call is printed as one line "GluAdsNative <call> <arguments>" on Java's System.out until call
 * tracking is disabled.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

enum { NONE, ANZU, BIDSTACK };
enum { IDLE, LOADED, SHOWING };

static const char *names[] = {"", "Anzu", "BidStack"};
static int network = NONE;
static int started[3];
static int tracking = 1;
static jobject listener;

static struct ad {
    char placement[64];
    char data[128];
    int state;
} ads[64];
static int adCount;

static void track(JNIEnv *env, const char *format, ...)
{
    if (!tracking) {
        return;
    }
    char line[512] = "GluAdsNative ";
    va_list args;
    va_start(args, format);
    vsnprintf(line + strlen(line), sizeof line - strlen(line), format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
            "println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
}

/* The Java string in buffer (empty for null). */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size)
{
    buffer[0] = '\0';
    if (string != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, string, chars);
    }
    return buffer;
}

/* Tells the listener; error is the message of a failure, or NULL. */
static void report(JNIEnv *env, const char *placement, const char *name, const char *error)
{
    if (listener == NULL) {
        return;
    }
    jobject cause = NULL;
    if (error != NULL) {
        jclass exception = (*env)->FindClass(env, "java/lang/IllegalStateException");
        cause = (*env)->NewObject(env, exception, (*env)->GetMethodID(env, exception, "<init>", "(Ljava/lang/String;)V"),
                (*env)->NewStringUTF(env, error));
    }
    jclass type = (*env)->FindClass(env, "ads/mediation/PlacementEvent");
    jobject event = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;Ljava/util/Map;Ljava/util/Map;)V"),
            (*env)->NewStringUTF(env, "nativeAd"), (*env)->NewStringUTF(env, placement), (*env)->NewStringUTF(env, name),
            cause, NULL, NULL);
    (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener),
            "onPlacementEvent", "(Lads/mediation/PlacementEvent;)V"), event);
}

/* The placement's ad; a new one when add is set and there is room, else NULL if unknown. */
static struct ad *find(const char *placement, int add)
{
    for (int i = 0; i < adCount; i++) {
        if (strcmp(ads[i].placement, placement) == 0) {
            return &ads[i];
        }
    }
    if (!add || adCount == (int) (sizeof ads / sizeof ads[0])) {
        return NULL;
    }
    struct ad *ad = &ads[adCount++];
    snprintf(ad->placement, sizeof ad->placement, "%s", placement);
    ad->data[0] = '\0';
    ad->state = IDLE;
    return ad;
}

static void reset(int which)
{
    started[which] = 0;
    if (network == which) {
        network = NONE;
        adCount = 0;
    }
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_disableCallTracking(JNIEnv *env, jclass clazz)
{
    tracking = 0;
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_setListener(JNIEnv *env, jclass clazz, jlong handle, jobject value)
{
    track(env, "setListener");
    if (listener != NULL) {
        (*env)->DeleteGlobalRef(env, listener);
    }
    listener = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_initNativeAdImpl(JNIEnv *env, jclass clazz, jlong handle, jboolean testMode, jstring urlScheme)
{
    char scheme[128];
    track(env, "initNativeAdImpl testMode=%d urlScheme=%s", testMode, text(env, urlScheme, scheme, sizeof scheme));
    network = ANZU;
    adCount = 0;
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_initAnzuSDK(JNIEnv *env, jclass clazz, jstring appId, jstring appKey, jboolean testMode,
        jboolean childAgePrivacy, jboolean consentGiven, jboolean gdprApplies, jboolean doNotSell, jboolean limitAdTracking)
{
    char id[128], key[128];
    track(env, "initAnzuSDK %s %s testMode=%d child=%d consent=%d gdpr=%d doNotSell=%d limitAdTracking=%d",
            text(env, appId, id, sizeof id), text(env, appKey, key, sizeof key), testMode, childAgePrivacy, consentGiven,
            gdprApplies, doNotSell, limitAdTracking);
    started[ANZU] = 1;
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_pauseAnzu(JNIEnv *env, jclass clazz, jlong handle)
{
    track(env, "pauseAnzu");
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_resumeAnzu(JNIEnv *env, jclass clazz, jlong handle)
{
    track(env, "resumeAnzu");
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_destroyAnzuSDK(JNIEnv *env, jclass clazz)
{
    track(env, "destroyAnzuSDK");
    reset(ANZU);
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_initNativeAdImplBidStack(JNIEnv *env, jclass clazz, jlong handle, jboolean testMode,
        jint logArgs, jint meshMaxQuads, jboolean processor, jboolean logic, jint width, jint height)
{
    track(env, "initNativeAdImplBidStack testMode=%d logArgs=%d meshMaxQuads=%d processor=%d logic=%d",
            testMode, (int) logArgs, (int) meshMaxQuads, processor, logic);
    network = BIDSTACK;
    adCount = 0;
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_insertNativeAdMappingBidStack(JNIEnv *env, jclass clazz, jlong handle, jstring placement, jstring adData)
{
    char name[64];
    struct ad *ad = find(text(env, placement, name, sizeof name), 1);
    if (ad != NULL) {
        text(env, adData, ad->data, sizeof ad->data);
        track(env, "insertNativeAdMappingBidStack %s %s", name, ad->data);
    }
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_setPrivacyStatesBidStack(JNIEnv *env, jclass clazz, jlong handle, jboolean childAgePrivacy,
        jboolean consentGiven, jboolean gdprApplies, jboolean doNotSell, jboolean limitAdTracking)
{
    track(env, "setPrivacyStatesBidStack child=%d consent=%d gdpr=%d doNotSell=%d limitAdTracking=%d",
            childAgePrivacy, consentGiven, gdprApplies, doNotSell, limitAdTracking);
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_initBidStackSDK(JNIEnv *env, jclass clazz, jstring apiKey, jlong handle, jint updatesPerSecond, jboolean sandbox)
{
    char key[128];
    track(env, "initBidStackSDK %s updatesPerSecond=%d sandbox=%d", text(env, apiKey, key, sizeof key), (int) updatesPerSecond, sandbox);
    started[BIDSTACK] = 1;
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_destroyBidStackSDK(JNIEnv *env, jclass clazz, jlong handle)
{
    track(env, "destroyBidStackSDK");
    reset(BIDSTACK);
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_loadNativeAd(JNIEnv *env, jclass clazz, jlong handle, jstring placement, jstring params)
{
    char name[64], json[256], error[128];
    track(env, "loadNativeAd %s %s", text(env, placement, name, sizeof name), text(env, params, json, sizeof json));
    struct ad *ad = NULL;
    if (network == NONE) {
        report(env, name, "loadFinished", "Native ads are not set up.");
    } else if (!started[network]) {
        snprintf(error, sizeof error, "%s SDK is not initialized.", names[network]);
        report(env, name, "loadFinished", error);
    } else if ((ad = find(name, network == ANZU)) == NULL) {
        snprintf(error, sizeof error, "No mapping for %s.", name);
        report(env, name, "loadFinished", error);
    } else {
        ad->state = LOADED;
        report(env, name, "loadFinished", NULL);
    }
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_showNativeAd(JNIEnv *env, jclass clazz, jlong handle, jstring placement, jstring params)
{
    char name[64], json[256];
    track(env, "showNativeAd %s %s", text(env, placement, name, sizeof name), text(env, params, json, sizeof json));
    struct ad *ad = find(name, 0);
    if (ad == NULL || ad->state != LOADED) {
        report(env, name, "showStarted", "Not ready");
    } else {
        ad->state = SHOWING;
        report(env, name, "showStarted", NULL);
    }
}

JNIEXPORT void JNICALL
Java_csdk_gluads_GluAdsNativeBridge_discardNativeAd(JNIEnv *env, jclass clazz, jlong handle, jstring placement)
{
    char name[64];
    track(env, "discardNativeAd %s", text(env, placement, name, sizeof name));
    struct ad *ad = find(name, 0);
    if (ad != NULL && ad->state == SHOWING) {
        report(env, name, "showFinished", NULL);
    }
    if (ad != NULL) {
        ad->state = IDLE;
    }
}
