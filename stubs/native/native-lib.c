/* Stand-in for the native library "native-lib" behind nativeLib: the reader calls pass through to the halDriver that
 * loadLibraryJNI creates; DecodeErrorCode and crc32 are computed here; the licence part grants nothing. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_nordador_dudikov_mybanklibrary_nativeLib_##name

/* halDriver.USE_... index that means "no secondary driver" (nativeLib's default compat_flag) */
#define NO_SECONDARY 0xff

static jobject hal;             /* global ref to the halDriver of the last loadLibraryJNI */
static char storedRandom[128];  /* the seed setRandom keeps */
static int randomHasSet;

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
    jclass cls = (*env)->GetObjectClass(env, hal);
    jmethodID id = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

#define HAL_OR(value) if (hal == NULL) return value
#define CALL(kind, name, signature, ...) (*env)->Call##kind##Method(env, hal, method(env, name, signature), ##__VA_ARGS__)

static jbyteArray hexToBytes(JNIEnv *env, jstring hex)
{
    const char *text = (*env)->GetStringUTFChars(env, hex, NULL);
    size_t length = strlen(text) / 2;
    jbyte *data = malloc(length + 1);
    for (size_t i = 0; i < length; i++) {
        char pair[3] = {text[2 * i], text[2 * i + 1], 0};
        data[i] = (jbyte) strtol(pair, NULL, 16);
    }
    (*env)->ReleaseStringUTFChars(env, hex, text);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) length, data);
    free(data);
    return result;
}

/* null (or an exception pending) gives null; otherwise upper-case hex */
static jstring bytesToHex(JNIEnv *env, jbyteArray bytes)
{
    static const char digits[] = "0123456789ABCDEF";
    if (bytes == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *text = malloc(2 * (size_t) length + 1);
    for (jsize i = 0; i < length; i++) {
        text[2 * i] = digits[(data[i] >> 4) & 0x0F];
        text[2 * i + 1] = digits[data[i] & 0x0F];
    }
    text[2 * length] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* copies at most the room of `to`; returns the length of `from` */
static jsize copyBytes(JNIEnv *env, jbyteArray from, jbyteArray to)
{
    jsize length = (*env)->GetArrayLength(env, from);
    jsize room = (*env)->GetArrayLength(env, to);
    jbyte *data = (*env)->GetByteArrayElements(env, from, NULL);
    (*env)->SetByteArrayRegion(env, to, 0, length < room ? length : room, data);
    (*env)->ReleaseByteArrayElements(env, from, data, JNI_ABORT);
    return length;
}

static void setInt(JNIEnv *env, jintArray array, jint value)
{
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
}

static void setByte(JNIEnv *env, jbyteArray array, jbyte value)
{
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) (*env)->SetByteArrayRegion(env, array, 0, 1, &value);
}

/* ---------------------------------------------------------------- driver */

/* compat_flag is the secondary driver index; 0xff loads the primary driver alone */
JNIEXPORT void JNICALL FN(loadLibraryJNI)(JNIEnv *env, jobject self, jobject context, jint library, jstring remarks, jint compat_flag)
{
    if (hal != NULL) {
        (*env)->DeleteGlobalRef(env, hal);
        hal = NULL;
    }
    jclass cls = (*env)->FindClass(env, "com/nordador/dudikov/mybanklibrary/halDriver");
    if (cls == NULL) return;
    jobject driver;
    if (compat_flag == NO_SECONDARY)
        driver = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;I)V"), context, library);
    else
        driver = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;II)V"), context, library, compat_flag);
    if (driver != NULL) hal = (*env)->NewGlobalRef(env, driver);
}

JNIEXPORT void JNICALL FN(tryCloseLibJNI)(JNIEnv *env, jobject self)
{
    HAL_OR();
    CALL(Void, "close", "()V");
    (*env)->DeleteGlobalRef(env, hal);
    hal = NULL;
}

