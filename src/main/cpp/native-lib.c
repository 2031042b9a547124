/* native-lib: each function returns the Java system property of its own name, "" when unset. */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  return (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name),
      (*env)->NewStringUTF(env, ""));
}

#define PROPERTY(name) JNIEXPORT jstring JNICALL \
  Java_acr_browser_lightning_SplashActivity_##name(JNIEnv *env, jobject self) { return property(env, #name); }

PROPERTY(proxyUrl) PROPERTY(inmobiAppId) PROPERTY(inmobiInterstitialId) PROPERTY(fanInterstitialSplashId)
PROPERTY(admobUrl)
