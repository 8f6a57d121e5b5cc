/*
 * Stand-in for Android's hardware-backed "AndroidKeyStore" JCA provider, which Robolectric lacks.
 * androidx.security's MasterKey and Tink's Android keystore client (EncryptedSecureStore) ask it for an AES key by
 * alias; this provider generates plain AES keys in memory and keeps them for the life of the process.
 */
package store.denco.stubs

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
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Registers an in-memory provider named AndroidKeyStore: its keystore reads and writes the shared
 * keys map, and its AES generator saves each new key under the alias read from the spec given to
 * init.
 */
object KeystoreStub {
    internal val keys: MutableMap<String, SecretKey> = Collections.synchronizedMap(mutableMapOf())

    /** Installs the provider (once; Robolectric's sandbox may need it again after a reset). */
    @Synchronized
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(StubProvider())
    }

    class StubProvider : Provider("AndroidKeyStore", "1.0", "stand-in AndroidKeyStore") {
        init {
            put("KeyStore.AndroidKeyStore", StubKeyStore::class.java.name)
            put("KeyGenerator.AES", StubAesGenerator::class.java.name)
        }
    }

    class StubKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Gives the current time on each call, not the time the key was stored, which is what
         * Android's keystore reports.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            keys[alias] = SecretKeySpec(key, "AES")
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class StubAesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // android.security.keystore.KeyGenParameterSpec, read by reflection: this class may sit outside
            // Robolectric's sandbox class loader.
            val spec = params ?: return
            alias = spec.javaClass.getMethod("getKeystoreAlias").invoke(spec) as String
            val size = spec.javaClass.getMethod("getKeySize").invoke(spec) as Int
            if (size > 0) bits = size
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineGenerateKey(): SecretKey {
            // The raw key bytes can be read through getEncoded, whereas Android's keystore keys
            // return null there.
            val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
            alias?.let { keys[it] = key }
            return key
        }
    }
}
