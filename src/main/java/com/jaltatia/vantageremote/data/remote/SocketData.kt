/*
 * Wraps one connected socket and its data streams, writing and reading length-prefixed UTF strings
 * and optionally AES-encrypting them with a key bound to this connection. Both salts must be set
 * before mSecretKey, whose setter mixes the key, the salts and both socket addresses into
 * mCalculatedSecretKey. encrypt and decrypt use that derived key with a salt stepped in place by
 * increment, so each call changes the salt the next one uses.
 */
package com.jaltatia.vantageremote.data.remote

import android.os.SystemClock
import com.jaltatia.vantageremote.data.remote.encryption.AES
import java.io.DataInputStream
import java.io.DataOutputStream
import java.math.BigInteger
import java.net.Socket
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import timber.log.Timber

class SocketData internal constructor(private val mSocket: Socket, private val mDis: DataInputStream?, private val mDos: DataOutputStream?) {
    private val TAG = "SocketData"
    var mOurSalt: ByteArray? = null
        internal set
    var mRemoteSalt: ByteArray? = null
        internal set
    /**
     * Setting this ORs the key with our salt, the remote salt, the peer's IP bytes and the local
     * IP bytes in turn, then hashes the result with CommUtil.HASH_ALGORITHM and reduces it modulo
     * CommUtil.TWO_POW_132. Both salts must be set first, or the !! throws. If the algorithm is
     * missing, the exception is swallowed and the derived key keeps its prior value.
     */
    var mSecretKey: ByteArray? = null
        set(key) {
            field = key
            val keysalt = CommUtil.bitwiseOr(key!!, mOurSalt!!)
            val keysalt2 = CommUtil.bitwiseOr(keysalt, mRemoteSalt!!)
            val keysalt3 = CommUtil.bitwiseOr(keysalt2, mSocket.inetAddress.address)
            val keysalt4 = CommUtil.bitwiseOr(keysalt3, mSocket.localAddress.address)

            try {
                val digester = MessageDigest.getInstance(CommUtil.HASH_ALGORITHM)
                val digest = digester.digest(keysalt4)
                // mod yields a non-negative value even when the signed digest reads as negative;
                // toByteArray's length then depends on that value.
                mCalculatedSecretKey = BigInteger(digest).mod(BigInteger(CommUtil.TWO_POW_132)).toByteArray()
            } catch (e: NoSuchAlgorithmException) {
            }
        }
    var mMac: String? = null
        internal set
    private var mCalculatedSecretKey: ByteArray? = null
    @Volatile
    private var mLastAccessTime: Long = 0

    init {
        mLastAccessTime = SystemClock.uptimeMillis()
    }

    /**
     * True only when bytes can be read without blocking; throws if there is no input stream.
     */
    internal fun available(): Boolean {
        return mDis!!.available() > 0
    }

    internal fun writeUTF(msg: String) {
        if (mDos != null) {
            mDos.writeUTF(msg)
            mDos.flush()
        }
    }

    /**
     * Does nothing without an output stream; if encryption fails, an empty string is still
     * written.
     */
    internal fun writeUTFEncrypted(msg: String) {
        if (mDos != null) {
            mDos.writeUTF(encrypt(msg))
            mDos.flush()
        }
    }

    internal fun readUTF(): String {
        return mDis!!.readUTF()
    }

    internal fun close() {
        if (mDos != null) {
            mDos.close()
        }
        if (mDis != null) {
            mDis.close()
        }
        mSocket.close()
    }

    /**
     * Returns an empty string when no key has been derived, when the remote salt is missing, or
     * when decryption fails, so an empty message and an error look alike.
     */
    fun decrypt(value: String): String {
        if (mCalculatedSecretKey == null || mRemoteSalt == null) {
            Timber.tag(TAG).e("Failed to decrypt data")
            return ""
        }

        var decrypted = ""
        try {
            // increment mutates mRemoteSalt before use, so every decrypt call, even a failed one,
            // advances the salt for the next call.
            decrypted = AES.decrypt(value, mCalculatedSecretKey!!, increment(mRemoteSalt!!))
        } catch (e: GeneralSecurityException) {
            Timber.tag(TAG).e(e, "Security error decrypt")
        }

        return decrypted
    }

    private fun encrypt(msg: String): String {
        if (mCalculatedSecretKey == null || mRemoteSalt == null) {
            Timber.tag(TAG).e("Failed to encrypt data")
            return ""
        }

        var encrypted = ""
        try {
            encrypted = AES.encrypt(msg, mCalculatedSecretKey!!, increment(mOurSalt!!))
        } catch (e: GeneralSecurityException) {
            Timber.tag(TAG).e(e, "Security error encrypt")
        }

        return encrypted
    }

    override fun toString(): String {
        return "MAC:" + mMac + " IP: " + mSocket.inetAddress.hostAddress
    }

    // Updates the array in place, starting from the last byte, and returns it
    private fun increment(original: ByteArray): ByteArray {
        // A zero byte becomes 1 and stops the loop, while any other byte becomes 0 and the loop
        // moves left. For example, [5, 0] becomes [5, 1], and [0, 7] becomes [0, 0] and then [1,
        // 0]. If every byte is nonzero, all of them end as zero.
        var carry = true
        var index = original.size-1
        while (index >= 0 && carry) {
            if (original[index] == 0.toByte()) {
                original[index] = 1
                carry = false
            } else {
                original[index] = 0
                carry = true
            }
            index--
        }
        return original
    }
}
