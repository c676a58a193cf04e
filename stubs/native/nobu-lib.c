/* Stand-in for nobu-lib (Nobu), the native side of mybanklibrary.nobuLib: a library whose bank the licence
 * has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_nobuLib_nobuSetSamSlot(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

/* No card is claimed; neither the card code nor the error code is written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_nobuLib_nobuIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray cardCode, jintArray errorCode)
{
    return JNI_FALSE;
}
