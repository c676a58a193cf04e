/* Stand-in for dki-lib (Bank DKI JakCard), the native side of mybanklibrary.dkiLib: a library whose bank the
 * licence has not enabled. Only the natives that readerLib's jobs reach are here. */
#include <jni.h>

static jint samSlot;
static jboolean devMode;
static jbyteArray config[2];
static jint rmk;

static void keepConfig(JNIEnv *env, int index, jbyteArray value)
{
    if (config[index] != NULL)
        (*env)->DeleteGlobalRef(env, config[index]);
    config[index] = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_dkiLib_dkiSetSamSlot(JNIEnv *env, jobject self, jint slot)
{
    samSlot = slot;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_dkiLib_dkiSetDevMode(JNIEnv *env, jobject self, jboolean is)
{
    devMode = is;
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_mybanklibrary_dkiLib_dkiSetConfig(JNIEnv *env, jobject self,
        jbyteArray sn, jbyteArray mid, jint irmk)
{
    keepConfig(env, 0, sn);
    keepConfig(env, 1, mid);
    rmk = irmk;
}

/* The licence has not enabled DKI: no card is claimed; neither the card info nor the error code is written. */
JNIEXPORT jboolean JNICALL Java_com_nordador_dudikov_mybanklibrary_dkiLib_dkiNewIsMyCardJNI(JNIEnv *env, jobject self,
        jobjectArray isMy, jintArray error)
{
    return JNI_FALSE;
}
