/*
 * Both service classes share the companion's static keys map. Generator.engineInit records the
 * alias from a KeyGenParameterSpec and engineGenerateKey stores a fresh random AES key under it.
 * Store reads, lists and deletes entries of that same map. Keys live only in memory for the JVM's
 * lifetime, so they carry over between tests unless removed. Loading and storing the key store do
 * nothing. Certificate lookups return null or false, and setting raw or certificate entries
 * throws.
 */
package com.nordador.mobilecashier

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Test stand-in for the device's Android Keystore, which Robolectric lacks: a provider named
 * "AndroidKeyStore" whose key generator makes AES keys under the alias that its
 * KeyGenParameterSpec names, and whose key store hands them back. TestKeyStore.install() puts it
 * in place of any earlier one.
 */
class TestKeyStore : Provider("AndroidKeyStore", "1.0", "test stand-in for the Android Keystore") {
    /**
     * The JCA reads these entries, mapping service type and algorithm to a class name, and
     * instantiates Store for KeyStore.getInstance("AndroidKeyStore") and Generator for an AES key
     * generator asked of this provider.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Holds no state of its own, so every Store instance sees the same entries.
     */
    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key
        }
        /**
         * Left empty so that KeyStore.load, which must run before any other call on the key store,
         * succeeds with any stream or none.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException()
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other spec type throws ClassCastException; only the alias is read, and purposes,
            // block modes and paddings are ignored.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Always 32 random bytes, a 256-bit key, whatever size the spec asks for; it is stored
         * before being returned, so the alias resolves in Store at once, and generating again
         * under the same alias replaces the earlier key.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }

    companion object {
        /**
         * Shared by every Store and Generator instance; clear it to start a test without keys left
         * by earlier ones.
         */
        val keys = ConcurrentHashMap<String, Key>()

        fun install() {
            // Removing first matters because Security.addProvider does nothing when a provider of
            // the same name is already installed, so calling install() again puts a fresh instance
            // in place.
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(TestKeyStore())
        }
    }
}
