/*
 * Encrypts and decrypts text with AES in GCM mode, deriving the key by hashing a password byte
 * array and using the salt argument as the GCM IV. The public encrypt encodes the message with the
 * platform default charset, encrypts it, then Base64-encodes without line breaks, and decrypt
 * reverses those steps. Both sides must pass the same password and salt bytes, or decryption
 * fails.
 */
package com.jaltatia.vantageremote.data.remote.encryption

import android.util.Base64
import com.jaltatia.vantageremote.data.remote.CommUtil
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AES {
    private val AES_MODE = "AES/GCM/NoPadding"

    @Throws(GeneralSecurityException::class)
    private fun generateKey(bytes: ByteArray): SecretKeySpec {
        // The key is the CommUtil.HASH_ALGORITHM digest of the password, so the digest length must
        // be an AES key size (16, 24 or 32 bytes), or cipher init throws.
        val digest = MessageDigest.getInstance(CommUtil.HASH_ALGORITHM)
        digest.update(bytes, 0, bytes.size)
        val key = digest.digest()
        return SecretKeySpec(key, "AES")
    }

    @Throws(GeneralSecurityException::class)
    fun encrypt(message: String, password: ByteArray, salt: ByteArray): String {
        try {
            val key = generateKey(password)
            return Base64.encodeToString(
                encrypt(
                    key,
                    salt,
                    message.toByteArray(Charset.defaultCharset())
                ), Base64.NO_WRAP
            )
        } catch (e: UnsupportedEncodingException) {
            // Wrapping lets callers catch a single exception type.
            throw GeneralSecurityException(e)
        }

    }

    @Throws(GeneralSecurityException::class)
    private fun encrypt(key: SecretKeySpec, iv: ByteArray, message: ByteArray): ByteArray {
        // Each call gets its own Cipher, so no cipher state is shared between calls.
        val cipher = Cipher.getInstance(AES_MODE)
        // 128 is the tag length in bits, and doFinal appends the 16-byte tag: a 5-byte message
        // becomes 21 bytes, or 28 Base64 characters.
        val params = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, key, params)

        return cipher.doFinal(message)
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(base64EncodedCipherText: String, password: ByteArray, salt: ByteArray): String {
        try {
            val key = generateKey(password)
            return String(
                decrypt(
                    key,
                    salt,
                    Base64.decode(base64EncodedCipherText, Base64.NO_WRAP)
                ), Charset.defaultCharset()
            )
        } catch (e: UnsupportedEncodingException) {
            throw GeneralSecurityException(e)
        }

    }

    @Throws(GeneralSecurityException::class)
    private fun decrypt(key: SecretKeySpec, iv: ByteArray, decodedCipherText: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        val params = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, key, params)

        // doFinal checks the tag, so a wrong password, a wrong salt or altered text throws
        // AEADBadTagException instead of returning bytes.
        return cipher.doFinal(decodedCipherText)
    }

}
