// Stand-in for the device-fingerprint SDK's native library (can't be had): plain checks, no secrets.
// Built twice by the Maven build, once under each hidden library name that SecureJNI and NDKMappers
// load (the Deobfuscator stand-in's placeholders). getPKP1c/2c/3c are left out: the callers then
// take their own fallback values.
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

/* A key is present when the string handed in is not empty. */
static jboolean key_present(JNIEnv *env, jstring key) {
    if (key == NULL) return JNI_FALSE;
    return (*env)->GetStringUTFLength(env, key) > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renvelia_devicefingerprint_security_SecureJNI_getKey(JNIEnv *env, jobject self, jstring key) {
    return key_present(env, key);
}

JNIEXPORT jboolean JNICALL Java_com_renvelia_devicefingerprint_security_SecureJNI_getKey2(JNIEnv *env, jobject self, jstring key) {
    return key_present(env, key);
}

/* 1 when the path exists, -1 when it doesn't (or is null). */
JNIEXPORT jint JNICALL Java_com_renvelia_devicefingerprint_tools_NDKMappers_isPathReallyExist(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int found = access(p, F_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return found ? 1 : -1;
}

/* 1 when a frida library is mapped into this process (/proc/self/maps), else 0. */
JNIEXPORT jint JNICALL Java_com_renvelia_devicefingerprint_tools_NDKMappers_checkFrida(JNIEnv *env, jobject self) {
    FILE *maps = fopen("/proc/self/maps", "r");
    if (maps == NULL) return 0;
    char line[1024];
    int found = 0;
    while (!found && fgets(line, sizeof line, maps) != NULL) found = strstr(line, "frida") != NULL;
    fclose(maps);
    return found;
}

/* The process's name from /proc/self/cmdline. */
JNIEXPORT jstring JNICALL Java_com_renvelia_devicefingerprint_tools_NDKMappers_getApplicationId(JNIEnv *env, jobject self) {
    char name[256] = "";
    FILE *cmdline = fopen("/proc/self/cmdline", "r");
    if (cmdline != NULL) {
        size_t n = fread(name, 1, sizeof name - 1, cmdline);
        name[n] = '\0';
        fclose(cmdline);
    }
    return (*env)->NewStringUTF(env, name);
}

/* context.getApplicationInfo().sourceDir */
JNIEXPORT jstring JNICALL Java_com_renvelia_devicefingerprint_tools_NDKMappers_getSourceDir(JNIEnv *env, jobject self, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getInfo = (*env)->GetMethodID(env, contextClass, "getApplicationInfo", "()Landroid/content/pm/ApplicationInfo;");
    jobject info = (*env)->CallObjectMethod(env, context, getInfo);
    if (info == NULL) return (*env)->NewStringUTF(env, "");
    jfieldID sourceDir = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "sourceDir", "Ljava/lang/String;");
    jstring dir = (jstring) (*env)->GetObjectField(env, info, sourceDir);
    return dir != NULL ? dir : (*env)->NewStringUTF(env, "");
}
