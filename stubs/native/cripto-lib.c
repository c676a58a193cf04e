/* Stand-in for cripto-lib, the native side of nativecripto.criptoLib: two-key and three-key triple DES (EDE) in
 * CBC mode without padding, computed here (DES as FIPS 46-3 gives it). Whole 8-byte blocks of em are processed,
 * as many as em and output both hold. */
#include <jni.h>
#include <stdint.h>

static const uint8_t initialPermutation[64] = {
    58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
    62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
    57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
    61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7
};
static const uint8_t finalPermutation[64] = {
    40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
    38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
    36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
    34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25
};
static const uint8_t expansion[48] = {
    32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
    16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1
};
static const uint8_t roundPermutation[32] = {
    16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
    2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
};
static const uint8_t permutedChoice1[56] = {
    57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
    10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
    63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
    14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4
};
static const uint8_t permutedChoice2[48] = {
    14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
    41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32
};
static const uint8_t keyShifts[16] = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
static const uint8_t substitution[8][64] = {
    { 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
      4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
    { 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
      0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
    { 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
      13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
    { 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
      10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
    { 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
      4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
    { 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
      9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
    { 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
      1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
    { 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
      7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 }
};

/* Bit positions in the tables count from 1 at the most significant of inputBits bits. */
static uint64_t permute(uint64_t input, const uint8_t *table, int outputBits, int inputBits)
{
    uint64_t output = 0;
    for (int i = 0; i < outputBits; i++)
        output = (output << 1) | ((input >> (inputBits - table[i])) & 1);
    return output;
}

static uint64_t loadBlock(const jbyte *bytes)
{
    uint64_t value = 0;
    for (int i = 0; i < 8; i++)
        value = (value << 8) | (uint8_t)bytes[i];
    return value;
}

static void storeBlock(uint64_t value, jbyte *bytes)
{
    for (int i = 7; i >= 0; i--) {
        bytes[i] = (jbyte)(value & 0xFF);
        value >>= 8;
    }
}

static void makeSubkeys(uint64_t key, uint64_t subkeys[16])
{
    uint64_t permuted = permute(key, permutedChoice1, 56, 64);
    uint32_t left = (uint32_t)(permuted >> 28) & 0x0FFFFFFF;
    uint32_t right = (uint32_t)permuted & 0x0FFFFFFF;
    for (int round = 0; round < 16; round++) {
        for (int shift = 0; shift < keyShifts[round]; shift++) {
            left = ((left << 1) | (left >> 27)) & 0x0FFFFFFF;
            right = ((right << 1) | (right >> 27)) & 0x0FFFFFFF;
        }
        subkeys[round] = permute(((uint64_t)left << 28) | right, permutedChoice2, 48, 56);
    }
}

static uint32_t feistel(uint32_t half, uint64_t subkey)
{
    uint64_t mixed = permute(half, expansion, 48, 32) ^ subkey;
    uint32_t substituted = 0;
    for (int box = 0; box < 8; box++) {
        int six = (int)(mixed >> (42 - 6 * box)) & 0x3F;
        int row = ((six & 0x20) >> 4) | (six & 1);
        int column = (six >> 1) & 0x0F;
        substituted = (substituted << 4) | substitution[box][row * 16 + column];
    }
    return (uint32_t)permute(substituted, roundPermutation, 32, 32);
}

static uint64_t desBlock(uint64_t block, const uint64_t subkeys[16], int decrypt)
{
    uint64_t permuted = permute(block, initialPermutation, 64, 64);
    uint32_t left = (uint32_t)(permuted >> 32);
    uint32_t right = (uint32_t)permuted;
    for (int round = 0; round < 16; round++) {
        uint32_t next = left ^ feistel(right, subkeys[decrypt ? 15 - round : round]);
        left = right;
        right = next;
    }
    return permute(((uint64_t)right << 32) | left, finalPermutation, 64, 64);
}

/* keyCount 2 takes K1 K2 from 16 key bytes and uses K1 again as K3; keyCount 3 takes K1 K2 K3 from 24. */
static void tripleDesCbc(JNIEnv *env, jbyteArray em, jbyteArray k, jbyteArray iv, jbyteArray output,
                         int keyCount, int decrypt)
{
    jbyte keyBytes[24], chain[8];
    (*env)->GetByteArrayRegion(env, k, 0, 8 * keyCount, keyBytes);
    (*env)->GetByteArrayRegion(env, iv, 0, 8, chain);
    if ((*env)->ExceptionCheck(env))
        return;
    uint64_t subkeys[3][16];
    for (int i = 0; i < 3; i++)
        makeSubkeys(loadBlock(keyBytes + 8 * (i < keyCount ? i : 0)), subkeys[i]);

    jsize length = (*env)->GetArrayLength(env, em);
    jsize outputLength = (*env)->GetArrayLength(env, output);
    jsize blocks = (length < outputLength ? length : outputLength) / 8;
    uint64_t previous = loadBlock(chain);
    for (jsize i = 0; i < blocks; i++) {
        jbyte bytes[8];
        (*env)->GetByteArrayRegion(env, em, 8 * i, 8, bytes);
        uint64_t block = loadBlock(bytes), result;
        if (decrypt) {
            result = desBlock(desBlock(desBlock(block, subkeys[2], 1), subkeys[1], 0), subkeys[0], 1) ^ previous;
            previous = block;
        } else {
            result = desBlock(desBlock(desBlock(block ^ previous, subkeys[0], 0), subkeys[1], 1), subkeys[2], 0);
            previous = result;
        }
        storeBlock(result, bytes);
        (*env)->SetByteArrayRegion(env, output, 8 * i, 8, bytes);
    }
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_nativecripto_criptoLib_des3ede2cbcEncript(JNIEnv *env, jobject self,
        jbyteArray em, jbyteArray k, jbyteArray iv, jbyteArray output)
{
    tripleDesCbc(env, em, k, iv, output, 2, 0);
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_nativecripto_criptoLib_des3ede3cbcEncript(JNIEnv *env, jobject self,
        jbyteArray em, jbyteArray k, jbyteArray iv, jbyteArray output)
{
    tripleDesCbc(env, em, k, iv, output, 3, 0);
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_nativecripto_criptoLib_des3ede2cbcDecript(JNIEnv *env, jobject self,
        jbyteArray em, jbyteArray k, jbyteArray iv, jbyteArray output)
{
    tripleDesCbc(env, em, k, iv, output, 2, 1);
}

JNIEXPORT void JNICALL Java_com_nordador_dudikov_nativecripto_criptoLib_des3ede3cbcDecript(JNIEnv *env, jobject self,
        jbyteArray em, jbyteArray k, jbyteArray iv, jbyteArray output)
{
    tripleDesCbc(env, em, k, iv, output, 3, 1);
}
