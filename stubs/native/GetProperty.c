/*
 * Stand-in for the native library GetProperty that com.lorvatec.www.commonsolibrary.GetProperty
 * loads (the panel's firmware ships it). It answers from Android's system properties as the host
 * keeps them, through android.os.SystemProperties, so a run can set init.svc.bootanim or
 * sys.start_shutdown. A property that reads empty is taken as absent.
 */
#include <jni.h>

static jstring read_property(JNIEnv *env, jstring name) {
    jclass props = (*env)->FindClass(env, "android/os/SystemProperties");
    if (props == NULL) {
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, props, "get",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, props, get, name);
}

JNIEXPORT jboolean JNICALL
Java_com_lorvatec_www_commonsolibrary_GetProperty_hasProperty(JNIEnv *env, jobject self, jstring name) {
    jstring value = read_property(env, name);
    return value != NULL && (*env)->GetStringLength(env, value) > 0;
}

JNIEXPORT jstring JNICALL
Java_com_lorvatec_www_commonsolibrary_GetProperty_getProperty(JNIEnv *env, jobject self, jstring name) {
    return read_property(env, name);
}
