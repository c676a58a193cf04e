/* Stand-in for bni-http, loaded by mybanklibrary.bniApi: it only loads. Nothing in the app calls bniApi, so none
 * of its natives is here. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
