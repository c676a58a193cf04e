/* Stand-in for loket-lib, loaded by mybanklibrary.loketLib: it only loads. readerLib reaches its natives only for
 * MIFARE cards, which the app never enables, so none is here. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
