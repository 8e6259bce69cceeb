/*
 * Stand-in for the central services' native core, libglucentralservices.so.
 * The event bus of csdk.glucentralservices.eventbus.ServerEventBus: an in-process publish/subscribe
 * that hands each event to the subscribers of its channel through ServerEventBus.handleEvent. Tokens
 * are numbers: 1 is the global token, each subscription gets the next one. An event published
 * without a sender carries the name of the publishing subscription; a handler's failure goes out on
 * "#eb.error"; an ended subscription hears "unsubscribed" on "#me".
 * The callbacks of csdk.glucentralservices.util.AndroidPlatform: each result is printed as one line
 * on System.out; an application event is also published on "#eb.lifecycle".
 * It also stands in for the device's EGL driver (see the end of this file).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GLOBAL_TOKEN 1

typedef struct {
    jlong token;
    char *name;
    char **channels;
    int channel_count;
    jobject handler_data;
} subscription;

typedef struct {
    pthread_mutex_t lock;
    jclass bus_class;
    jmethodID handle_event;
    jlong next_token;
    subscription *subs;
    int count;
    int capacity;
} event_bus;

static event_bus shared_bus = { PTHREAD_MUTEX_INITIALIZER, NULL, NULL, GLOBAL_TOKEN + 1, NULL, 0, 0 };

/* One event as handed to a subscriber, taken under the lock and delivered outside it. */
typedef struct {
    jlong token;
    jstring name;
    jobject handler_data;
} delivery;

static char *copy_chars(JNIEnv *env, jstring value)
{
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static subscription *find_subscription(event_bus *bus, jlong token)
{
    for (int i = 0; i < bus->count; i++) {
        if (bus->subs[i].token == token) {
            return &bus->subs[i];
        }
    }
    return NULL;
}

static int listens_to(const subscription *sub, const char *channel)
{
    for (int i = 0; channel != NULL && i < sub->channel_count; i++) {
        if (strcmp(sub->channels[i], channel) == 0) {
            return 1;
        }
    }
    return 0;
}

static void call_handler(JNIEnv *env, event_bus *bus, const delivery *to, const char *channel,
                         const char *action, const char *sender, const char *data)
{
    jstring jchannel = channel ? (*env)->NewStringUTF(env, channel) : NULL;
    jstring jaction = action ? (*env)->NewStringUTF(env, action) : NULL;
    jstring jsender = sender ? (*env)->NewStringUTF(env, sender) : NULL;
    jstring jdata = data ? (*env)->NewStringUTF(env, data) : NULL;
    (*env)->CallStaticIntMethod(env, bus->bus_class, bus->handle_event, (jlong) (intptr_t) bus, to->token,
                                to->name, jchannel, jaction, jsender, jdata, to->handler_data);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (jchannel) (*env)->DeleteLocalRef(env, jchannel);
    if (jaction) (*env)->DeleteLocalRef(env, jaction);
    if (jsender) (*env)->DeleteLocalRef(env, jsender);
    if (jdata) (*env)->DeleteLocalRef(env, jdata);
}

/* Hands the event to every subscriber of the channel; the sender defaults to the publisher's name. */
static void deliver(JNIEnv *env, event_bus *bus, jlong from, const char *channel, const char *action,
                    const char *sender, const char *data)
{
    pthread_mutex_lock(&bus->lock);
    delivery *targets = calloc(bus->count + 1, sizeof(delivery));
    int n = 0;
    char *from_name = NULL;
    subscription *publisher = find_subscription(bus, from);
    if (sender == NULL && publisher != NULL) {
        from_name = strdup(publisher->name);
        sender = from_name;
    }
    for (int i = 0; i < bus->count; i++) {
        if (bus->subs[i].handler_data != NULL && listens_to(&bus->subs[i], channel)) {
            targets[n].token = bus->subs[i].token;
            targets[n].name = (*env)->NewStringUTF(env, bus->subs[i].name);
            targets[n].handler_data = (*env)->NewLocalRef(env, bus->subs[i].handler_data);
            n++;
        }
    }
    pthread_mutex_unlock(&bus->lock);
    for (int i = 0; i < n; i++) {
        call_handler(env, bus, &targets[i], channel, action, sender, data);
        (*env)->DeleteLocalRef(env, targets[i].name);
        (*env)->DeleteLocalRef(env, targets[i].handler_data);
    }
    free(targets);
    free(from_name);
}

static void append_json_string(FILE *out, const char *value)
{
    if (value == NULL) {
        fputs("null", out);
        return;
    }
    fputc('"', out);
    for (const unsigned char *c = (const unsigned char *) value; *c; c++) {
        if (*c == '"' || *c == '\\') {
            fprintf(out, "\\%c", *c);
        } else if (*c < 0x20) {
            fprintf(out, "\\u%04x", *c);
        } else {
            fputc(*c, out);
        }
    }
    fputc('"', out);
}

JNIEXPORT jlong JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_shared(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    return (jlong) (intptr_t) &shared_bus;
}

JNIEXPORT jlong JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_getMIDHandleEvent(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&shared_bus.lock);
    if (shared_bus.bus_class == NULL) {
        shared_bus.bus_class = (*env)->NewGlobalRef(env, clazz);
    }
    shared_bus.handle_event = (*env)->GetStaticMethodID(env, clazz, "handleEvent",
        "(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Lcsdk/glucentralservices/eventbus/EventHandlerData;)I");
    pthread_mutex_unlock(&shared_bus.lock);
    return (jlong) (intptr_t) shared_bus.handle_event;
}

