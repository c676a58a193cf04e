/* Stand-in for the reader library "reader-lib" that readerLib loads: it only loads, it binds no native method. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
