/* Stand-in for bni-lib (BNI TapCash), the native side of mybanklibrary.bniLib: a library whose bank the
 * licence has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;
static jint kaSlot;
static jbyteArray deductConfig[2];

static void keepConfig(JNIEnv *env, int index, jbyteArray value)
{
    if (deductConfig[index] != NULL)
        (*env)->DeleteGlobalRef(env, deductConfig[index]);
    deductConfig[index] = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_bniLib_bniSetSamSlotJNI(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_bniLib_bniSetKaSlotJNI(JNIEnv *env, jobject self, jint slot)
{
    kaSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_bniLib_bniDeductSetConfigJNI(JNIEnv *env, jobject self,
        jbyteArray termId, jbyteArray supplierId)
{
    keepConfig(env, 0, termId);
    keepConfig(env, 1, supplierId);
}

/* The licence has not enabled BNI: no card is claimed and the card info is not written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_bniLib_bniIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray info)
{
    return JNI_FALSE;
}
