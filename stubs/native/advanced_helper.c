/*
 * Stand-in for the app's native helper library (libAdvancedHelper.so), which is not part of this
 * source. It decodes nothing: a no-argument string method returns its own name, a one-argument
 * one returns its argument unchanged, and FE sets the caller's epgReady field to false.
 */
#include <jni.h>

static jstring own_name(JNIEnv *env, const char *name) {
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_commonClasses_CommonMethods_bu(JNIEnv *env, jclass cls) {
    return own_name(env, "bu");
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_LoginActivity_S(JNIEnv *env, jobject self, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_LoginActivity_s(JNIEnv *env, jobject self) {
    return own_name(env, "s");
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_FetchDataActivity_s(JNIEnv *env, jobject self) {
    return own_name(env, "s");
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_FetchDataActivity_T(JNIEnv *env, jobject self, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_FetchDataActivity_q(JNIEnv *env, jobject self, jstring value) {
    return value;
}

JNIEXPORT void JNICALL
Java_com_evrevan_player_rebrands_login_FetchDataActivity_FE(JNIEnv *env, jobject self, jint j, jint l) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "epgReady", "Z");
    if (field != NULL) {
        (*env)->SetBooleanField(env, self, field, JNI_FALSE);
    }
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_LiveActivity_s(JNIEnv *env, jobject self) {
    return own_name(env, "s");
}

JNIEXPORT jstring JNICALL
Java_com_evrevan_player_rebrands_login_LiveActivity_connectionj(JNIEnv *env, jobject self, jstring value) {
    return value;
}
