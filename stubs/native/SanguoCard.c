/*
 * Stand-in for libSanguoCard.so, the game's native cocos2d-x library, which this project does
 * not hold. It runs no game: it keeps what the Java side hands it as Java system properties
 * named SanguoCard.<method> (for a test or a run to read) and prints a line on stderr.
 * isKeypadForUser answers the system property SanguoCard.keypadForUser (false by default).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void keep(JNIEnv *env, const char *method, const char *value) {
    char key[64];
    snprintf(key, sizeof key, "SanguoCard.%s", method);
    fprintf(stderr, "libSanguoCard: %s(%s)\n", method, value);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, value));
}

JNIEXPORT jboolean JNICALL Java_com_welvivio_sanguocard_SanguoCardMain_nativeKeyDown(
        JNIEnv *env, jclass cls, jint keyCode) {
    char value[16];
    snprintf(value, sizeof value, "%d", keyCode);
    keep(env, "nativeKeyDown", value);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_welvivio_sanguocard_SanguoCardMain_isKeypadForUser(
        JNIEnv *env, jclass cls) {
    jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID getBoolean = (*env)->GetStaticMethodID(env, booleanClass, "getBoolean",
            "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, booleanClass, getBoolean,
            (*env)->NewStringUTF(env, "SanguoCard.keypadForUser"));
}

JNIEXPORT void JNICALL Java_com_welvivio_sanguocard_SanguoCardMain_nativePlaySound(
        JNIEnv *env, jclass cls, jint isGameRun) {
    char value[16];
    snprintf(value, sizeof value, "%d", isGameRun);
    keep(env, "nativePlaySound", value);
}

JNIEXPORT void JNICALL Java_com_m543_pay_FastSdk_onLoginSuccess(
        JNIEnv *env, jclass cls, jstring openid, jstring token, jstring channel) {
    jstring args[] = { openid, token, channel };
    char value[512] = "";
    for (int i = 0; i < 3; i++) {
        const char *arg = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        snprintf(value + strlen(value), sizeof value - strlen(value), i ? " %s" : "%s",
                arg ? arg : "null");
        if (arg) (*env)->ReleaseStringUTFChars(env, args[i], arg);
    }
    keep(env, "onLoginSuccess", value);
}
