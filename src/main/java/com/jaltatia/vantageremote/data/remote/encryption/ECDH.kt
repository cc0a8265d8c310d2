/*
 * Creates an elliptic-curve key pair when constructed and derives a shared secret from another
 * party's Base64 X.509 public key. The own public key is exposed as Base64 or raw bytes to send to
 * the peer, and performKeyAgreement combines the stored private key with the peer's key.
 */
package com.jaltatia.vantageremote.data.remote.encryption

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement

class ECDH {

    /**
     * Stays null if EC is unavailable, and then every member below fails with a
     * NullPointerException.
     */
    private var mKeyPair: KeyPair? = null

    val publicKey: String
        get() = Base64.encodeToString(mKeyPair!!.public.encoded, Base64.NO_WRAP)
    val publicKeyRaw: ByteArray
        get() = mKeyPair?.public?.encoded!!

    init {
        try {
            val generator = KeyPairGenerator.getInstance(KEY_PAIR_TYPE)
            // 256 requests a 256-bit curve.
            generator.initialize(KEY_PAIR_LENGTH)
            mKeyPair = generator.generateKeyPair()
        } catch (e: NoSuchAlgorithmException) {
            // the key pair stays null when EC is unavailable
        }

    }

    @Throws(GeneralSecurityException::class)
    fun performKeyAgreement(oPubK: String): ByteArray {
        try {
            val keyBits = Base64.decode(oPubK, Base64.NO_WRAP)
            val x509KeySpec = X509EncodedKeySpec(keyBits)
            val keyFactory = KeyFactory.getInstance(KEY_PAIR_TYPE)
            val oPublicKey = keyFactory.generatePublic(x509KeySpec)
            val agreement = KeyAgreement.getInstance(KEY_AGREEMENT_TYPE)
            agreement.init(mKeyPair!!.private)
            return agreement.run {
                // Passing true marks this as the last phase, as used for a two-party agreement.
                doPhase(oPublicKey, true)
                generateSecret()
            }
        } catch (e: Exception) {
            // Bad Base64, a malformed key or a null key pair all surface here as
            // GeneralSecurityException.
            throw GeneralSecurityException(e)
        }

    }

    companion object {
        private val KEY_PAIR_LENGTH = 256
        private val KEY_PAIR_TYPE = "EC"

        private val KEY_AGREEMENT_TYPE = "ECDH"
    }

}
