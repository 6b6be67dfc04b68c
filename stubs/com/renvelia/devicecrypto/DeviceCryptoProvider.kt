// Stand-in for the device's crypto providers as the SDK asks for them (by hidden names): serves each placeholder name with the algorithm its caller implies.
package com.renvelia.devicecrypto

import io.michaelrocks.paranoid.`Deobfuscator$base$Release` as Base
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Df
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.KeyStoreSpi
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import java.security.Key
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Each placeholder is served by the algorithm the code around its call implies: the digests are
 * SHA-256 (DrmIdProvider reads a 32-byte digest; the signer's hash is verified with
 * `Hashing.hashString`), the key factory and cipher of `RsaEncryptStringUseCase` take an X.509
 * RSA public key, and `AesPayloadEncryptor` pairs with `PayloadDecryptor` (AES/CBC/PKCS5Padding,
 * 16-byte IV). A secret key labelled by a placeholder is the key of the cipher it is given to.
 * `KeystoreEncryptor` names the provider, its key store and key generator, and keeps a key made
 * for a GCM cipher: this provider goes by that name, holds the keys it generates in memory under
 * the spec's alias, and serves AES keys and AES/GCM.
 */
class DeviceCryptoProvider : Provider(Df.getString(-6847495961522709262L), "1.0", "placeholder algorithm names") {
  init {
    val digests = listOf(Base.getString(-136769246683L), Base.getString(-411647153627L),
        Df.getString(-6847457830803055374L), Df.getString(-6847481478892987150L))
    digests.forEach { serve("MessageDigest", it, "SHA-256") }
    serve("KeyFactory", Df.getString(-6847460132905526030L), "RSA")
    serve("Cipher", Df.getString(-6847460364833760014L), "RSA")
    serve("Cipher", Df.getString(-6847459338336576270L), "AES/CBC/PKCS5Padding")
    serve("KeyStore", Df.getString(-6847498182020801294L), "")
    serve("KeyStore", Df.getString(-6847495626515260174L), "")
    serve("KeyGenerator", Df.getString(-6847495944342840078L), "AES")
    serve("Cipher", Df.getString(-6847499354546873102L), "AES/GCM/NoPadding")
  }

  private fun serve(type: String, name: String, real: String) = putService(
      object : Service(this, type, name, CipherOf::class.java.name, null, null) {
        override fun newInstance(parameter: Any?): Any = when (type) {
          "Cipher" -> CipherOf(Cipher.getInstance(real))
          "KeyStore" -> DeviceKeyStore()
          "KeyGenerator" -> DeviceKeyGenerator(real)
          else -> Security.getProviders().firstNotNullOf { it.takeIf { it !is DeviceCryptoProvider }?.getService(type, real) }
              .newInstance(parameter)
        }
      })

  private class DeviceKeyGenerator(private val real: String) : KeyGeneratorSpi() {
    private var alias: String? = null
    override fun engineInit(random: SecureRandom?) {}
    override fun engineInit(keysize: Int, random: SecureRandom?) {}
    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
    override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance(real).generateKey().also { k -> alias?.let { keys[it] = k } }
  }

  /** The device's key store: the generated keys, by alias. */
  private class DeviceKeyStore : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
    override fun engineSize() = keys.size
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
    override fun engineIsCertificateEntry(alias: String?) = false
    override fun engineGetCertificate(alias: String?): Certificate? = null
    override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineGetCreationDate(alias: String?): Date? = null
  }

  private companion object {
    val keys = ConcurrentHashMap<String, Key>()
  }

  private class CipherOf(private val c: Cipher) : CipherSpi() {
    private fun key(k: Key) = if (k is SecretKey) SecretKeySpec(k.encoded, c.algorithm.substringBefore('/')) else k
    override fun engineSetMode(mode: String?) {}
    override fun engineSetPadding(padding: String?) {}
    override fun engineGetBlockSize() = c.blockSize
    override fun engineGetOutputSize(inputLen: Int) = c.getOutputSize(inputLen)
    override fun engineGetIV(): ByteArray? = c.iv
    override fun engineGetParameters(): AlgorithmParameters? = c.parameters
    override fun engineInit(mode: Int, k: Key, r: SecureRandom?) = c.init(mode, key(k), r)
    override fun engineInit(mode: Int, k: Key, p: AlgorithmParameterSpec?, r: SecureRandom?) = c.init(mode, key(k), p, r)
    override fun engineInit(mode: Int, k: Key, p: AlgorithmParameters?, r: SecureRandom?) = c.init(mode, key(k), p, r)
    override fun engineUpdate(b: ByteArray?, o: Int, l: Int): ByteArray? = c.update(b, o, l)
    override fun engineUpdate(b: ByteArray?, o: Int, l: Int, out: ByteArray?, oo: Int) = c.update(b, o, l, out, oo)
    override fun engineDoFinal(b: ByteArray?, o: Int, l: Int): ByteArray = c.doFinal(b, o, l)
    override fun engineDoFinal(b: ByteArray?, o: Int, l: Int, out: ByteArray?, oo: Int) = c.doFinal(b, o, l, out, oo)
  }
}
