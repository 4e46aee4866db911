#include <jni.h>

/*
 * Colour selection for the auto brush. For each ARGB pixel of sourceData the result holds `color`
 * when the pixel's RGB lies within Euclidean distance tolerance of (red, green, blue) and its
 * alpha is above threshold, and 0 (fully transparent) otherwise. nativeArgument is not used.
 */
JNIEXPORT jintArray JNICALL
Java_com_lanlador_animbackgroundchanger_NativeInterface_gettingTransparent(JNIEnv *env, jobject thiz,
        jintArray sourceData, jint red, jint green, jint blue, jint tolerance, jint color, jint threshold, jstring nativeArgument) {
    (void) thiz;
    (void) nativeArgument;
    if (sourceData == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) {
            (*env)->ThrowNew(env, npe, "sourceData");
        }
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, sourceData);
    jintArray result = (*env)->NewIntArray(env, length);
    if (result == NULL) {
        return NULL; /* OutOfMemoryError is pending */
    }
    jint *src = (*env)->GetIntArrayElements(env, sourceData, NULL);
    if (src == NULL) {
        return NULL;
    }
    jint *dst = (*env)->GetIntArrayElements(env, result, NULL);
    if (dst == NULL) {
        (*env)->ReleaseIntArrayElements(env, sourceData, src, JNI_ABORT);
        return NULL;
    }
    /* Compare squared distances; a negative tolerance matches nothing. */
    long long limit = tolerance < 0 ? -1 : (long long) tolerance * tolerance;
    for (jsize i = 0; i < length; i++) {
        unsigned int pixel = (unsigned int) src[i];
        int alpha = (pixel >> 24) & 0xff;
        long long dr = (long long) ((pixel >> 16) & 0xff) - red;
        long long dg = (long long) ((pixel >> 8) & 0xff) - green;
        long long db = (long long) (pixel & 0xff) - blue;
        if (alpha > 0 && alpha > threshold && dr * dr + dg * dg + db * db <= limit) {
            dst[i] = color;
        } else {
            dst[i] = 0;
        }
    }
    (*env)->ReleaseIntArrayElements(env, sourceData, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, result, dst, 0);
    return result;
}
