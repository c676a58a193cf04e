/* Stand-in for mandiri-http, loaded by mybanklibrary.mandiriApi: it only loads. Nothing in the app calls mandiriApi, so none
 * of its natives is here. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
