/* Stand-in for mandiri-lib (Mandiri e-money), the native side of mybanklibrary.mandiriLib: a library whose
 * bank the licence has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;
static jint kaC2CSlot;
static jbyteArray deductConfig[3];

static void keepConfig(JNIEnv *env, int index, jbyteArray value)
{
    if (deductConfig[index] != NULL)
        (*env)->DeleteGlobalRef(env, deductConfig[index]);
    deductConfig[index] = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_mandiriLib_mandiriSetSamSlot(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_mandiriLib_mandiriSetKaC2CSlot(JNIEnv *env, jobject self, jint slot)
{
    kaC2CSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_mandiriLib_mandiriDeductSetConfigJNI(JNIEnv *env, jobject self,
        jbyteArray kiosk, jbyteArray tid, jbyteArray deviceSn)
{
    keepConfig(env, 0, kiosk);
    keepConfig(env, 1, tid);
    keepConfig(env, 2, deviceSn);
}

/* The licence has not enabled Mandiri: no card is claimed, and neither the card number, the card info nor the
 * error code is written, so the caller's values stay. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_mandiriLib_mandiriIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray sn, jobjectArray atr, jintArray errCode)
{
    return JNI_FALSE;
}