JNIEXPORT jlong JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_globalToken(JNIEnv *env, jclass clazz, jlong bus)
{
    (void) env;
    (void) clazz;
    (void) bus;
    return GLOBAL_TOKEN;
}

JNIEXPORT jlong JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_subscribe(JNIEnv *env, jclass clazz, jlong busHandle,
        jlong token, jlong midHandleEvent, jstring name, jobjectArray channels, jobject handlerData)
{
    (void) clazz;
    (void) token;
    (void) midHandleEvent;
    event_bus *bus = (event_bus *) (intptr_t) busHandle;
    subscription sub;
    sub.name = copy_chars(env, name);
    if (sub.name == NULL) {
        sub.name = strdup("");
    }
    sub.channel_count = channels == NULL ? 0 : (*env)->GetArrayLength(env, channels);
    sub.channels = calloc(sub.channel_count + 1, sizeof(char *));
    for (int i = 0; i < sub.channel_count; i++) {
        jstring channel = (*env)->GetObjectArrayElement(env, channels, i);
        sub.channels[i] = channel ? copy_chars(env, channel) : strdup("");
        if (channel) (*env)->DeleteLocalRef(env, channel);
    }
    sub.handler_data = (*env)->NewGlobalRef(env, handlerData);

    pthread_mutex_lock(&bus->lock);
    if (bus->count == bus->capacity) {
        bus->capacity = bus->capacity ? bus->capacity * 2 : 8;
        bus->subs = realloc(bus->subs, bus->capacity * sizeof(subscription));
    }
    sub.token = bus->next_token++;
    bus->subs[bus->count++] = sub;
    pthread_mutex_unlock(&bus->lock);
    return sub.token;
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_unsubscribe(JNIEnv *env, jclass clazz, jlong busHandle, jlong token)
{
    (void) clazz;
    event_bus *bus = (event_bus *) (intptr_t) busHandle;
    pthread_mutex_lock(&bus->lock);
    subscription *sub = find_subscription(bus, token);
    if (sub == NULL) {
        pthread_mutex_unlock(&bus->lock);
        return;
    }
    subscription ended = *sub;
    *sub = bus->subs[--bus->count];
    pthread_mutex_unlock(&bus->lock);

    if (ended.handler_data != NULL) {
        delivery to = { ended.token, (*env)->NewStringUTF(env, ended.name), ended.handler_data };
        call_handler(env, bus, &to, "#me", "unsubscribed", "@eb", NULL);
        (*env)->DeleteLocalRef(env, to.name);
        (*env)->DeleteGlobalRef(env, ended.handler_data);
    }
    for (int i = 0; i < ended.channel_count; i++) {
        free(ended.channels[i]);
    }
    free(ended.channels);
    free(ended.name);
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_publish(JNIEnv *env, jclass clazz, jlong busHandle, jlong token,
        jstring channel, jstring action, jstring sender, jstring data)
{
    (void) clazz;
    char *c = copy_chars(env, channel), *a = copy_chars(env, action);
    char *s = copy_chars(env, sender), *d = copy_chars(env, data);
    deliver(env, (event_bus *) (intptr_t) busHandle, token, c, a, s, d);
    free(c);
    free(a);
    free(s);
    free(d);
}

/* The failed event goes out on "#eb.error" with its type and message; errors about errors stop here. */
JNIEXPORT void JNICALL
Java_csdk_glucentralservices_eventbus_ServerEventBus_publishError(JNIEnv *env, jclass clazz, jlong busHandle, jlong token,
        jstring name, jstring errorType, jstring errorMessage, jstring channel, jstring action, jstring sender, jstring data)
{
    (void) clazz;
    jstring fields[] = { name, errorType, errorMessage, channel, action, sender, data };
    const char *keys[] = { "name", "type", "message", "channel", "action", "sender", "data" };
    char *values[7];
    for (int i = 0; i < 7; i++) {
        values[i] = copy_chars(env, fields[i]);
    }
    if (values[3] == NULL || strcmp(values[3], "#eb.error") != 0) {
        char *json = NULL;
        size_t size = 0;
        FILE *out = open_memstream(&json, &size);
        for (int i = 0; i < 7; i++) {
            fputs(i == 0 ? "{" : ",", out);
            append_json_string(out, keys[i]);
            fputc(':', out);
            append_json_string(out, values[i]);
        }
        fputc('}', out);
        fclose(out);
        deliver(env, (event_bus *) (intptr_t) busHandle, token, "#eb.error", "error", "@eb", json);
        free(json);
    }
    for (int i = 0; i < 7; i++) {
        free(values[i]);
    }
}

/* AndroidPlatform's callbacks: one printed line each. */

static void print_line(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID out_field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, out_field);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* Appends a Java string, or "null"; line breaks are written as \n so that the result stays on one line. */
static void put_string(JNIEnv *env, FILE *out, jstring value)
{
    char *chars = copy_chars(env, value);
    for (const char *c = chars ? chars : "null"; *c; c++) {
        if (*c == '\n' || *c == '\r') {
            fputs(*c == '\n' ? "\\n" : "\\r", out);
        } else {
            fputc(*c, out);
        }
    }
    free(chars);
}

/* Appends an object's toString(), or "null". */
static void put_object(JNIEnv *env, FILE *out, jobject value)
{
    if (value == NULL) {
        fputs("null", out);
        return;
    }
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID to_string = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    jstring text = (*env)->CallObjectMethod(env, value, to_string);
    put_string(env, out, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, object);
}

/* Appends bytes read as UTF-8 text, or "null". */
static void put_bytes(JNIEnv *env, FILE *out, jbyteArray value)
{
    if (value == NULL) {
        fputs("null", out);
        return;
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring text = (*env)->NewObject(env, string, init, value, charset);
    put_string(env, out, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, string);
}

#define LINE_BEGIN(name) char *line = NULL; size_t size = 0; FILE *out = open_memstream(&line, &size); fputs(name, out)
#define LINE_END() fclose(out); print_line(env, line); free(line)

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onApplicationEvent(JNIEnv *env, jobject self, jstring event)
{
    (void) self;
    LINE_BEGIN("onApplicationEvent ");
    put_string(env, out, event);
    LINE_END();
    char *action = copy_chars(env, event);
    deliver(env, &shared_bus, GLOBAL_TOKEN, "#eb.lifecycle", action, "@eb", NULL);
    free(action);
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onTimerEvent(JNIEnv *env, jobject self, jlong id)
{
    (void) self;
    LINE_BEGIN("onTimerEvent ");
    fprintf(out, "%lld", (long long) id);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onDownloadResponse(JNIEnv *env, jobject self, jlong requestId,
        jint result, jstring filePath)
{
    (void) self;
    LINE_BEGIN("onDownloadResponse ");
    fprintf(out, "%lld %d ", (long long) requestId, (int) result);
    put_string(env, out, filePath);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onHTTPResponse(JNIEnv *env, jobject self, jlong requestId,
        jint result, jbyteArray rawData, jobject headers)
{
    (void) self;
    LINE_BEGIN("onHTTPResponse ");
    fprintf(out, "%lld %d ", (long long) requestId, (int) result);
    put_bytes(env, out, rawData);
    fputc(' ', out);
    put_object(env, out, headers);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onShowConsentComplete(JNIEnv *env, jobject self, jlong requestId,
        jstring result)
{
    (void) self;
    LINE_BEGIN("onShowConsentComplete ");
    fprintf(out, "%lld ", (long long) requestId);
    put_string(env, out, result);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onConsentEvent(JNIEnv *env, jobject self, jlong requestId,
        jstring result)
{
    (void) self;
    LINE_BEGIN("onConsentEvent ");
    fprintf(out, "%lld ", (long long) requestId);
    put_string(env, out, result);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_deleteConsentCallbacks(JNIEnv *env, jobject self, jlong requestId,
        jlong eventId)
{
    (void) self;
    LINE_BEGIN("deleteConsentCallbacks ");
    fprintf(out, "%lld %lld", (long long) requestId, (long long) eventId);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onShowWebViewComplete(JNIEnv *env, jobject self, jlong requestId,
        jstring result, jstring errMessage)
{
    (void) self;
    LINE_BEGIN("onShowWebViewComplete ");
    fprintf(out, "%lld ", (long long) requestId);
    put_string(env, out, result);
    fputc(' ', out);
    put_string(env, out, errMessage);
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onRequestCMPConsentInfoComplete(JNIEnv *env, jobject self,
        jlong requestId, jboolean cmpPrivacyOptions)
{
    (void) self;
    LINE_BEGIN("onRequestCMPConsentInfoComplete ");
    fprintf(out, "%lld %s", (long long) requestId, cmpPrivacyOptions ? "true" : "false");
    LINE_END();
}

JNIEXPORT void JNICALL
Java_csdk_glucentralservices_util_AndroidPlatform_onShowCMPConsentFormComplete(JNIEnv *env, jobject self,
        jlong requestId, jboolean cmpShouldShow, jstring purposeConsents, jstring purposeLegitimateInterests,
        jstring vendorConsents, jstring addtlConsent, jstring errMessage)
{
    (void) self;
    jstring fields[] = { purposeConsents, purposeLegitimateInterests, vendorConsents, addtlConsent, errMessage };
    LINE_BEGIN("onShowCMPConsentFormComplete ");
    fprintf(out, "%lld %s", (long long) requestId, cmpShouldShow ? "true" : "false");
    for (int i = 0; i < 5; i++) {
        fputc(' ', out);
        put_string(env, out, fields[i]);
    }
    LINE_END();
}

/*
 * The device's EGL driver, which the JVM lacks: the natives of com.google.android.gles_jni.EGLImpl
 * (and GLImpl's class set-up), bound when this library loads, answer as a device without a GPU
 * driver: the default display does not initialize. They are bound to the system class loader's
 * copy of the class, the one that javax.microedition.khronos.egl.EGLContext uses.
 */

static void JNICALL class_init(JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
}

static jlong JNICALL egl_get_display(JNIEnv *env, jobject self, jobject native_display)
{
    (void) env;
    (void) self;
    (void) native_display;
    return 0;
}

static jboolean JNICALL egl_initialize(JNIEnv *env, jobject self, jobject display, jintArray major_minor)
{
    (void) env;
    (void) self;
    (void) display;
    (void) major_minor;
    return JNI_FALSE;
}

/* Binds natives to the system class loader's copy of a class, when that loader has it. */
static void bind_natives(JNIEnv *env, const char *class_name, JNINativeMethod *methods, int count)
{
    jclass loader_class = (*env)->FindClass(env, "java/lang/ClassLoader");
    jmethodID system_loader = (*env)->GetStaticMethodID(env, loader_class, "getSystemClassLoader",
                                                        "()Ljava/lang/ClassLoader;");
    jmethodID load_class = (*env)->GetMethodID(env, loader_class, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jobject loader = (*env)->CallStaticObjectMethod(env, loader_class, system_loader);
    jstring name = (*env)->NewStringUTF(env, class_name);
    jclass target = (*env)->CallObjectMethod(env, loader, load_class, name);
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->RegisterNatives(env, target, methods, count);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    JNINativeMethod egl[] = {
        { "_nativeClassInit", "()V", (void *) class_init },
        { "_eglGetDisplay", "(Ljava/lang/Object;)J", (void *) egl_get_display },
        { "eglInitialize", "(Ljavax/microedition/khronos/egl/EGLDisplay;[I)Z", (void *) egl_initialize },
    };
    JNINativeMethod gl[] = { { "_nativeClassInit", "()V", (void *) class_init } };
    bind_natives(env, "com.google.android.gles_jni.EGLImpl", egl, 3);
    bind_natives(env, "com.google.android.gles_jni.GLImpl", gl, 1);
    return JNI_VERSION_1_6;
}
