/* Stand-in for iconox-lib, the native side of mybanklibrary.iconoxLib: a library whose bank the licence has
 * not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_iconoxLib_iconoxSetSamSlot(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

/* No card is claimed; neither the card id nor the card type is written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_iconoxLib_iconoxIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray cardId, jintArray cardType)
{
    return JNI_FALSE;
}
