/* Stand-in for bca-lib (BCA Flazz), the native side of mybanklibrary.bcaLib: a library whose bank the
 * licence has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_nordador_dudikov_mybanklibrary_bcaLib_BCAGetDllVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "bca-lib stand-in");
}

/* The licence has not enabled BCA: the configuration is refused and nothing is written back. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_bcaLib_BCASetConfig(JNIEnv *env, jobject self,
        jstring debugSwitch, jstring debugPort, jint baudRate, jobjectArray logLevelVerbose)
{
    return JNI_FALSE;
}

/* No card is claimed and the card number is not written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_bcaLib_BCAIsMyCard(JNIEnv *env, jobject self,
        jobjectArray llid)
{
    return JNI_FALSE;
}