JNIEXPORT jstring JNICALL FN(readSN)(JNIEnv *env, jobject self)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaReadSN", "()Ljava/lang/String;");
}

JNIEXPORT void JNICALL FN(beepJNI)(JNIEnv *env, jobject self)
{
    HAL_OR();
    CALL(Void, "JavaBeep", "()V");
}

JNIEXPORT void JNICALL FN(ledJNI)(JNIEnv *env, jobject self, jbyte slot, jboolean stat)
{
    HAL_OR();
    CALL(Void, "JavaLed", "(BZ)V", slot, stat);
}

/* ---------------------------------------------------------------- contactless */

/* atr gets the UID, cardtype[0] its length, resultcode[0] the card type; the wait is in 10 ms units */
JNIEXPORT jboolean JNICALL FN(findCardJNI)(JNIEnv *env, jobject self, jint waitTime_10ms, jbyteArray atr, jbyteArray cardtype, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    jbyteArray uid = CALL(Object, "JavaClDetect", "(I[I)[B", waitTime_10ms * 10, resultcode);
    if (uid == NULL || (*env)->ExceptionCheck(env)) return JNI_FALSE;
    jsize length = copyBytes(env, uid, atr);
    setByte(env, cardtype, (jbyte) length);
    return length > 0;
}

JNIEXPORT jstring JNICALL FN(apduClSendJNI)(JNIEnv *env, jobject self, jstring req)
{
    HAL_OR(NULL);
    return bytesToHex(env, CALL(Object, "JavaClSendApdu", "([B)[B", hexToBytes(env, req)));
}

JNIEXPORT void JNICALL FN(clDisconnect)(JNIEnv *env, jobject self)
{
    HAL_OR();
    CALL(Void, "JavaClDisconnect", "()V");
}

JNIEXPORT void JNICALL FN(setIsoDepJNI)(JNIEnv *env, jobject self, jobject iso4Icc)
{
    HAL_OR();
    CALL(Object, "JavaSetIsoDep", "(Landroid/nfc/Tag;)[B", iso4Icc);
}

JNIEXPORT void JNICALL FN(clrIsoDepJNI)(JNIEnv *env, jobject self)
{
    HAL_OR();
    CALL(Void, "JavaClrIsoDep", "()V");
}

JNIEXPORT jboolean JNICALL FN(mifareAuthJNI)(JNIEnv *env, jobject self, jbyte sam_slot, jbyte block, jbyteArray key_A_buff, jbyte key, jbyteArray key_B_buff, jbyte cardtype, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "Javam1Auth", "(BB[B[B[I)Z", sam_slot, block, key_A_buff, key_B_buff, resultcode);
}

JNIEXPORT jboolean JNICALL FN(mifareReadBlockJNI)(JNIEnv *env, jobject self, jbyte block, jbyteArray buff, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "Javam1ReadBlock", "(B[B[I)Z", block, buff, resultcode);
}

JNIEXPORT jboolean JNICALL FN(mifareWriteBlockJNI)(JNIEnv *env, jobject self, jbyte block, jbyteArray buff, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "Javam1WriteBlock", "(B[B[I)Z", block, buff, resultcode);
}

JNIEXPORT jboolean JNICALL FN(readMagStripeJNI)(JNIEnv *env, jobject self, jint timeout, jobjectArray outTrack1, jobjectArray outTrack2, jobjectArray outTrack3)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaMagStripeRead", "(I[Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)Z", timeout, outTrack1, outTrack2, outTrack3);
}

/* ---------------------------------------------------------------- SAM and contact card */

