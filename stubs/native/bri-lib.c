/* Stand-in for bri-lib (BRI Brizzi), the native side of mybanklibrary.briLib: a library whose bank the
 * licence has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;
static jbyteArray deductConfig[3];
static jbyte discountId;
static jint discountAmount;

static void keepConfig(JNIEnv *env, int index, jbyteArray value)
{
    if (deductConfig[index] != NULL)
        (*env)->DeleteGlobalRef(env, deductConfig[index]);
    deductConfig[index] = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_briLib_briSetSamSlot(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_briLib_briDeductSetConfigJNI(JNIEnv *env, jobject self,
        jbyteArray termId, jbyteArray serial, jbyteArray flazzId, jbyte discId, jint discAmount)
{
    keepConfig(env, 0, termId);
    keepConfig(env, 1, serial);
    keepConfig(env, 2, flazzId);
    discountId = discId;
    discountAmount = discAmount;
}

/* The licence has not enabled BRI: no card is claimed and the card info is not written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_briLib_briIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray info)
{
    return JNI_FALSE;
}
