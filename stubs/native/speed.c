/* Stand-in for the native speed engine (built here as libspeed.so), which is not part of the
 * project: it records what YqSpeedHelper hands it and prints it. */
#include <jni.h>
#include <stdio.h>

static jboolean clock_mode, time_mode;
static jfloat speed = 1.0f;

JNIEXPORT jint JNICALL Java_com_sy277_sdk_speed_YqSpeedHelper_hookInit(JNIEnv *env, jclass cls, jstring dir, jboolean is_clock, jboolean is_time) {
    const char *path = dir == NULL ? "" : (*env)->GetStringUTFChars(env, dir, NULL);
    clock_mode = is_clock;
    time_mode = is_time;
    fprintf(stderr, "speed engine: init lib dir=%s clock=%d time=%d\n", path, clock_mode, time_mode);
    fflush(stderr);
    if (dir != NULL) {
        (*env)->ReleaseStringUTFChars(env, dir, path);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sy277_sdk_speed_YqSpeedHelper_hookSpeed(JNIEnv *env, jclass cls, jfloat value) {
    speed = value;
    fprintf(stderr, "speed engine: speed=%.2f (clock=%d time=%d)\n", speed, clock_mode, time_mode);
    fflush(stderr);
}