/* atr[0] gets the ATR length */
JNIEXPORT jboolean JNICALL FN(samPowerOnJNI)(JNIEnv *env, jobject self, jbyte slot, jintArray atr)
{
    HAL_OR(JNI_FALSE);
    jbyteArray answer = CALL(Object, "javaSamPowerOn", "(B)[B", slot);
    if (answer == NULL || (*env)->ExceptionCheck(env)) return JNI_FALSE;
    setInt(env, atr, (*env)->GetArrayLength(env, answer));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(samPowerOffJNI)(JNIEnv *env, jobject self, jbyte slot)
{
    HAL_OR();
    CALL(Void, "JavaSamPowerOff", "(B)V", slot);
}

/* SAM slots 0 to 3, and 0x10 to 0x13 when a secondary driver is loaded */
JNIEXPORT void JNICALL FN(poweroffAllSamSlotJNI)(JNIEnv *env, jobject self)
{
    HAL_OR();
    jboolean secondary = CALL(Boolean, "secondaryIntfAvail", "()Z");
    for (int slot = 0; slot < 4 && !(*env)->ExceptionCheck(env); slot++) {
        CALL(Void, "JavaSamPowerOff", "(B)V", (jbyte) slot);
        if (secondary && !(*env)->ExceptionCheck(env)) CALL(Void, "JavaSamPowerOff", "(B)V", (jbyte) (slot | 0x10));
    }
}

/* the contact card (or SAM) in the slot: ppE gets its ATR, Vbattery[0] the ATR length */
JNIEXPORT jboolean JNICALL FN(checkIcCardJNI)(JNIEnv *env, jobject self, jbyte slot, jbyteArray ppE, jbyteArray Vbattery)
{
    HAL_OR(JNI_FALSE);
    jbyteArray answer = CALL(Object, "javaSamPowerOn", "(B)[B", slot);
    if (answer == NULL || (*env)->ExceptionCheck(env)) return JNI_FALSE;
    setByte(env, Vbattery, (jbyte) copyBytes(env, answer, ppE));
    return JNI_TRUE;
}

/* response gets the answer (data and status word), resultCode[0] the status word */
JNIEXPORT jboolean JNICALL FN(sendContactAPDUJNI)(JNIEnv *env, jobject self, jbyte slot, jbyteArray request, jint reqlen, jbyteArray response, jintArray resultCode)
{
    HAL_OR(JNI_FALSE);
    jbyteArray command = (*env)->NewByteArray(env, reqlen);
    jbyte *data = (*env)->GetByteArrayElements(env, request, NULL);
    (*env)->SetByteArrayRegion(env, command, 0, reqlen, data);
    (*env)->ReleaseByteArrayElements(env, request, data, JNI_ABORT);
    jbyteArray answer = CALL(Object, "JavaSamSendApdu", "(B[B)[B", slot, command);
    if (answer == NULL || (*env)->ExceptionCheck(env)) return JNI_FALSE;
    jsize length = copyBytes(env, answer, response);
    if (length < 2) return JNI_FALSE;
    jbyte sw[2];
    (*env)->GetByteArrayRegion(env, answer, length - 2, 2, sw);
    setInt(env, resultCode, ((sw[0] & 0xFF) << 8) | (sw[1] & 0xFF));
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL FN(apduSendJNI)(JNIEnv *env, jobject self, jbyte slot, jstring req)
{
    HAL_OR(NULL);
    return bytesToHex(env, CALL(Object, "JavaSamSendApdu", "(B[B)[B", slot, hexToBytes(env, req)));
}

/* ---------------------------------------------------------------- computed */

/* the status word that ends at offset: SW1 at offset-2, SW2 at offset-1; 0 when there is none */
JNIEXPORT jint JNICALL FN(DecodeErrorCode)(JNIEnv *env, jobject self, jbyteArray errorbuff, jint offset)
{
    if (errorbuff == NULL || offset < 2 || offset > (*env)->GetArrayLength(env, errorbuff)) return 0;
    jbyte sw[2];
    (*env)->GetByteArrayRegion(env, errorbuff, offset - 2, 2, sw);
    return ((sw[0] & 0xFF) << 8) | (sw[1] & 0xFF);
}

/* CRC-32 (IEEE 802.3, reflected, as java.util.zip.CRC32) of the first bcCountLength bytes */
JNIEXPORT jlong JNICALL FN(crc32)(JNIEnv *env, jobject self, jbyte bcCountLength, jbyteArray buffer)
{
    jsize length = bcCountLength & 0xFF;
    jsize size = (*env)->GetArrayLength(env, buffer);
    if (length > size) length = size;
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    unsigned int crc = 0xFFFFFFFFu;
    for (jsize i = 0; i < length; i++) {
        crc ^= (unsigned char) data[i];
        for (int bit = 0; bit < 8; bit++) crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
    }
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return (jlong) (crc ^ 0xFFFFFFFFu);
}

/* ---------------------------------------------------------------- storage */

JNIEXPORT jboolean JNICALL FN(storageExists)(JNIEnv *env, jobject self)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageExists", "()Z");
}

JNIEXPORT jboolean JNICALL FN(storageReadInfo)(JNIEnv *env, jobject self, jintArray maxBlock, jintArray blockSize, jintArray blockCount)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageReadInfo", "([I[I[I)Z", maxBlock, blockSize, blockCount);
}

JNIEXPORT jboolean JNICALL FN(storageReadBlockInfo)(JNIEnv *env, jobject self, jint blockIndex, jintArray blockSize, jintArray blockFilled)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageReadBlockInfo", "(I[I[I)Z", blockIndex, blockSize, blockFilled);
}

JNIEXPORT jboolean JNICALL FN(storageWriteBlock)(JNIEnv *env, jobject self, jint blockIndex, jbyteArray data)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageWriteBlock", "(I[B)Z", blockIndex, data);
}

JNIEXPORT jboolean JNICALL FN(storageReadBlock)(JNIEnv *env, jobject self, jint blockIndex, jbyteArray data)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageReadBlock", "(I[B)Z", blockIndex, data);
}

JNIEXPORT jboolean JNICALL FN(storageEraseBlock)(JNIEnv *env, jobject self, jint blockIndex)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaStorageEraseBlock", "(I)Z", blockIndex);
}

/* ---------------------------------------------------------------- extended BCA (secondary driver) */

JNIEXPORT jbyteArray JNICALL FN(extendedIterate)(JNIEnv *env, jobject self, jbyteArray data)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedIterate", "([B)[B", data);
}

JNIEXPORT jbyteArray JNICALL FN(extendedBCAtopup_11)(JNIEnv *env, jobject self, jstring amount, jstring stan, jstring refNum, jstring custId, jint type)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAtopup_1", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)[B", amount, stan, refNum, custId, type);
}

JNIEXPORT jbyteArray JNICALL FN(extendedBCAtopup_12)(JNIEnv *env, jobject self, jstring response)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAtopup_2", "(Ljava/lang/String;)[B", response);
}

JNIEXPORT jbyteArray JNICALL FN(extendedBCAcardInfo)(JNIEnv *env, jobject self, jstring expired)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAcardInfo", "(Ljava/lang/String;)[B", expired);
}

JNIEXPORT jbyteArray JNICALL FN(extendedBCAbalance)(JNIEnv *env, jobject self)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAbalance", "()[B");
}

JNIEXPORT jbyteArray JNICALL FN(extendedBCAisMyCard)(JNIEnv *env, jobject self)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAisMyCard", "()[B");
}

JNIEXPORT jboolean JNICALL FN(extendedBCAlibVer)(JNIEnv *env, jobject self, jobjectArray result)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAlibVer", "([Ljava/lang/String;)Z", result);
}

JNIEXPORT jboolean JNICALL FN(extendedBCAsession_11)(JNIEnv *env, jobject self, jstring bic, jstring companyCode, jobjectArray result, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAsession_1", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[I)Z", bic, companyCode, result, resultcode);
}

JNIEXPORT jboolean JNICALL FN(extendedBCAsession_12)(JNIEnv *env, jobject self, jstring settings, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAsession_2", "(Ljava/lang/String;[I)Z", settings, resultcode);
}

JNIEXPORT jboolean JNICALL FN(extendedBCAlastreport)(JNIEnv *env, jobject self, jobjectArray result, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAlastreport", "([Ljava/lang/String;[I)Z", result, resultcode);
}

JNIEXPORT jboolean JNICALL FN(extendedBCAreversal)(JNIEnv *env, jobject self, jstring stan, jobjectArray result, jintArray resultcode)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAreversal", "(Ljava/lang/String;[Ljava/lang/String;[I)Z", stan, result, resultcode);
}

JNIEXPORT jstring JNICALL FN(extendedBCAgetConfig)(JNIEnv *env, jobject self)
{
    HAL_OR(NULL);
    return CALL(Object, "JavaExtendedBCAgetConfig", "()Ljava/lang/String;");
}

JNIEXPORT jboolean JNICALL FN(extendedBCAsetConfig)(JNIEnv *env, jobject self, jstring settings, jstring version)
{
    HAL_OR(JNI_FALSE);
    return CALL(Boolean, "JavaExtendedBCAsetConfig", "(Ljava/lang/String;Ljava/lang/String;)Z", settings, version);
}

/* ---------------------------------------------------------------- licence: stays in force, grants nothing */

JNIEXPORT void JNICALL FN(setDebugResponsJNI)(JNIEnv *env, jobject self, jobject context, jstring cert)
{
    /* accepted, and nothing is granted */
}

JNIEXPORT jboolean JNICALL FN(isDebugerEnable)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBCAEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBNIC2CEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBRIEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMandiriC2CEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMandiriTopOffEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMandiriEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMDDEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isNOBUEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBNIEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isICONOXEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isLoketEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isDKIEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMEGAEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isDkiTopupApiEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isMandiriApiEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBNIApiEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(isBRIApiEnabledJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(hasBNICfgJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(hasMandiriCfgJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(hasBCACfgJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(hasDKICfgJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(hasBRICfgJNI)(JNIEnv *env, jobject self) { return JNI_FALSE; }

/* no configuration is held: result stays as given */
JNIEXPORT void JNICALL FN(getBNICfgJNI)(JNIEnv *env, jobject self, jobjectArray result) {}
JNIEXPORT void JNICALL FN(getMandiriCfgJNI)(JNIEnv *env, jobject self, jobjectArray result) {}
JNIEXPORT void JNICALL FN(getBCACfgJNI)(JNIEnv *env, jobject self, jobjectArray result) {}
JNIEXPORT void JNICALL FN(getDKICfgJNI)(JNIEnv *env, jobject self, jobjectArray result) {}
JNIEXPORT void JNICALL FN(getBRICfgJNI)(JNIEnv *env, jobject self, jobjectArray result) {}

/* no key and no data are held */
JNIEXPORT jbyteArray JNICALL FN(getKeyJNI)(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
JNIEXPORT jbyteArray JNICALL FN(getDataJNI)(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }

/* no valid expiry date */
JNIEXPORT jstring JNICALL FN(getExpirityDateJNI)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL FN(getSignature)(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "native-lib stand-in");
}

JNIEXPORT void JNICALL FN(setRandom)(JNIEnv *env, jobject self, jstring seed)
{
    const char *text = (*env)->GetStringUTFChars(env, seed, NULL);
    strncpy(storedRandom, text, sizeof storedRandom - 1);
    (*env)->ReleaseStringUTFChars(env, seed, text);
    randomHasSet = 1;
}

JNIEXPORT jstring JNICALL FN(getStoredRandom)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, storedRandom); }
JNIEXPORT jboolean JNICALL FN(isRandomHasSet)(JNIEnv *env, jobject self) { return randomHasSet ? JNI_TRUE : JNI_FALSE; }
